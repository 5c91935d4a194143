/*
 * Paged query for the dating list: the chosen type filters plus page number and page size, all
 * fixed at construction.
 */
package com.app.model.request;

import java.util.List;

/**
 * 约会列表
 */
public class GetDatingRequest {

    // 选择的约会类型
    private List<String> chooseTypes;
    private int pageNum;
    private int pageSize;

    public GetDatingRequest(List<String> chooseTypes, int pageNum, int pageSize) {
        this.chooseTypes = chooseTypes;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
