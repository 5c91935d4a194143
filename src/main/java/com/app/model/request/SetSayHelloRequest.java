/*
 * Request body holding only the greeting text to store.
 */
package com.app.model.request;

/**
 * 设置打招呼内容
 */
public class SetSayHelloRequest {

    private String content;

    public SetSayHelloRequest(String content) {
        this.content = content;
    }
}
