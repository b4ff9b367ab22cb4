// Stand-in for the Naver map SDK (com.naver.maps:map-sdk): only what the app calls. No tiles:
// the surface is a plain background with the markers and open info windows on it.
package com.naver.maps.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.a.b;
import com.naver.maps.map.a.c;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: camera, type, UI settings, overlays and listeners. Screen points follow Web Mercator,
 * 256 px tiles times 2^zoom, with the camera target at the centre of the surface.
 */
public class NaverMap {
    /**
     * This stub has only two types; the SDK's MapType has more, such as Satellite, Terrain and
     * None.
     */
    public enum MapType { Basic, Hybrid }

    public interface OnMapClickListener {
        void onMapClick(@NonNull PointF point, @NonNull LatLng coord);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Hit boxes (px): a marker above its point, an info window above its marker. */
    static final int MARKER_W = 24, MARKER_H = 32, WINDOW_W = 120, WINDOW_H = 40;

    final Surface view;
    private CameraPosition camera = new CameraPosition(new LatLng(37.5666, 126.9784), 14);
    private MapType mapType = MapType.Basic;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private OnMapClickListener onMapClickListener;

    NaverMap(Context context) {
        view = new Surface(context);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.refresh();
        idle();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public MapType getMapType() {
        return mapType;
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** Overlay.setMap's way in: puts the overlay on top, or takes it off. */
    public void overlay(Overlay overlay, boolean add) {
        overlays.remove(overlay);
        if (add) {
            overlays.add(overlay);
        }
        view.refresh();
    }

    private void idle() {
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) {
            listener.onCameraIdle();
        }
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    PointF toScreen(LatLng p) {
        double s = worldSize();
        return new PointF((float) ((x(p.longitude) - x(camera.target.longitude)) * s + view.getWidth() / 2.0),
                (float) ((y(p.latitude) - y(camera.target.latitude)) * s + view.getHeight() / 2.0));
    }

    LatLng fromScreen(double sx, double sy) {
        double s = worldSize();
        double wx = x(camera.target.longitude) + (sx - view.getWidth() / 2.0) / s;
        double wy = y(camera.target.latitude) + (sy - view.getHeight() / 2.0) / s;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    /** Where an overlay sits on screen, or null when it is not shown. */
    RectF box(Overlay overlay) {
        if (overlay instanceof Marker) {
            PointF p = toScreen(((Marker) overlay).getPosition());
            return new RectF(p.x - MARKER_W / 2f, p.y - MARKER_H, p.x + MARKER_W / 2f, p.y);
        }
        Marker marker = ((InfoWindow) overlay).getMarker();
        if (marker == null) {
            return null;
        }
        PointF p = toScreen(marker.getPosition());
        float bottom = p.y - MARKER_H;
        return new RectF(p.x - WINDOW_W / 2f, bottom - WINDOW_H, p.x + WINDOW_W / 2f, bottom);
    }

    /** The map surface: draws, and turns touches into clicks and pans through the detector c. */
    final class Surface extends FrameLayout implements c.OnGestureListener {
        private final c detector;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean scrolled;

        Surface(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setTextAlign(Paint.Align.CENTER);
            detector = new c(new b(context), this);
        }

        /** Redraws; an open info window is a child view over its box. */
        void refresh() {
            removeAllViews();
            for (Overlay overlay : overlays) {
                RectF r = overlay instanceof InfoWindow ? box(overlay) : null;
                if (r != null) {
                    InfoWindow window = (InfoWindow) overlay;
                    android.view.View child = window.getAdapter().getView(window);
                    child.setX(r.left);
                    child.setY(r.top);
                    addView(child, new LayoutParams(WINDOW_W, WINDOW_H));
                }
            }
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            post(this::refresh);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mapType == MapType.Basic ? 0xFFF1EEE6 : 0xFF3B4A36);
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    Marker marker = (Marker) overlay;
                    RectF r = box(marker);
                    paint.setColor(marker.getIcon());
                    canvas.drawRect(r, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getCaptionText(), r.centerX(), r.bottom + paint.getTextSize(), paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            detector.a(event);
            int action = event.getActionMasked();
            if (scrolled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                scrolled = false;
                idle();
            }
            return true;
        }

        @Override
        public boolean c(MotionEvent event) {
            return true;
        }

        /** A drag: the camera follows the finger. */
        @Override
        public boolean b(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolled = true;
            camera = new CameraPosition(fromScreen(getWidth() / 2.0 + distanceX, getHeight() / 2.0 + distanceY), camera.zoom);
            refresh();
            return true;
        }

        @Override
        public boolean a(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void d(MotionEvent event) {
        }

        /** A tap: the topmost overlay under it whose listener takes it, else the map. */
        @Override
        public boolean f(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = overlays.get(i);
                RectF r = box(overlay);
                Overlay.OnClickListener listener = overlay.getOnClickListener();
                if (r != null && r.contains(x, y) && listener != null && listener.onClick(overlay)) {
                    return true;
                }
            }
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(new PointF(x, y), fromScreen(x, y));
            }
            return true;
        }
    }
}
