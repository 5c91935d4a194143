package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's pay response (not served by any registry).
 */
public class PayResp extends BaseResp {
	/** 支付响应的类型 */
	public static final int TYPE = 5;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
