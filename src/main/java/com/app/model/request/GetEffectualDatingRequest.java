/*
 * Request body holding only the uid whose unfinished datings are fetched.
 */
package com.app.model.request;

/**
 * 会员未结束的约会
 */
public class GetEffectualDatingRequest {

    private String uid;

    public GetEffectualDatingRequest(String uid) {
        this.uid = uid;
    }
}
