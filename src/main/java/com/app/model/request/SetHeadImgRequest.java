/*
 * Request body holding only the id of the photo to make the avatar.
 */
package com.app.model.request;

/**
 * 设为头像
 */
public class SetHeadImgRequest {

    private String imageId;

    public SetHeadImgRequest(String imageId) {
        this.imageId = imageId;
    }
}
