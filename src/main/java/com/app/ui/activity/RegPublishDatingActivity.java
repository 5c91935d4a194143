/*
 * Final registration step that previews a dating invitation built from intent extras and then
 * publishes it. initData fills in the RegMsgReleaseRequest passed in: it sets the recommended
 * user's id, a random description from a label-specific string array and, through
 * setPublishDatingBG, a random cover image path, and shows these on the preview. Tapping the
 * publish image swaps the guide layout for the publish layout, and the send button posts the
 * request. A successful response updates the current user's dating data, may post an invitation
 * event with the returned users, and closes the screen.
 */
package com.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.model.DatingCfg;
import com.app.model.Label;
import com.app.model.RecommendUser;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.RegMsgReleaseRequest;
import com.app.model.response.RegMsgReleaseResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.util.image.ImageUtil;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 
 * 注册流程 -> 最后一步发布约会
 */
public class RegPublishDatingActivity extends YYBaseActivity implements View.OnClickListener, NewHttpResponeCallBack {

	private TextView tv_pass;// 先看一下（忽略）
	private ImageView img_publish_dating, id_dating_type_ico, id_dating_pay_type_ico;// 来自动发布一个约会（去发布动作）
	private View include_guide_layout;// 引导页面的layout
	private View include_publish_layout;// 立即发送（已经选择的属性）
	private String[] messageList;// 有关约会主题的句子数组
	private ImageView iv_invitation_image;// 显示约会图片（背景）
	private TextView id_dating_type_title, id_dating_place_time_info, id_dating_type_desc;// 约会类型标题，约会的地点与时间，约会的介绍
	private RelativeLayout yhb_dating_title_bg;// 约会标题bg
	private Bitmap bgDefaultBitmap;
	private Label lable;
	private Button bt_now_send;
	/**
	 * Request carried in from the previous registration step; initData and setPublishDatingBG
	 * complete it before it is sent.
	 */
	private RegMsgReleaseRequest mRegMsgReleaseRequest;
	private ArrayList<UserBase> listUser;

