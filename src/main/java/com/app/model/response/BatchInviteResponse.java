/*
 * Result of a batch invite carrying only a message string.
 */
package com.app.model.response;

public class BatchInviteResponse {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
