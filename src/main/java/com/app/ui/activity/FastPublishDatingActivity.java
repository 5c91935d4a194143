/*
 * Shows a suggested dating card fetched from the server and lets the user publish it with one tap,
 * choose a type by hand, or skip. onCreate reads the "from" extra, binds the views and requests
 * the guide info. onSuccess fills the card through initData and keeps the dating in guideDating,
 * which bt_now_send turns into a SendDatingRequest. A successful send updates the current user,
 * posts events and closes the screen. A loading dialog opens in onResponeStart for the two known
 * API names and closes in onSuccess or onFailure.
 */
package com.app.ui.activity;

import android.content.Intent;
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
import com.app.event.ChoosePublishDatingEvent;
import com.app.model.Dating;
import com.app.model.User;
import com.app.model.request.SendDatingRequest;
import com.app.model.response.GuidePublishInfoResponse;
import com.app.model.response.SendDatingResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

/**
 * <p>
 * 类描述：快速发布/跳过 <br>
 */
public class FastPublishDatingActivity extends YYBaseActivity implements NewHttpResponeCallBack, View.OnClickListener {

	private Button				btn_default_publish;
	private TextView			tv_pass;
	private Bitmap				bgDefaultBitmap;														//默认背景
	private Button				bt_now_send;
	private ImageView			id_dating_type_ico;
	private ImageView			id_dating_pay_type_ico;
	private TextView			id_dating_type_title;
	private RelativeLayout		yhb_dating_title_bg;
	private TextView			id_dating_place_time_info;
	private TextView			id_dating_type_desc;
	private ImageView			iv_invitation_image;
	/**
	 * Origin flag from the intent: "1" hides the guide description, and the value is forwarded to
	 * ChoosePublishDatingTypeActivity and to AKeySendInvitationDialogEvent.
	 */
	private String				dating_from					= "";
	private YYApplication		application;
	/**
	 * Stays null until a guide response carries a dating; while null, taps on bt_now_send do
	 * nothing.
	 */
	private Dating				guideDating;
	private TextView			tv_guide_publish_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_publish_dating);
		// If the extra is absent this yields null, and "1".equals(null) is false, so the
		// description stays visible.
		dating_from = (String) getIntent().getSerializableExtra("from");
		initView();
		// The guide response fills the card and sets guideDating. Until it arrives, bt_now_send
		// sends nothing.
		RequestApiData.getInstance().getGuidePublishInfo(GuidePublishInfoResponse.class, this);
	}

	public void initView() {
		btn_default_publish = (Button) findViewById(R.id.btn_default_publish);
		btn_default_publish.setOnClickListener(this);

		tv_pass = (TextView) findViewById(R.id.tv_pass);
		tv_pass.setOnClickListener(this);

		bt_now_send = (Button) findViewById(R.id.bt_now_send);
		bt_now_send.setOnClickListener(this);

		id_dating_type_ico = (ImageView) findViewById(R.id.id_dating_type_ico);
		id_dating_pay_type_ico = (ImageView) findViewById(R.id.id_dating_pay_type_ico);
		iv_invitation_image = (ImageView) findViewById(R.id.iv_invitation_image);
		id_dating_type_title = (TextView) findViewById(R.id.id_dating_type_title);
		yhb_dating_title_bg = (RelativeLayout) findViewById(R.id.yhb_dating_title_bg);
		id_dating_place_time_info = (TextView) findViewById(R.id.id_dating_place_time_info);
		id_dating_type_desc = (TextView) findViewById(R.id.id_dating_type_desc);
		tv_guide_publish_desc = (TextView) findViewById(R.id.tv_guide_publish_desc);
		// Must run after dating_from is read in onCreate, or the visibility would always use the
		// empty default.
		if ("1".equals(dating_from)) {
			tv_guide_publish_desc.setVisibility(View.GONE);
		} else {
			tv_guide_publish_desc.setVisibility(View.VISIBLE);
		}
	}

	public void initData(Dating dating) {
		application = YYApplication.getInstance();

		// 类型图片
		String labelId = dating.getLabel().getId();
		String radioButtonIdName = "yhb_dating_" + labelId;
		// The icon is found by drawable name: label id "3" gives "yhb_dating_3". getIdentifier
		// returns 0 when no such drawable exists, so yhb_dating_1 is used instead.
		int labelImgIds = getResources().getIdentifier(radioButtonIdName, "drawable", mContext.getPackageName());
		if (labelImgIds == 0) {
			id_dating_type_ico.setImageResource(R.drawable.yhb_dating_1);
		} else {
			id_dating_type_ico.setImageResource(labelImgIds);
		}
		// 消费方式的图片
		int spendingId = dating.getSpending().getId();
		// Same lookup for the spending icon: spending id 2 gives "yhb_dating_spending_2", with
		// yhb_dating_spending_1 as the fallback.
		String spendingButtonIdName = "yhb_dating_spending_" + spendingId;
		int spendingImgIds = getResources().getIdentifier(spendingButtonIdName, "drawable", mContext.getPackageName());
		if (spendingImgIds == 0) {
			id_dating_pay_type_ico.setImageResource(R.drawable.yhb_dating_spending_1);
		} else {
			id_dating_pay_type_ico.setImageResource(spendingImgIds);
		}
		// 类型的名称
		id_dating_type_title.setText(dating.getLabel().getText());
		// Alpha runs from 0 to 255, so 75 leaves the title background about 29% opaque.
		yhb_dating_title_bg.getBackground().setAlpha(75);
		// 内容
		id_dating_type_desc.setText(dating.getDesc());

		setPublishDatingBG(dating);
		// String concatenation turns a null place or date into the text "null".
		id_dating_place_time_info.setText(dating.getPlace() + " " + dating.getDate());
	}

	public void setPublishDatingBG(Dating dating) {
		// The bundled background is shown first as a placeholder. No remote load starts when the
		// URL is empty, so the placeholder stays.
		bgDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dating_corners_bg);
		String url = dating.getImgUrl();
		iv_invitation_image.setImageBitmap(bgDefaultBitmap);
		iv_invitation_image.setTag(url);
		if (!StringUtils.isEmpty(url))
			YYApplication.getInstance().getImageLoader()
					.get(url, VolleyUtil.getImageListener(iv_invitation_image), iv_invitation_image.getHeight(), iv_invitation_image.getWidth(), 0.0F);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_now_send) {
			if (guideDating != null) {
				String objective = "";
				RequestApiData.getInstance().sendDating(
						new SendDatingRequest(guideDating.getLabel().getId(), guideDating.getChildLabel(), objective, guideDating.getDate(), guideDating.getSpending().getId() + "",
								guideDating.getDesc(), guideDating.getPlace(), guideDating.getHeight(), guideDating.getIncome(), "", 1), SendDatingResponse.class, this);
			}
		} else if (v.getId() == R.id.btn_default_publish) {
			// Forwards dating_from so the manual flow keeps the same origin, and finishes so back
			// does not return here.
			startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class).putExtra("from", dating_from));
			finish();
		} else if (v.getId() == R.id.tv_pass) {
			finish();
		}
	}

	@Override
	public void onResponeStart(String apiName) {
		// Only these two API names open a dialog; any other request starts without one.
		if ("/dating/sendDating".equals(apiName)) {
			showLoadingDialog("正在发布约会...");
		}
		if ("/dating/getGuidePublishInfo".equals(apiName)) {
			showLoadingDialog("正在获取数据...");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
		
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		// A send result updates the current user only when it carries a dating, for example
		// raising a count of 2 to 3.
		if (object instanceof SendDatingResponse) {
			SendDatingResponse response  =  (SendDatingResponse) object;
			if (response.getDating() != null) {
				YYApplication.getInstance().getCurrentUser().setDating(response.getDating());
				User user = YYApplication.getInstance().getCurrentUser();
				user.setDatingCount(user.getDatingCount() + 1);
			}
			// 有推荐用户时展示"一键发送邀请"对话框
			if (response.getListUser() != null && response.getListUser().size() > 0) {
				// guideDating is non-null here, because a send only starts from the guarded tap
				// above.
				EventBusHelper.getDefault().post(new AKeySendInvitationDialogEvent(dating_from, response.getListUser(), response.getDatingId(), guideDating.getLabel()));
			}
			Tools.showToast(response.getMsg());
			// Posted on every successful send response, whether or not it carried a dating or
			// recommended users.
			EventBusHelper.getDefault().post(new ChoosePublishDatingEvent(true));
			finish();
		} else if(object instanceof GuidePublishInfoResponse ) {
			GuidePublishInfoResponse response  =  (GuidePublishInfoResponse) object;
			// A guide response without a dating leaves the card empty and guideDating null.
			if (response.getDating()!= null) {
				initData(response.getDating());
				guideDating =  response.getDating() ;
			}
		}
		dismissLoadingDialog();
		
		// Every success cancels all remaining tasks registered with this callback.
		RequestApiData.getInstance().cancelAllTask(this);
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// On failure the server message is shown and guideDating is kept, so the user can tap send
		// again.
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}
}
