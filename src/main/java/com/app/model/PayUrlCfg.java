/*
 * Read-only set of five payment and account page URLs: monthly plan, beans, the one-yuan offer,
 * simple info and user state. Each is exposed only through a getter.
 */
package com.app.model;

/**
 * 付费页面地址
 */
public class PayUrlCfg {

    private String buyMonthlyUrl;
    private String buyBeanUrl;
    private String oneYuanBuyUrl;
    private String simpleInfoUrl;
    private String userStateUrl;

    public String getBuyMonthlyUrl() {
        return buyMonthlyUrl;
    }

    public String getBuyBeanUrl() {
        return buyBeanUrl;
    }

    public String getOneYuanBuyUrl() {
        return oneYuanBuyUrl;
    }

    public String getSimpleInfoUrl() {
        return simpleInfoUrl;
    }

    public String getUserStateUrl() {
        return userStateUrl;
    }
}
