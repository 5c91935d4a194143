/*
 * Serializable, read-only spending option made of an int id and its display text.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 约会费用(0 AA制, 1 我请客, 2 你请客, 3 其他)
 */
public class Spending implements Serializable {

    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
