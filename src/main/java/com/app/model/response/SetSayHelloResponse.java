/*
 * Greeting-text update result holding only an int success flag.
 */
package com.app.model.response;

public class SetSayHelloResponse {

    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
