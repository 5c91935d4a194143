/*
 * Serializable date type with id, text, image directory, image count and subtypes. Only checked is
 * writable, so a list of labels can be toggled for selection while the loaded data stays fixed.
 */
package com.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * 约会类型
 */
public class Label implements Serializable {

    private String id;
    private String text;
    // 图片目录
    private String imgUrl;
    private int imgCount;
    private List<ChildLabel> childLabel;
    /**
     * Selection state; it stays false unless setChecked is called.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getImgCount() {
        return imgCount;
    }

    public List<ChildLabel> getChildLabel() {
        return childLabel;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
