/*
 * Request body holding only the uid of the member to be invited.
 */
package com.app.model.request;

/**
 * 可以邀约对方的约会
 */
public class InviteToTaRequest {

    private String uid;

    public InviteToTaRequest(String uid) {
        this.uid = uid;
    }
}
