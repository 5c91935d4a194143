/*
 * Report request: the reported member's uid, a numeric reportId and free-text content, all fixed
 * at construction.
 */
package com.app.model.request;

/**
 * 举报
 */
public class ReportRequest {

    private String uid;
    private int reportId;
    private String content;

    public ReportRequest(String uid, int reportId, String content) {
        this.uid = uid;
        this.reportId = reportId;
        this.content = content;
    }
}
