package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (not served by any registry).
 */
public class BaseReq {
}
