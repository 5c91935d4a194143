/*
 * Records the answer for one recommended member: that member's userId and the answer type.
 */
package com.app.model.request;

/**
 * 推荐用户: 约(0)或不约(1)
 */
public class RecommendInviteRequest {

    private String userId;
    private int type;

    public RecommendInviteRequest(String userId, int type) {
        this.userId = userId;
        this.type = type;
    }
}
