/*
 * Claim result holding only the isSucceed status code.
 */
package com.app.model.response;

public class ObtainMsgHelperResponse {

    // 1 领取成功, 3 已领取
    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
