// Stand-in for the Naver map SDK (com.naver.maps:map-sdk): only what the app calls.
package com.naver.maps.map;

/** Kept only; the stand-in draws no controls and has no rotate gesture. */
public class UiSettings {
    boolean zoomControl = true;
    boolean compass = true;
    boolean rotateGestures = true;

    public void setZoomControlEnabled(boolean enabled) {
        zoomControl = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
