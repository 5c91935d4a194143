/*
 * Paged request for the next batch of members: page number and page size only.
 */
package com.app.model.request;

/**
 * 下一批会员
 */
public class NextUsersRequest {

    private int pageNum;
    private int pageSize;

    public NextUsersRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
