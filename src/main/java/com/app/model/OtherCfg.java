/*
 * Miscellaneous configuration holding one recommendation URL, with a plain getter and setter.
 */
package com.app.model;

public class OtherCfg {

    private String recommendUrl;

    public String getRecommendUrl() {
        return recommendUrl;
    }

    public void setRecommendUrl(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }
}
