/*
 * Paged request for the mailbox list, holding only page number and page size.
 */
package com.app.model.request;

/**
 * 信箱列表
 */
public class GetMsgBoxListRequest {

    private int pageNum;
    private int pageSize;

    public GetMsgBoxListRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
