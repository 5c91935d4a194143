/*
 * Immutable event whose single flag, set at construction, reports whether an avatar was uploaded.
 */
package com.app.event;

/**
 * Description:上传了头像
 */
public class UploadUserImageEvent {

    private boolean isUpload;

    public UploadUserImageEvent(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isUpload() {
        return isUpload;
    }
}
