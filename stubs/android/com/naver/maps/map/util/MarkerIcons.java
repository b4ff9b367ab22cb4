// Stand-in for the Naver map SDK (com.naver.maps:map-sdk): only what the app calls.
package com.naver.maps.map.util;

/** Marker icons are plain colours here: the surface draws a marker as a pin of its colour. */
public class MarkerIcons {
    /**
     * In the SDK this constant is an OverlayImage, not a colour.
     */
    public static final int RED = 0xFFE53935;
}