	private RecommendUser mRecommendUser;
	private YYApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_publish_dating_layout);

		// initView must run first, since initData writes to the views it looks up.
		initView();
		initData();
	}

	// 初始化所有的控件
	public void initView() {

		// 立即发布
		bt_now_send = (Button) findViewById(R.id.bt_now_send);
		bt_now_send.setOnClickListener(this);

		tv_pass = (TextView) findViewById(R.id.tv_pass);
		img_publish_dating = (ImageView) findViewById(R.id.img_publish_dating);
		tv_pass.setOnClickListener(this);
		img_publish_dating.setOnClickListener(this);

		// 引导界面的layout
		include_guide_layout = findViewById(R.id.include_guide_layout);
		// 已选择的立即发布的layout
		include_publish_layout = findViewById(R.id.include_publish_layout);

		// 显示类型的图标
		id_dating_type_ico = (ImageView) findViewById(R.id.id_dating_type_ico);
		id_dating_pay_type_ico = (ImageView) findViewById(R.id.id_dating_pay_type_ico);

		// 需要显示约会所选图片
		iv_invitation_image = (ImageView) findViewById(R.id.iv_invitation_image);

		// 约会类型标题
		id_dating_type_title = (TextView) findViewById(R.id.id_dating_type_title);

		// 约会标题bg
		yhb_dating_title_bg = (RelativeLayout) findViewById(R.id.yhb_dating_title_bg);

		// 约会的地点与时间
		id_dating_place_time_info = (TextView) findViewById(R.id.id_dating_place_time_info);

		// 约会的介绍
		id_dating_type_desc = (TextView) findViewById(R.id.id_dating_type_desc);

	}

	public void initData() {

		// The label, request and recommend-user extras must all be present; a missing request or
		// recommend user throws at the setUid call below, and a missing label throws at getText.
		lable = (Label) this.getIntent().getSerializableExtra("regSelectLable");

		// 如果能够传递到这里（数据），就有注册的信息在
		mRegMsgReleaseRequest = (RegMsgReleaseRequest) this.getIntent().getSerializableExtra("regMsgRelease");

		application = YYApplication.getInstance();

		// 获取用户
		mRecommendUser = (RecommendUser) this.getIntent().getSerializableExtra("recommendUser");
		mRegMsgReleaseRequest.setUid(mRecommendUser.getId() + "");

		String labelId = mRegMsgReleaseRequest.getLabelId();

		// 根据labelId切换约会类型的图标
		String radioButtonIdName = "yhb_dating_" + labelId;
		// getIdentifier returns 0 when no drawable has that name, which falls back to
		// yhb_dating_1; labelId 3, for instance, looks up yhb_dating_3.
		int labelImgIds = getResources().getIdentifier(radioButtonIdName, "drawable", mContext.getPackageName());
		if (labelImgIds == 0) {
			id_dating_type_ico.setImageResource(R.drawable.yhb_dating_1);
		} else {
			id_dating_type_ico.setImageResource(labelImgIds);
		}

		// The spending id must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		int spendingId = Integer.valueOf(mRegMsgReleaseRequest.getSpendingId());

		// 消费水平类型图片的设置
		String spendingButtonIdName = "yhb_dating_spending_" + spendingId;
		int spendingImgIds = getResources().getIdentifier(spendingButtonIdName, "drawable", mContext.getPackageName());
		if (spendingImgIds == 0) {
			id_dating_pay_type_ico.setImageResource(R.drawable.yhb_dating_spending_1);
		} else {
			id_dating_pay_type_ico.setImageResource(spendingImgIds);
		}

		// 约会的名称
		id_dating_type_title.setText(lable.getText());

		// Alpha 75 out of 255 leaves the title background mostly transparent.
		yhb_dating_title_bg.getBackground().setAlpha(75);

		// 根据labelid 需要一个随机数 获取到 id_dating_type_desc 的值
		String arr = "releasedate_yingyue_" + labelId;
		// Unlike the icons there is no fallback here: the string array for the label must exist
		// and be non-empty, or getStringArray or nextInt throws.
		int arrId = getResources().getIdentifier(arr, "array", mContext.getPackageName());
		messageList = getResources().getStringArray(arrId);
		Random r = new Random();
		int index = r.nextInt(messageList.length);
		if (index >= messageList.length) {
			index = 0;
		}
		String ranString = messageList[index];
		id_dating_type_desc.setText(ranString);
		// The same sentence is shown and sent, so the preview matches the published text.
		mRegMsgReleaseRequest.setDesc(ranString);

		// Must follow the request setup above, since it writes the image path into the same
		// request.
		setPublishDatingBG();

		id_dating_place_time_info.setText(mRegMsgReleaseRequest.getDate());

	}

	public void setPublishDatingBG() {

		// Rounded placeholder with corner radius 10, shown until the cover loads.
		bgDefaultBitmap = ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dating_bg), 10);

		// Requires the application config and its dating config to be loaded; the image host only
		// prefixes the displayed URL, not the path sent.
		DatingCfg datingdata = this.application.getConfigInfo().getDatingCfg();
		// picCount must be positive for nextInt; with 4 images picIndex is 0 to 3, so the request
		// might get imgUrl/2.jpg and the display URL is the host followed by that same path.
		int picCount = lable.getImgCount();

		// 拼接图片，发布与显示使用同一张
		int picIndex = new Random().nextInt(picCount);
		mRegMsgReleaseRequest.setImgUrl(lable.getImgUrl() + "/" + picIndex + ".jpg");

		String userCoverImageUrl = datingdata.getImgHost() + lable.getImgUrl() + "/" + picIndex + ".jpg";

		iv_invitation_image.setImageBitmap(bgDefaultBitmap);
		iv_invitation_image.setTag(userCoverImageUrl);
		if (StringUtils.isEmpty(userCoverImageUrl)) {
			return;
		}

		YYApplication.getInstance().getImageLoader()
				.get(userCoverImageUrl, VolleyUtil.getImageListener(iv_invitation_image), iv_invitation_image.getHeight(), iv_invitation_image.getWidth(), 0.0F);

	}

	@Override
	public void onClick(View v) {
		// Skipping closes the screen without publishing anything.
		if (v.getId() == R.id.tv_pass) { // 跳过
			finish();
		} else if (v.getId() == R.id.img_publish_dating) { // 立即动约（显示立即发送）
			include_guide_layout.setVisibility(View.INVISIBLE);
			include_publish_layout.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.bt_now_send) { // 立即发送
			// Sends the request completed in initData; the result arrives in onSuccess.
			RequestApiData.getInstance().regMsgRelease(mRegMsgReleaseRequest, RegMsgReleaseResponse.class, this);
		}
	}

	/**
	 * 注册发出 约定
	 */
	public void doPublishing() {

		// Sends the same request as the send button.
		RequestApiData.getInstance().regMsgRelease(mRegMsgReleaseRequest, RegMsgReleaseResponse.class, this);
	}

	@Override
	public void onResponeStart(String apiName) {
		if ("/dating/regMsgRelease".equals(apiName)) {
			showLoadingDialog("正在发布约会！");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
		
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// The dialog is dismissed for any api before checking which request finished.
		dismissLoadingDialog();
		if ("/dating/regMsgRelease".equals(apiName) && object instanceof RegMsgReleaseResponse) {
			RegMsgReleaseResponse response = (RegMsgReleaseResponse) object;

			// A non-null dating id marks a created dating, so the shared current user's count goes
			// up by one and its dating is replaced by the one in the response.
			if (response.getDatingId() != null) {
				User user = YYApplication.getInstance().getCurrentUser();
				user.setDatingCount(user.getDatingCount() + 1);
				user.setDating(response.getDating());
			}

			String msg = response.getMsg();
			this.listUser = response.getListUser();
			String datingId = response.getDatingId();

			// 有推荐用户时发送一键邀请事件（用户列表与约会id）
			if (this.listUser != null && this.listUser.size() > 0 && datingId != null) {
				include_publish_layout.setVisibility(View.INVISIBLE);
				EventBusHelper.getDefault().post(new AKeySendInvitationDialogEvent("1", listUser, datingId, lable));
				finish();
			} else {
				finish();
			}
			// The server message is toasted after finish in both cases.
			Tools.showToast(msg);
		}

	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		dismissLoadingDialog();
		// A failure keeps the screen open with the same request, so the send button can retry
		// after the server message is shown.
		Tools.showToast(strMsg);
	}

}
