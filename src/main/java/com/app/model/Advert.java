package com.app.model;

/**
 * 广告
 */
public class Advert {

    private String id;
    // 图片地址
    private String imgUrl;
    // 点击打开的地址
    private String url;
    private int type;
}
