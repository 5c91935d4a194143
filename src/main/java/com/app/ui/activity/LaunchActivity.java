/*
 * Startup screen that chains three asynchronous steps. First it logs in with the account id. On
 * success it copies the login's dialog flags and recommended members into YYApplication and
 * requests the user's info. Finally it stores that user and waits for the config before opening
 * HomeActivity. onSuccess tells the steps apart by response type, and a failure only changes the
 * text shown, leaving the user on this screen.
 */
package com.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.User;
import com.app.model.request.UserInfoRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.LoginResponse;
import com.app.model.response.UserInfoResponse;
import com.app.util.cache.YYPreferences;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

/**
 * 启动页。登录注册流程不在本程序内，这里是它的替身：每次启动都用设置 account_id 的帐号登录，
 * 把登录结果里的弹窗/引导开关和 PK 推荐会员交给 YYApplication，用 /space/userInfo 取回当前用户，
 * 取到配置后打开首页（刚注册的帐号带 from=ask4info）。
 */
public class LaunchActivity extends Activity implements NewHttpResponeCallBack {
	private String uid;
	private TextView text;
	/**
	 * Kept from the first step because startHome later reads getRegistFirst from it.
	 */
	private LoginResponse login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		text.setText(R.string.app_name);
		setContentView(text);
		// A system property named account_id overrides the string resource, which is only the
		// fallback.
		uid = System.getProperty("account_id", getString(R.string.account_id));
		RequestApiData.getInstance().login(uid, this);
	}

	private void startHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// Only a value of 1 adds from=ask4info; any other value opens home without the extra.
		if (login.getRegistFirst() == 1) {
			intent.putExtra("from", "ask4info");
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if (object instanceof LoginResponse) {
			login = (LoginResponse) object;
			// A login response whose isSucceed is not 1 goes to onFailure with its message.
			if (login.getIsSucceed() == 1) {
				YYApplication app = YYApplication.getInstance();
				app.setIsShowInterceptImg(login.getIsShowInterceptImg());
				app.setIsShowRecommendDialog(login.getIsShowRecommendDialog());
				app.setRegisterQA(login.getRegisterQA());
				app.setIsShowService(login.getIsShowService());
				app.setIsShowOneYuanDialog(login.getIsShowOneYuanDialog());
				app.setIsShowWelcomeDialog(login.getIsShowWelcomeDialog());
				app.setIsShowUploadImg(login.getIsShowUploadImg());
				app.setListRecommendMember(login.getListRecommendMember());
				// Second request: the user info for the same uid.
				RequestApiData.getInstance().userInfo(new UserInfoRequest(uid, 0, 0), UserInfoResponse.class, this);
			} else {
				onFailure(apiName, null, 0, login.getMsg());
			}
		} else if (object instanceof UserInfoResponse && ((UserInfoResponse) object).getUser() != null) {
			User user = ((UserInfoResponse) object).getUser();
			YYPreferences pref = YYPreferences.getInstance();
			// The cached database instance is cleared before the stored user id changes.
			RenmeVoDb.clearDbInstance();
			pref.setUserId(user.getId());
			pref.setGender(user.getGender());
			YYApplication.getInstance().setCurrentUser(user);
			// Home opens only from this callback, so HomeActivity starts after the config is
			// available.
			YYApplication.getInstance().getConfigInfo(this, new IGetConfigToDoCallBack() {
				@Override
				public void getConfigToDo(GetConfigInfoResponse data) {
					startHome();
				}
			});
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// 登录失败：显示原因，不进入首页
		text.setText(StringUtils.isEmpty(strMsg) ? getString(R.string.app_name) : strMsg);
	}

	@Override
	public void onResponeStart(String apiName) {
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}
}
