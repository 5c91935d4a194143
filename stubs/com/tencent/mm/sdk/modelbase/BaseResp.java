package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base (not served by any registry).
 */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
