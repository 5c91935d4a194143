/*
 * Request body holding only the uid of the member asked to upload photos.
 */
package com.app.model.request;

/**
 * 请对方上传照片
 */
public class AskForPhotosRequest {

    private String uid;

    public AskForPhotosRequest(String uid) {
        this.uid = uid;
    }
}
