/*
 * Request body holding only the uid of the chat partner whose relationship is queried.
 */
package com.app.model.request;

/**
 * 与聊天对象的关系
 */
public class CheckUserRelationshipRequest {

    private String uid;

    public CheckUserRelationshipRequest(String uid) {
        this.uid = uid;
    }
}
