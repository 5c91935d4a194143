/*
 * Body for posting a dating: ten descriptive strings are set by the shorter constructor, and the
 * longer one delegates to it and then sets flag. When the ten-argument constructor is used, flag
 * stays at its int default 0, so the post is not marked as a quick post.
 */
package com.app.model.request;

/**
 * 发布约会
 */
public class SendDatingRequest {

    private String labelId;
    private String childLabel;
    private String objective;
    private String date;
    // 费用id
    private String spending;
    private String desc;
    private String place;
    private String height;
    private String income;
    private String imgUrl;
    // 1 快速发布
    private int flag;

    public SendDatingRequest(String labelId, String childLabel, String objective, String date, String spending, String desc, String place, String height, String income, String imgUrl) {
        this.labelId = labelId;
        this.childLabel = childLabel;
        this.objective = objective;
        this.date = date;
        this.spending = spending;
        this.desc = desc;
        this.place = place;
        this.height = height;
        this.income = income;
        this.imgUrl = imgUrl;
    }

    /**
     * Reuses the ten-field constructor so that both paths fill the same fields, then sets only
     * flag.
     */
    public SendDatingRequest(String labelId, String childLabel, String objective, String date, String spending, String desc, String place, String height, String income, String imgUrl, int flag) {
        this(labelId, childLabel, objective, date, spending, desc, place, height, income, imgUrl);
        this.flag = flag;
    }
}
