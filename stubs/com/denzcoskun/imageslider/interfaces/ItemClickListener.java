package com.denzcoskun.imageslider.interfaces;

/** Stand-in for the com.denzcoskun.imageslider slider library: taps on a slide. */
public interface ItemClickListener {
    void onItemSelected(int position);

    /**
     * The ImageSlider here never calls doubleClick; the library's slider calls it on a double tap.
     */
    void doubleClick(int position);
}
