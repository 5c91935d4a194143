/*
 * Advert list plus the carousel interval in seconds, both exposed read-only.
 */
package com.app.model.response;

import com.app.model.Advert;
import java.util.ArrayList;

public class GetAdvertResponse {

    private ArrayList<Advert> listAdv;
    // 轮播间隔(秒)
    private long interval;

    public ArrayList<Advert> getListAdv() {
        return listAdv;
    }

    public long getInterval() {
        return interval;
    }
}
