/*
 * Handles WeChat SDK callbacks for completed payments. Both the starting intent and any intent
 * delivered later to this same instance are passed to the IWXAPI owned by the WXPay singleton,
 * which dispatches back to onReq or onResp here. Payment responses produce a toast and a
 * payAnalisis report carrying extData and the error code, after which the activity always
 * finishes.
 */
package com.renmevo.zj.tx.wxapi;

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

		// Replacing the stored intent makes later getIntent calls return this one instead of the
		// launching intent.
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
    		// Casting is valid only under the payment-type check above.
    		PayResp payResp = (PayResp)resp;
    		RequestApiData.getInstance().payAnalisis(new PayAnalisisRequest(1, payResp.extData, resp.errCode));
    	}
		// Reached for any response, so the activity never stays open after a callback.
		this.finish();
	}
}
