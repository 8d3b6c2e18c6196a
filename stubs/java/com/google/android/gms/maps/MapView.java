// Stand-in for the Google Maps SDK's MapView (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A plain FrameLayout that holds a GoogleMap. The owner forwards its lifecycle; the camera is
 * kept across a saved instance state.
 */
public class MapView extends FrameLayout {
    static final String STATE_KEY = "com.google.android.gms.maps.camera";

    private final GoogleMap map;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(context);
        map.host = this;
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context);
        map.host = this;
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = new GoogleMap(context);
        map.host = this;
    }

    /** Touches on the view go to the map, which pans with a dragging finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouch(event) || super.onTouchEvent(event);
    }

    /** The map arrives on the main looper, after the caller's current work. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
        restoreCamera(map, savedInstanceState);
    }

    /**
     * Empty in this stub, as are onResume, onPause, onStop and onLowMemory; the real MapView
     * forwards each of these lifecycle calls to its map renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.deactivateLocationSource();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        saveCamera(map, outState);
    }

    static void saveCamera(GoogleMap map, Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("latitude", camera.target.latitude);
        state.putDouble("longitude", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("tilt", camera.tilt);
        state.putFloat("bearing", camera.bearing);
        outState.putBundle(STATE_KEY, state);
    }

    static void restoreCamera(GoogleMap map, Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
        if (state != null) {
            map.restoreCamera(new CameraPosition(new LatLng(state.getDouble("latitude"), state.getDouble("longitude")),
                    state.getFloat("zoom"), state.getFloat("tilt"), state.getFloat("bearing")));
        }
    }
}
