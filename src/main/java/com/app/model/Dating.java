/*
 * Serializable record of a date posting: the poster, its type and label, spending, time, place,
 * description, media links and response state. Every field has only a getter except isOver, which
 * setIsOver lets callers change after loading. UserBase, Label and Spending are nested objects,
 * and each implements Serializable, so serializing a Dating serializes them too.
 */
package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 约会
 */
public class Dating implements Serializable {

    private String id;
    // 1 发布的约会, 2 想约的类型
    private int type;
    // 发布者
    private UserBase userBase;
    /**
     * Main date type, as a full Label with its own id, text and subtypes.
     */
    private Label label;
    /**
     * Held as plain text, unlike Label's childLabel, which is a list of ChildLabel objects.
     */
    private String childLabel;
    private ArrayList<Label> listLabel;
    private Spending spending;
    private String date;
    private String place;
    private String desc;
    private String height;
    private String income;
    private String imgUrl;
    private String voiceUrl;
    /**
     * Duration kept as a string, unlike MsgBox's audioTime, which is a long.
     */
    private String voiceTime;
    private String vedioUrl;
    // 0 可应约, 2 已应约, 3 已邀约
    private int isOver;
    // "|" 分隔
    private String datingImpression;
    // 应约会员头像
    private List<String> yyMemberUrls;
    // 应约人数
    private String yinyueCount;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public Label getLabel() {
        return label;
    }

    public String getChildLabel() {
        return childLabel;
    }

    public ArrayList<Label> getListLabel() {
        return listLabel;
    }

    public Spending getSpending() {
        return spending;
    }

    public String getDate() {
        return date;
    }

    public String getPlace() {
        return place;
    }

    public String getDesc() {
        return desc;
    }

    public String getHeight() {
        return height;
    }

    public String getIncome() {
        return income;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public int getIsOver() {
        return isOver;
    }

    public String getDatingImpression() {
        return datingImpression;
    }

    public List<String> getYyMemberUrls() {
        return yyMemberUrls;
    }

    public String getYinyueCount() {
        return yinyueCount;
    }

    /**
     * Lets callers move the date between the response states listed on the field without reloading
     * it.
     */
    public void setIsOver(int isOver) {
        this.isOver = isOver;
    }
}
