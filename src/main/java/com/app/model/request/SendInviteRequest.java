/*
 * Invite or accept request: target uid, the dating id it concerns and a content string.
 */
package com.app.model.request;

/**
 * 邀约/应约
 */
public class SendInviteRequest {

    private String uid;
    private String datingId;
    private String content;

    public SendInviteRequest(String uid, String datingId, String content) {
        this.uid = uid;
        this.datingId = datingId;
        this.content = content;
    }
}
