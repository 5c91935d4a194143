/*
 * Callback handed the fetched configuration response so the caller can act on it.
 */
package com.app.listener;

import com.app.model.response.GetConfigInfoResponse;

/**
 * 取得配置后回调
 */
public interface IGetConfigToDoCallBack {
    void getConfigToDo(GetConfigInfoResponse data);
}
