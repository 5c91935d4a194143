/*
 * Holds one process-wide IWXAPI, created from the application context, and turns payment result
 * codes into display text. getInstance builds the single instance lazily under a class lock;
 * getErrorDes maps codes 0 to -5 and reports any other code as unknown.
 */
package com.app.tencent;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付: 应用的 IWXAPI 和支付结果码的说明
 */
public class WXPay {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static WXPay instance;
	private final IWXAPI api;

	private WXPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, null);
	}

	public static synchronized WXPay getInstance(Context context) {
		if (instance == null) {
			// The stored API is built from the application context, so it does not hold the
			// calling activity; later calls ignore their context argument.
			instance = new WXPay(context.getApplicationContext());
		}
		return instance;
	}

	public IWXAPI getWXAPI() {
		return api;
	}

	public String getErrorDes(int errCode) {
		switch (errCode) {
		case 0:
			return "支付成功";
		case -1:
			return "支付失败";
		case -2:
			return "用户取消";
		case -3:
			return "发送失败";
		case -4:
			return "授权被拒绝";
		case -5:
			return "微信版本不支持";
		default:
			return "未知错误";
		}
	}
}
