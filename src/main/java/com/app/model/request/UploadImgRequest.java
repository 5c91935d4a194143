/*
 * Photo upload: a type code, the image stream exposed by getFile, and a file extension that the
 * constructor normalises.
 */
package com.app.model.request;

import java.io.InputStream;

/**
 * 上传照片(multipart)
 */
public class UploadImgRequest {

    // 1 头像
    private int type;
    private transient InputStream file;
    // 扩展名
    private String suffix;

    public UploadImgRequest(int type, InputStream file, String suffix) {
        this.type = type;
        this.file = file;
        // 传入的也可能是文件名: 取最后一个 '.' 之后
        this.suffix = suffix == null ? null : suffix.substring(suffix.lastIndexOf('.') + 1);
    }

    public InputStream getFile() {
        return file;
    }

    public String getSuffix() {
        return suffix;
    }
}
