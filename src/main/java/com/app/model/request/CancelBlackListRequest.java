/*
 * Request body holding only the uid of the member to remove from the blacklist.
 */
package com.app.model.request;

/**
 * 移出黑名单
 */
public class CancelBlackListRequest {

    private String uid;

    public CancelBlackListRequest(String uid) {
        this.uid = uid;
    }
}
