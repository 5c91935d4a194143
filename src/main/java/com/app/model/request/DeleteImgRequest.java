/*
 * Request body holding only the id of the photo to delete.
 */
package com.app.model.request;

/**
 * 删除照片
 */
public class DeleteImgRequest {

    private String imageId;

    public DeleteImgRequest(String imageId) {
        this.imageId = imageId;
    }
}
