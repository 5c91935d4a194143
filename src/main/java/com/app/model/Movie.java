/*
 * Serializable, immutable movie entry with a title and an image string, both set only by the
 * constructor.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 电影
 */
public class Movie implements Serializable {

    private String title;
    private String image;

    public Movie(String title, String image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
