/*
 * Request body holding only the uid of the member to blacklist.
 */
package com.app.model.request;

/**
 * 拉黑
 */
public class DragBlackListRequest {

    private String uid;

    public DragBlackListRequest(String uid) {
        this.uid = uid;
    }
}
