/*
 * Serializable oyu timing info: a started flag, a display time, the seconds until start and the
 * duration, plus a URL. The second counts are Strings, so they must be parsed before doing
 * arithmetic.
 */
package com.app.model.response;

import java.io.Serializable;

/**
 * 偶遇时间
 */
public class GetOyuCountTimeResponse implements Serializable {

    // 1 开始, 0 未开始
    private int status;
    private String oyuTime;
    // 距开始秒数
    private String startTime;
    // 持续秒数
    private String lastTime;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getOyuTime() {
        return oyuTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getUrl() {
        return url;
    }
}
