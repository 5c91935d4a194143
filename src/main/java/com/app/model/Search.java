/*
 * Recommended user entry: profile, wanted date type ids, photo count and an int greeting flag.
 * Only isSayHello has a setter, so it is the one field callers update after loading.
 */
package com.app.model;

import java.util.List;

/**
 * 推荐用户
 */
public class Search {

    private UserBase userBase;
    // 想约的类型id
    private List<String> listLabel;
    private int isSayHello;
    private int imgCount;

    public UserBase getUserBase() {
        return userBase;
    }

    public List<String> getListLabel() {
        return listLabel;
    }

    public int getIsSayHello() {
        return isSayHello;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setIsSayHello(int isSayHello) {
        this.isSayHello = isSayHello;
    }
}
