/*
 * Serializable user photo with an id, thumbnail and full-size URLs, and an isMain status code. It
 * is read only through getters.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 用户照片
 */
public class Image implements Serializable {

    private String id;
    private String thumbnailUrl;
    private String imageUrl;
    // 3 头像, 9 未通过, 10 审核中
    private int isMain;

    public String getId() {
        return id;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsMain() {
        return isMain;
    }
}
