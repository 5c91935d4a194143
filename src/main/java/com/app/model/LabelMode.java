/*
 * Mutable, checkable date type made of an id, text and a checked flag, all settable. Unlike Label,
 * it carries no image or subtype data and is not Serializable.
 */
package com.app.model;

/**
 * 可勾选的约会类型
 */
public class LabelMode {

    private String id;
    private String text;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
