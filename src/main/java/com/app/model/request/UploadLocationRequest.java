/*
 * Request body wrapping a single LocationInfo to upload.
 */
package com.app.model.request;

import com.app.model.LocationInfo;

/**
 * 上传定位
 */
public class UploadLocationRequest {

    private LocationInfo location;

    public UploadLocationRequest(LocationInfo location) {
        this.location = location;
    }
}
