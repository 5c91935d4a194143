/*
 * Callbacks for a request, each carrying apiName so one handler can serve several APIs.
 */
package com.yy.util.net;

/**
 * 网络请求回调，都在主线程上调用
 */
public interface NewHttpResponeCallBack {
	void onResponeStart(String apiName);

	void onLoading(String apiName, long count, long current);

	void onSuccess(String apiName, Object object);

	void onFailure(String apiName, Throwable t, int errorNo, String strMsg);
}
