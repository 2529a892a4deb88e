// Stand-in for com.ortiz.touchview.OnTouchImageViewListener (the TouchImageView library is not served by
// Maven Central); only the member NavigationView uses.
package com.ortiz.touchview;

public interface OnTouchImageViewListener {
    /** Called whenever the image is zoomed or moved. */
    void onMove();
}
