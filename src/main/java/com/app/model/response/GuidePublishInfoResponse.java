/*
 * Wraps a single Dating object in a response, with a plain getter and setter.
 */
package com.app.model.response;

import com.app.model.Dating;

public class GuidePublishInfoResponse {

    //约会
    private Dating dating;

    public Dating getDating() {
        return dating;
    }

    public void setDating(Dating dating) {
        this.dating = dating;
    }
}
