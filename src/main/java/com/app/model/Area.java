/*
 * Serializable province and city pair, each held as an int id and a name, filled through setters
 * and read through getters. Being Serializable lets it be serialized along with the models that
 * hold it, such as UserBase and MatcherInfo, which are Serializable too.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 地区(省/市)
 */
public class Area implements Serializable {

    private int provinceId;
    private String provinceName;
    private int cityId;
    private String cityName;

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
