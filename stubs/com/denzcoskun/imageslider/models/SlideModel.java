package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

/**
 * Stand-in for the com.denzcoskun.imageslider slider library: one slide, a picture URL and its title. The slider
 * shows every slide with the scale type given to setImageList.
 */
public class SlideModel {
    private final String imageUrl;
    private final String title;

    /**
     * scaleType is dropped here; the library's SlideModel keeps it per slide.
     */
    public SlideModel(String imageUrl, String title, ScaleTypes scaleType) {
        this.imageUrl = imageUrl;
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
