/*
 * Serializable basic member data: id, nickname, gender, age, height, income, area, avatar image,
 * date type labels and a greeting flag. User extends it, so these fields and setters also apply to
 * full profiles. Setters exist only for area, image, listLabel and the greeting flag.
 */
package com.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * 会员基本信息
 */
public class UserBase implements Serializable {

    private String id;
    private String nickName;
    // 0 男, 1 女
    private int gender;
    private int age;
    /**
     * Height and income are kept as strings, unlike age.
     */
    private String height;
    private String income;
    private Area area;
    // 头像
    private Image image;
    private List<Label> listLabel;
    // 今天打过招呼
    private boolean isSayHello;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getIncome() {
        return income;
    }

    public Area getArea() {
        return area;
    }

    public Image getImage() {
        return image;
    }

    public List<Label> getListLabel() {
        return listLabel;
    }

    public boolean isSayHello() {
        return isSayHello;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setListLabel(List<Label> listLabel) {
        this.listLabel = listLabel;
    }

    /**
     * Overwrites the greeting flag for this member, and since User extends this class, for a full
     * profile too.
     */
    public void setSayHello(boolean isSayHello) {
        this.isSayHello = isSayHello;
    }
}
