// Stand-in for the Google Maps SDK's SupportMapFragment (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment whose view is a plain FrameLayout holding a GoogleMap. Callbacks asked for before
 * the view exists get the map once it does; the camera is kept across a saved instance state.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private Bundle savedCamera;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedCamera = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        GoogleMap ready = new GoogleMap(inflater.getContext());
        ready.host = view;
        // touches on the view go to the map, which pans with a dragging finger
        view.setOnTouchListener((touched, event) -> ready.onTouch(event));
        MapView.restoreCamera(ready, savedCamera);
        map = ready;
        Handler handler = new Handler(Looper.getMainLooper());
        for (OnMapReadyCallback callback : waiting) {
            handler.post(() -> callback.onMapReady(ready));
        }
        waiting.clear();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) {
            MapView.saveCamera(map, outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.deactivateLocationSource();
            savedCamera = new Bundle();
            MapView.saveCamera(map, savedCamera);
            map = null;
        }
        super.onDestroyView();
    }

    /** The map arrives on the main looper, once this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            GoogleMap ready = map;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
        }
    }
}
