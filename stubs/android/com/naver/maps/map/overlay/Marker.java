// Stand-in for the Naver map SDK (com.naver.maps:map-sdk): only what the app calls.
package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.util.MarkerIcons;

/** A pin at a position, drawn in its icon's colour with its caption under it. */
public class Marker extends Overlay {
    private int icon = MarkerIcons.RED;
    private String captionText = "";
    private LatLng position;
    InfoWindow infoWindow;

    /**
     * The SDK's setIcon takes an OverlayImage, not an int.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public String getCaptionText() {
        return captionText;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The info window open on this marker, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
