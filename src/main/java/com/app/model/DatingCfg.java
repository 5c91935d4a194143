/*
 * Date configuration holding an image host string and the list of date type Labels, read only
 * through getters.
 */
package com.app.model;

import java.util.ArrayList;

/**
 * 约会配置: 约会类型和图片地址
 */
public class DatingCfg {

    private String imgHost;
    private ArrayList<Label> listLabel;

    public String getImgHost() {
        return imgHost;
    }

    public ArrayList<Label> getListLabel() {
        return listLabel;
    }
}
