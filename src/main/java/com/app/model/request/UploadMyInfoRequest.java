/*
 * Profile update body whose only field, area, is set through setArea.
 */
package com.app.model.request;

import com.app.model.Area;

/**
 * 修改资料(地区)
 */
public class UploadMyInfoRequest {

    private Area area;

    public void setArea(Area area) {
        this.area = area;
    }
}
