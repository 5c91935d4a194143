/*
 * Request body holding only the uid of the member to follow.
 */
package com.app.model.request;

/**
 * 关注
 */
public class FollowRequest {

    private String uid;

    public FollowRequest(String uid) {
        this.uid = uid;
    }
}
