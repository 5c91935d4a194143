package com.app.model.response;

/**
 * Follow result holding only an int success flag.
 */
public class FollowResponse {

    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
