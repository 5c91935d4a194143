package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's API (not served by any registry).
 */
public interface IWXAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
