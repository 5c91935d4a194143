/*
 * Paged request for one member's datings: uid, page number and page size, all fixed at
 * construction.
 */
package com.app.model.request;

/**
 * 会员的约会
 */
public class GetUserDatingRequest {

    private String uid;
    private int pageNum;
    private int pageSize;

    public GetUserDatingRequest(String uid, int pageNum, int pageSize) {
        this.uid = uid;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
