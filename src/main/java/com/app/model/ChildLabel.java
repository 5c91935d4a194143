/*
 * Serializable subtype of a date type: an int guid with display text, read only through getters.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 约会类型的子类型
 */
public class ChildLabel implements Serializable {

    private int guid;
    private String text;

    public int getGuid() {
        return guid;
    }

    public String getText() {
        return text;
    }
}
