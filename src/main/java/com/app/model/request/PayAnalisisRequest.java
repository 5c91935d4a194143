/*
 * Reports a payment outcome: the pay channel code, an extra-data string and the result error code,
 * all fixed at construction.
 */
package com.app.model.request;

/**
 * 支付结果统计
 */
public class PayAnalisisRequest {

    // 1 微信
    private int payType;
    private String extData;
    // 0 成功, -1 错误, -2 取消
    private int errCode;

    public PayAnalisisRequest(int payType, String extData, int errCode) {
        this.payType = payType;
        this.extData = extData;
        this.errCode = errCode;
    }
}
