/*
 * Forwarding screen with no layout of its own. It requests the config, opens the PayUrlCfg simple
 * info URL in the web view screen from the callback, and calls finish right after starting the
 * request.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.YYApplication;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;

/**
 * 红娘服务: 打开配置里服务器的购买服务页(PayUrlCfg.simpleInfoUrl)；购买只在服务器上生效
 */
public class RedNServiceActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YYApplication.getInstance().getConfigInfo(this, new IGetConfigToDoCallBack() {
			@Override
			public void getConfigToDo(GetConfigInfoResponse data) {
				showWebViewActivity(data.getPayUrlCfg().getSimpleInfoUrl(), "红娘服务");
			}
		});
		finish();
	}
}
