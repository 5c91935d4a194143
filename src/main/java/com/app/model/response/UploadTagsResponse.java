/*
 * Label upload result holding only an int success flag.
 */
package com.app.model.response;

public class UploadTagsResponse {

    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
