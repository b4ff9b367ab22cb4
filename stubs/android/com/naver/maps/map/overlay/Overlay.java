// Stand-in for the Naver map SDK (com.naver.maps:map-sdk): only what the app calls.
package com.naver.maps.map.overlay;

import androidx.annotation.NonNull;

import com.naver.maps.map.NaverMap;

/** Something shown on a map; a tap on it goes to its click listener. */
public abstract class Overlay {
    public interface OnClickListener {
        /** True consumes the tap; false lets it go on to the map. */
        boolean onClick(@NonNull Overlay overlay);
    }

    NaverMap map;
    private Object tag;
    private OnClickListener onClickListener;

    /** Shows the overlay on the map (on top), or removes it with null. */
    public void setMap(NaverMap map) {
        if (this.map != null) {
            this.map.overlay(this, false);
        }
        this.map = map;
        if (map != null) {
            map.overlay(this, true);
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
