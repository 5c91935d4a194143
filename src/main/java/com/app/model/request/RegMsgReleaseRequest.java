/*
 * Mutable, Serializable form for the first dating posted after registration, filled field by field
 * through setters; only labelId, date and spendingId can be read back, while uid, desc and imgUrl
 * have setters but no getters.
 */
package com.app.model.request;

import java.io.Serializable;

/**
 * 注册后发布的第一个约会
 */
public class RegMsgReleaseRequest implements Serializable {

    private String labelId;
    /**
     * The date is kept as a plain String, and no format is checked here.
     */
    private String date;
    private String spendingId;
    // 选中的女生
    private String uid;
    private String desc;
    private String imgUrl;

    public String getLabelId() {
        return labelId;
    }

    public String getDate() {
        return date;
    }

    public String getSpendingId() {
        return spendingId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSpendingId(String spendingId) {
        this.spendingId = spendingId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
