/*
 * Snapshot of a location result: address parts, coordinates, accuracy radius, and operator and
 * location type codes. All thirteen values are assigned once in the constructor, and no setter
 * exists, so an instance never changes after creation.
 */
package com.app.model;

/**
 * 定位信息
 */
public class LocationInfo {

    private String addrStr;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String streetNumber;
    private double latitude;
    private double longitude;
    private float radius;
    private int operators;
    private int locType;
    private String networkLocationType;

    /**
     * Argument order matters: latitude comes before longitude, and the int codes follow radius.
     * Swapping two strings or the two doubles still compiles but stores wrong values.
     */
    public LocationInfo(String addrStr, String province, String city, String cityCode, String district, String street, String streetNumber, double latitude, double longitude, float radius, int operators, int locType, String networkLocationType) {
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.operators = operators;
        this.locType = locType;
        this.networkLocationType = networkLocationType;
    }
}
