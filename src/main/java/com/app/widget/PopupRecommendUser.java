/*
 * Popup showing a recommended user's thumbnail with yes and no buttons. Either button sends
 * recommendInvite with the stored userId and a type code, then hides the popup at once. The popup
 * is also the request's callback, and on success it shows the server's message as a toast. setData
 * must run before a button press; otherwise the request carries a null userId.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.Image;
import com.app.model.UserBase;
import com.app.model.request.RecommendInviteRequest;
import com.app.model.response.RecommendInviteResponse;
import com.app.ui.activity.HomeActivity;
import com.app.util.Tools;
import com.yy.util.LogUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

public class PopupRecommendUser extends RelativeLayout implements View.OnClickListener, NewHttpResponeCallBack {

	/**
	 * Sent as the type in RecommendInviteRequest: 0 accepts and 1 declines.
	 */
	private static final int TYPE_ENGAGEMENT_YES = 0;//应用点击事件常量值
	private static final int TYPE_ENGAGEMENT_NO = 1;//关闭点击事件常量值


	private ImageView imageView; //显示用户头像imageView


	private RelativeLayout revommend_no, revommend_yes;

	private String userId;

	private HomeActivity activity;

	public void setActivity(HomeActivity activity) {
		this.activity = activity;
	}

	public PopupRecommendUser(Context context) {
		super(context);
		init(context);
	}

	public PopupRecommendUser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PopupRecommendUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}



	/**
	 * 初始化UI
	 * @param context
	 */
	private void init(Context context) {

		View view = View.inflate(context, R.layout.popup_show_recommend_user_layout, null);

		imageView = (ImageView) view.findViewById(R.id.id_image_photo);
		imageView.setOnClickListener(this);
		revommend_no = (RelativeLayout) view.findViewById(R.id.id_relativeLayout_revommend_no);
		revommend_no.setOnClickListener(this);
		revommend_yes =  (RelativeLayout) view.findViewById(R.id.id_relativeLayout_revommend_yes);
		revommend_yes.setOnClickListener(this);
		this.addView(view);

	}

	@Override
	public void onClick(View v) {
		// Only the two button ids act; any other view sent here, including the photo, does
		// nothing.
		int id = v.getId();
		if (id == R.id.id_relativeLayout_revommend_yes) {
			engagement();
		} else if (id == R.id.id_relativeLayout_revommend_no) {
			close();
		}
	}

	/**
	 * 传入UserBase对象，显示用户头像
	 * @param user
	 */
	public void setData(UserBase user) {
		if (user != null) {
			Image image = user.getImage();
			// Stored even when the user has no image, so the buttons still work.
			userId = user.getId();
			if (image != null) {
				// These are the declared layout sizes, not measured ones, so the request can be
				// made before layout.
				int width = imageView.getLayoutParams().width;
				int height = imageView.getLayoutParams().height;
				if (LogUtils.DEBUG) {
					LogUtils.v("Tag", "width:" + width + "===height:" + height + "==userId"+userId);
				}
				YYApplication.getInstance().getImageLoader().get(image.getThumbnailUrl(), VolleyUtil.getImageListener(imageView, false), width, height, true);
			}
		}
	}

	//接受推荐
	private void engagement() {
		//RECOMMENDINVITE API请求
		RequestApiData.getInstance().recommendInvite(new RecommendInviteRequest(userId,TYPE_ENGAGEMENT_YES), RecommendInviteResponse.class, this);
		// Hides without waiting for the response; onSuccess handles the result later.
		this.setVisibility(View.GONE);
	}

	//关闭
	private void close() {
		//RECOMMENDINVITE API请求
		RequestApiData.getInstance().recommendInvite(new RecommendInviteRequest(userId,TYPE_ENGAGEMENT_NO), RecommendInviteResponse.class, this);
		this.setVisibility(View.GONE);
	}

	@Override
	public void onResponeStart(String apiName) {

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if (object != null && object instanceof RecommendInviteResponse) {
			RecommendInviteResponse inviteResponse = (RecommendInviteResponse) object;
			// A toast appears only when isSucceed is 1 and the message is not empty.
			if (inviteResponse.getIsSucceed() == 1) {
				String msg = inviteResponse.getMsg();
				if (!StringUtils.isEmpty(msg)) {
					Tools.showToast(msg);
				}
			}
		}

	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		if (LogUtils.DEBUG) {
			// Failures show strMsg only in debug builds and are otherwise silent.
			Tools.showToast(strMsg);
		}
	}
}
