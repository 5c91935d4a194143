/*
 * Serializable partner-preference conditions holding only the preferred Area, read through
 * getArea.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 择偶条件
 */
public class MatcherInfo implements Serializable {

    private Area area;

    public Area getArea() {
        return area;
    }
}
