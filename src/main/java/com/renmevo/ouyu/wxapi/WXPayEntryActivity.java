/*
 * Receives payment results that the WeChat SDK hands back to the app. The launch intent, and any
 * later intent delivered to a reused instance, goes to the IWXAPI from the WXPay singleton, which
 * calls onReq or onResp on this activity. A payment response is shown as a toast and reported with
 * its extData and error code, and any response then closes the activity.
 */
package com.renmevo.ouyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.request.PayAnalisisRequest;
import com.app.tencent.WXPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.yy.util.LogUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		IWXAPI api = WXPay.getInstance(getApplicationContext()).getWXAPI();
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent in step with the intent being handled rather than the one that first
		// launched the activity.
		setIntent(intent);
		IWXAPI api = WXPay.getInstance(getApplicationContext()).getWXAPI();
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if(LogUtils.DEBUG) LogUtils.i("WXPayEntryActivity, onReq = " + req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		if(LogUtils.DEBUG) LogUtils.i("WXPayEntryActivity, onResp = " + resp.errCode);
		// type 5: pay response
		if(resp.getType() == 5){
    		Toast.makeText(getApplicationContext(), WXPay.getInstance(getApplicationContext()).getErrorDes(resp.errCode), Toast.LENGTH_SHORT).show();
    		// The cast holds only inside this branch, where the response is a payment one.
    		PayResp payResp = (PayResp)resp;
    		RequestApiData.getInstance().payAnalisis(new PayAnalisisRequest(1, payResp.extData, resp.errCode));
    	}
		// Runs for every response type, so non-payment responses also close the activity.
		this.finish();
	}
}
