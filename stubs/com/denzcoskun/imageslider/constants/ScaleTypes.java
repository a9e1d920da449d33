package com.denzcoskun.imageslider.constants;

/** Stand-in for the com.denzcoskun.imageslider slider library: how a slide's picture fits its page. */
public enum ScaleTypes {
    FIT, CENTER_CROP, CENTER_INSIDE
}
