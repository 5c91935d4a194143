/*
 * Forwarding screen with no layout of its own. It requests the config, opens the config's
 * recommendation URL in the web view screen from the callback, and calls finish right after
 * starting the request.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.YYApplication;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;

/**
 * 推荐说明: 打开配置里服务器的推荐页(OtherCfg.recommendUrl)
 */
public class RecommendExplainActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YYApplication.getInstance().getConfigInfo(this, new IGetConfigToDoCallBack() {
			@Override
			public void getConfigToDo(GetConfigInfoResponse data) {
				showWebViewActivity(data.getOtherCfg().getRecommendUrl(), "推荐说明");
			}
		});
		finish();
	}
}
