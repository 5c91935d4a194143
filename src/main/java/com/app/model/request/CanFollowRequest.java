/*
 * Request body holding only the uid of the member to stop following.
 */
package com.app.model.request;

/**
 * 取消关注
 */
public class CanFollowRequest {

    private String uid;

    public CanFollowRequest(String uid) {
        this.uid = uid;
    }
}
