/*
 * Member wall entry holding a profile and an int recommended flag, both read only.
 */
package com.app.model;

/**
 * 缘分墙的一个会员
 */
public class Yuanfen {

    private UserBase userBase;
    // 1 推荐
    private int isRecUser;

    public UserBase getUserBase() {
        return userBase;
    }

    public int getIsRecUser() {
        return isRecUser;
    }
}
