/*
 * Shows the signed-in user's own summary: nickname, age with province, album count and avatar. It
 * first binds the current user held by the application. Then, on each onVisible with a user
 * present, it asks the server for fresh data, stores the reply as the new current user and binds
 * again. A ChangeInfoEvent triggers the same reload one main-loop turn later. Taps open the
 * service screen, the dating list, or the image preview of the album.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.ChangeInfoEvent;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.request.UserInfoRequest;
import com.app.model.response.UserInfoResponse;
import com.app.ui.activity.MyDatingListActivity;
import com.app.ui.activity.MyServiceActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;

import java.util.ArrayList;

/**
 * 首页"我": 自己的头像、昵称、年龄、地区，进入我的相册、我发布的约会、我的服务
 */
public class MySpaceYHBTabFragment extends MyFragment implements View.OnClickListener, NewHttpResponeCallBack {
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onCreateView, so events arrive for as long as the
		// fragment exists; onDestroy unregisters.
		EventBusHelper.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBusHelper.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_space_tab_layout, container, false);
		rootView.findViewById(R.id.my_space_head).setOnClickListener(this);
		rootView.findViewById(R.id.my_space_photos).setOnClickListener(this);
		rootView.findViewById(R.id.my_space_dating).setOnClickListener(this);
		rootView.findViewById(R.id.my_space_service).setOnClickListener(this);
		return rootView;
	}

	/** 先显示本地的，再向服务器取最新资料 */
	@Override
	protected void onVisible(boolean isInit) {
		User user = YYApplication.getInstance().getCurrentUser();
		bindUser(user);
		if (user != null) {
			RequestApiData.getInstance().userInfo(new UserInfoRequest(user.getId(), 0, 0), UserInfoResponse.class, this);
		}
	}

	/** 从相册回来时照片和头像可能变了 */
	@Override
	public void onResume() {
		super.onResume();
		bindUser(YYApplication.getInstance().getCurrentUser());
	}

	/**
	 * 看图页换了头像或删了照片：本地资料不可靠，按服务器的重新显示。看图页退出时会取消所有请求，
	 * 所以在它退出之后再取
	 */
	public void onEventMainThread(ChangeInfoEvent event) {
		if (rootView != null) {
			// post delays the reload until the current main-thread work is done; the rootView
			// check drops events that arrive before a view exists.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					onVisible(false);
				}
			});
		}
	}

	private void bindUser(User user) {
		// Called from onResume, onVisible and the network callback, which can run before the view
		// is created or while no user is loaded.
		if (rootView == null || user == null) {
			return;
		}
		((TextView) rootView.findViewById(R.id.my_space_nick_name)).setText(user.getNickName());
		// The formatted age is followed by two spaces and the province name; without an area only
		// the age is shown.
		String info = getString(R.string.str_age_unit_format, user.getAge());
		if (user.getArea() != null) {
			info += "  " + user.getArea().getProvinceName();
		}
		((TextView) rootView.findViewById(R.id.my_space_info)).setText(info);
		((TextView) rootView.findViewById(R.id.my_space_photos)).setText(getString(R.string.str_my_space_photos, getAlbum(user).size()));
		ImageView head = (ImageView) rootView.findViewById(R.id.my_space_head);
		String url = user.getImage() != null ? user.getImage().getThumbnailUrl() : null;
		head.setTag(url);
		// 72dp is requested for both sides; with no usable portrait the default icon replaces
		// whatever the view showed before.
		if (Tools.hasPortrait(url)) {
			YYApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(head), Tools.dp2px(72), Tools.dp2px(72));
		} else {
			head.setImageResource(R.drawable.user_icon_default);
		}
	}

	/** 相册: 有头像时放在最前面 */
	private ArrayList<Image> getAlbum(User user) {
		// The avatar counts as the first album picture only when Tools.hasPortrait accepts its
		// thumbnail URL, so the count and the preview list treat it the same way.
		ArrayList<Image> list = new ArrayList<Image>();
		if (user.getImage() != null && Tools.hasPortrait(user.getImage().getThumbnailUrl())) {
			list.add(user.getImage());
		}
		if (user.getListImage() != null) {
			list.addAll(user.getListImage());
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		User user = YYApplication.getInstance().getCurrentUser();
		int id = v.getId();
		if (id == R.id.my_space_service) {
			startActivity(new Intent(getActivity(), MyServiceActivity.class));
		} else if (id == R.id.my_space_dating) {
			startActivity(new Intent(getActivity(), MyDatingListActivity.class));
		} else if (user != null && !getAlbum(user).isEmpty()) {
			startActivity(new Intent().setClassName(getActivity(), "com.app.ui.activity.ImagePreviewActivity")
					.putExtra("from", "mySpace").putExtra("listImage", getAlbum(user)).putExtra("imagePosition", 0)
					.putExtra("member", user).putExtra("showSayHello", false));
		}
	}

	@Override
	public void onResponeStart(String apiName) {
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if (object instanceof UserInfoResponse && ((UserInfoResponse) object).getUser() != null) {
			User user = ((UserInfoResponse) object).getUser();
			// Stored in the application even if the fragment is detached, so other screens see the
			// fresh profile; only the binding needs isAdded.
			YYApplication.getInstance().setCurrentUser(user);
			if (isAdded()) {
				bindUser(user);
			}
		}
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	}
}
