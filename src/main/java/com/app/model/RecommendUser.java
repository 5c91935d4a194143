/*
 * Serializable user suggested after registration, with an id, label and profile. The public
 * selected field lets a list mark picks directly.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 注册后推荐的用户
 */
public class RecommendUser implements Serializable {

    private String id;
    private String label;
    private UserBase userBase;
    public boolean selected;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public UserBase getUserBase() {
        return userBase;
    }
}
