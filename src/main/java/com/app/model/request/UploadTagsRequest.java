/*
 * Carries the chosen dating-type labels, set only through setLabelList and null until then.
 */
package com.app.model.request;

import java.util.ArrayList;

/**
 * 女生想约的类型
 */
public class UploadTagsRequest {

    // 配置里类型的位置
    private ArrayList<String> labelList;

    public void setLabelList(ArrayList<String> labelList) {
        this.labelList = labelList;
    }
}
