// Stand-in for the Naver map SDK (com.naver.maps:map-sdk): only what the app calls.
package com.naver.maps.map.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** A window shown above the marker it is open on, with the view its adapter makes. */
public class InfoWindow extends Overlay {
    public abstract static class Adapter {
        @NonNull
        public abstract View getView(@NonNull InfoWindow infoWindow);
    }

    /** Shows getText on a white box. */
    public abstract static class DefaultTextAdapter extends Adapter {
        private final Context context;

        protected DefaultTextAdapter(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public abstract CharSequence getText(@NonNull InfoWindow infoWindow);

        @NonNull
        @Override
        public View getView(@NonNull InfoWindow infoWindow) {
            TextView view = new TextView(context);
            view.setText(getText(infoWindow));
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return view;
        }
    }

    private Adapter adapter;
    private Marker marker;

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Opens on the marker's map, above it, closing it first where it was open. */
    public void open(Marker marker) {
        if (this.marker != null) {
            this.marker.infoWindow = null;
        }
        this.marker = marker;
        marker.infoWindow = this;
        setMap(marker.map);
    }

    public void close() {
        if (marker != null) {
            marker.infoWindow = null;
        }
        marker = null;
        setMap(null);
    }

    public Marker getMarker() {
        return marker;
    }
}
