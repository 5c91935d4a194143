/*
 * Event holding one construction-time flag reporting that a woman uploaded her voice introduction.
 */
package com.app.event;

/**
 * Description:女生上传了语音介绍
 */
public class WomanVoiceUploadDialogEvent {

    private boolean isUpload;

    public WomanVoiceUploadDialogEvent(boolean isUpload) {
        this.isUpload = isUpload;
    }
}
