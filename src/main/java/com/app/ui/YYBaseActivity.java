/*
 * Base activity for the app's screens. While resumed it listens for the reset-login and
 * say-hello-error broadcasts; a reset clears the current user, the session id and the database
 * instance, then restarts from the launch intent. When a subclass enables canShowHeadMenu, it
 * lazily adds a head notification bar over the content and fills it from two chained database
 * queries. It also offers web page and location helpers, plus empty network callbacks for
 * subclasses to override.
 */
package com.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.YYApplication;
import com.app.db.RenmeVoDb;
import com.app.event.EventHeadMenuDelete;
import com.app.model.UserBase;
import com.app.model.db.DBHeadMenu;
import com.app.ui.activity.WebViewActivity;
import com.app.util.Tools;
import com.app.widget.HeadMenuView;
import com.yy.BasePreferences;
import com.yy.ui.BaseActivity;
import com.yy.util.net.NewHttpResponeCallBack;

import java.util.List;

/**
 * 应用界面基类: 网页、头部通知条、定位、退出、登录失效(广播 com.yy.RESET_LOGIN)、打招呼/发信失败(广播 com.yy.SHOW_SAYHELLO_ERROR)
 */
public class YYBaseActivity extends BaseActivity implements NewHttpResponeCallBack {
	/**
	 * Set before super.onCreate so that base class code and callbacks can use it as the context;
	 * subclasses pass it to their adapters.
	 */
	protected YYBaseActivity mContext;
	private HeadMenuView mMenuWindow;
	private boolean isExit;

	/** 登录失效: 清除当前用户和会话，重新打开应用的启动界面；打招呼/发信失败: 显示错误文字 */
	private final BroadcastReceiver resetLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The error broadcast only shows a toast; every other action the filter admits is the
			// reset-login one.
			if ("com.yy.SHOW_SAYHELLO_ERROR".equals(intent.getAction())) {
				Tools.showToast(intent.getStringExtra("errorMsg"));
				return;
			}
			clearCurrentMember();
			// NEW_TASK together with CLEAR_TASK drops the existing back stack, so the app starts
			// over from its launcher entry; if there is no launch intent, the user is still
			// cleared but nothing is started.
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	/** 新启动时 savedInstanceState 为 null */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.yy.RESET_LOGIN");
		filter.addAction("com.yy.SHOW_SAYHELLO_ERROR");
		registerReceiver(resetLoginReceiver, filter);
		// Runs on every resume, so counts that changed while the screen was paused are shown.
		if (canShowHeadMenu()) {
			refreshHeadMenu();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; each onPause expects that matching registration
		// to exist.
		unregisterReceiver(resetLoginReceiver);
	}

	public void showWebViewActivity(String url, String title) {
		showWebViewActivity(url, null, title);
	}

	public void showWebViewActivity(String url, String from, String title) {
		startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url).putExtra("from", from)
				.putExtra("title", title));
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	public void clearCurrentMember() {
		// Clears the in-memory user, the stored session id and the cached database instance, in
		// that order.
		YYApplication.getInstance().setCurrentUser(null);
		BasePreferences.getInstance().setSessionId("");
		RenmeVoDb.clearDbInstance();
	}

	/** 头部通知条(未读私信数和存下的通知)，加在内容上面；不显示它的界面为 null */
	public HeadMenuView getMenuWindow() {
		// A subclass that keeps canShowHeadMenu false never creates the bar.
		if (!canShowHeadMenu()) {
			return null;
		}
		if (mMenuWindow == null) {
			mMenuWindow = new HeadMenuView(this);
		}
		// Attached only once; later calls find a parent and reuse the view. It spans the full
		// width, wraps its height and sits on top of the content frame.
		if (mMenuWindow.getParent() == null) {
			((ViewGroup) findViewById(android.R.id.content)).addView(mMenuWindow,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		return mMenuWindow;
	}

	public void refreshHeadMenu() {
		// getMenuWindow also attaches the bar, so the first refresh creates it.
		final HeadMenuView menuView = getMenuWindow();
		if (menuView == null) {
			return;
		}
		final RenmeVoDb db = RenmeVoDb.getInstance();
		// The unread-count query runs first, and its result is carried into the notification list
		// query; showHeadMenu gets both values together.
		db.getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
			@Override
			public void callBack(final Integer unreadCount) {
				db.getHeadMenuList(new RenmeVoDb.IGetDBCallBack<List<DBHeadMenu>>() {
					@Override
					public void callBack(List<DBHeadMenu> list) {
						// The database callbacks can arrive after the screen has started
						// finishing; in that case the bar is left untouched.
						if (!isFinishing()) {
							menuView.showHeadMenu(unreadCount, list);
						}
					}
				});
			}
		});
	}

	public void closeHeadMenu() {
		if (mMenuWindow != null) {
			// Only hides the view; it stays attached and cached in mMenuWindow.
			mMenuWindow.setVisibility(HeadMenuView.GONE);
		}
	}

	/** 通知条离内容顶部的距离 */
	public void updateHeadMenuTop(int top) {
		HeadMenuView menuView = getMenuWindow();
		if (menuView != null) {
			((ViewGroup.MarginLayoutParams) menuView.getLayoutParams()).topMargin = top;
			menuView.requestLayout();
		}
	}

	/** 删掉一条通知后刷新通知条 */
	public void onEventMainThread(EventHeadMenuDelete event) {
		refreshHeadMenu();
	}

	protected boolean canShowHeadMenu() {
		// Off by default; screens that want the bar override this.
		return false;
	}

	protected boolean isTrace() {
		return true;
	}

	public void startLocation() {
		// Both methods use the application's single location client, so a start and a stop from
		// different screens act on the same client.
		YYApplication.getInstance().getLocationClient().start();
	}

	public void stopLocation() {
		YYApplication.getInstance().getLocationClient().stop();
	}

	/** 没有新版本信息，不提示 */
	public void showUpdateVersionInfo() {
	}

	/** 对方有想约的类型 */
	public boolean isHaveWantDatingList(UserBase userBase) {
		// True only for a non-null user whose label list is non-null and non-empty.
		return userBase != null && userBase.getListLabel() != null && !userBase.getListLabel().isEmpty();
	}

	@Override
	public void onResponeStart(String apiName) {
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
	}
}
