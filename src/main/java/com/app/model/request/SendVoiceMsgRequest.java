/*
 * Builds the upload parameters for a voice message. The constructors put time, uid, size and the
 * file stream, under a generated file name, into an HttpRequestParams, and getParams hands that
 * set on. Of the constructor arguments only time is also kept in its own field; the suffix, file,
 * size, uid and type fields stay unset unless their setters are called, and setting them later
 * does not change params.
 */
package com.app.model.request;

import com.yy.util.net.HttpRequestParams;

import java.io.InputStream;

//发送语音消息
public class SendVoiceMsgRequest {

    //参数  时长
    private long time;
    //参数  文件后缀
    private String suffix;
    //文件流
    private InputStream file;
    //请求参数
    private HttpRequestParams params = null;
    //文件大小
    private long size;
    //用户标识
    private String uid;

    /**
     * Only the second constructor sends a type, and it puts it into params without filling this
     * field.
     */
    private String type;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SendVoiceMsgRequest(long time, String uid, long size, InputStream file, String suffix) {
        this.time = time;
        // params starts as null, so each constructor creates a fresh set here; setParams can
        // replace it afterwards.
        if (params == null) {
            params = new HttpRequestParams();
        }
        params.put("time", String.valueOf(time));
        params.put("uid", uid);
        params.put("size", String.valueOf(size));
        // The upload name is the current time in milliseconds, a dot and the suffix; a clock
        // reading of 12345 with suffix amr gives 12345.amr.
        params.put("file", file, System.currentTimeMillis() + "." + suffix);
    }

    public SendVoiceMsgRequest(long time, String uid, long size, InputStream file, String suffix,String type) {
        this.time = time;
        if (params == null) {
            params = new HttpRequestParams();
        }
        params.put("time", String.valueOf(time));
        params.put("uid", uid);
        params.put("size", String.valueOf(size));
        params.put("file", file, System.currentTimeMillis() + "." + suffix);
        // The only difference from the first constructor is this extra type entry.
        params.put("type",type);
    }




    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public InputStream getFile() {
        return file;
    }

    public void setFile(InputStream file) {
        this.file = file;
    }

    public HttpRequestParams getParams() {
        return params;
    }

    public void setParams(HttpRequestParams params) {
        this.params = params;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
