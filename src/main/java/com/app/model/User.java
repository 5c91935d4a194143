/*
 * Full member profile extending UserBase with VIP and monthly status, bean balance, the member's
 * date and date count, photos, and follow and blacklist flags. It also holds personal details and
 * partner conditions. Setters exist only for dating, datingCount, listImage, isFollow and
 * isBlackList, so these are the fields callers can update in place. User is Serializable through
 * UserBase, and every nested type it holds (Dating, Image, MatcherInfo) is Serializable as well.
 */
package com.app.model;

import java.util.List;

/**
 * 会员完整资料
 */
public class User extends UserBase {

    private int isVipUser;
    // 包月
    private int isMonthly;
    private int beanCurrencyCount;
    private Dating dating;
    private int datingCount;
    // 不含头像
    private List<Image> listImage;
    /**
     * Follow and blacklist states are int flags, not booleans.
     */
    private int isFollow;
    private int isBlackList;
    private String constellation;
    private List<String> listHobby;
    private String meDesc;
    private String relationShipStatus;
    private String wantYue;
    private String notWantYue;
    private List<String> datedMemberUrls;
    private String yuetaCount;
    private MatcherInfo matcherInfo;

    public int getIsVipUser() {
        return isVipUser;
    }

    public int getIsMonthly() {
        return isMonthly;
    }

    public int getBeanCurrencyCount() {
        return beanCurrencyCount;
    }

    public Dating getDating() {
        return dating;
    }

    public int getDatingCount() {
        return datingCount;
    }

    public List<Image> getListImage() {
        return listImage;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public int getIsBlackList() {
        return isBlackList;
    }

    public String getConstellation() {
        return constellation;
    }

    public List<String> getListHobby() {
        return listHobby;
    }

    public String getMeDesc() {
        return meDesc;
    }

    public String getRelationShipStatus() {
        return relationShipStatus;
    }

    public String getWantYue() {
        return wantYue;
    }

    public String getNotWantYue() {
        return notWantYue;
    }

    public List<String> getDatedMemberUrls() {
        return datedMemberUrls;
    }

    public String getYuetaCount() {
        return yuetaCount;
    }

    public MatcherInfo getMatcherInfo() {
        return matcherInfo;
    }

    public void setDating(Dating dating) {
        this.dating = dating;
    }

    public void setDatingCount(int datingCount) {
        this.datingCount = datingCount;
    }

    /**
     * Stores the caller's list reference without copying it, so later edits to that list show
     * through this profile.
     */
    public void setListImage(List<Image> listImage) {
        this.listImage = listImage;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public void setIsBlackList(int isBlackList) {
        this.isBlackList = isBlackList;
    }
}
