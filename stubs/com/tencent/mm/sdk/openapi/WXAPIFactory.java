package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's factory (no WeChat app here). Its API hands the pay result carried
 * by an intent (extras "errCode", "extData") to the handler, and never reports a payment as made:
 * a missing or successful (0) code is answered as cancelled (-2).
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra("errCode")) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("errCode", -2);
				if (resp.errCode == 0) {
					resp.errCode = -2;
				}
				resp.extData = intent.getStringExtra("extData");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
