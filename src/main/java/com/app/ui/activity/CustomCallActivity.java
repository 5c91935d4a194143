/*
 * Screen for saving a custom greeting. The save button reads the edit text, rejects text shorter
 * than 20 characters locally, and otherwise sends the greeting request with this activity as the
 * callback. The response callbacks show and hide a loading dialog, and the screen closes only when
 * the server reports success.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.request.SetSayHelloRequest;
import com.app.model.response.SetSayHelloResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.Tools;
import com.yy.ui.fragment.ActionBarFragment;

/**
 * 领取收信宝后自定义招呼语(/setting/setSayHello)，和收信宝对话框一样不少于20字
 */
public class CustomCallActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_call_layout);
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName("自定义招呼");
		actionBar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = ((EditText) findViewById(R.id.say_hello_edit)).getText().toString();
				// length() counts chars: 19 characters show the toast and send nothing, while 20
				// are sent.
				if (content.length() < 20) {
					Tools.showToast("不少于20字");
				} else {
					RequestApiData.getInstance().setSayHello(new SetSayHelloRequest(content), SetSayHelloResponse.class,
							CustomCallActivity.this);
				}
			}
		});
	}

	@Override
	public void onResponeStart(String apiName) {
		showLoadingDialog("正在保存...");
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		// Success needs both the right response type and isSucceed equal to 1; any other result
		// keeps the screen open so the user can retry.
		if (object instanceof SetSayHelloResponse && ((SetSayHelloResponse) object).getIsSucceed() == 1) {
			Tools.showToast("保存成功");
			finish();
		} else {
			Tools.showToast("保存失败");
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}
}
