/*
 * Voice reply configuration: a type, my voice introduction URL, guide text, and four int settings
 * named for message, photo and upload cases. Only voiceUrl has a setter, so it alone can change
 * after the object is filled.
 */
package com.app.model;

/**
 * 语音回复配置
 */
public class ReplyCfg {

    private int type;
    // 我的语音介绍
    private String voiceUrl;
    private String voiceGuideText;
    private int sendMessageVoice;
    private int photoVoice;
    private int hasImgUploadVoice;
    private int noImgUploadVoice;

    public int getType() {
        return type;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getVoiceGuideText() {
        return voiceGuideText;
    }

    public int getSendMessageVoice() {
        return sendMessageVoice;
    }

    public int getPhotoVoice() {
        return photoVoice;
    }

    public int getHasImgUploadVoice() {
        return hasImgUploadVoice;
    }

    public int getNoImgUploadVoice() {
        return noImgUploadVoice;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }
}
