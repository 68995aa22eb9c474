// Stand-in for Google Play services maps' SupportMapFragment (the maps library can't be had here,
// and no map renderer can be rebuilt): a support Fragment whose view is a plain solid-coloured
// FrameLayout, holding one GoogleMap that keeps what the code sets. Works from newInstance and
// from a <fragment android:name="com.google.android.gms.maps.SupportMapFragment"> in a layout.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private static final String ARG_LATITUDE = "map_camera_latitude";
    private static final String ARG_LONGITUDE = "map_camera_longitude";
    private static final String ARG_ZOOM = "map_camera_zoom";
    private static final int LAND_COLOR = 0xFFE8E4D8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    /**
     * Only the camera's target and zoom go into the arguments, and every other option is dropped;
     * the library's newInstance keeps the whole GoogleMapOptions object.
     */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        Bundle args = new Bundle();
        if (options != null && options.camera != null) {
            args.putDouble(ARG_LATITUDE, options.camera.target.latitude);
            args.putDouble(ARG_LONGITUDE, options.camera.target.longitude);
            args.putFloat(ARG_ZOOM, options.camera.zoom);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(LAND_COLOR);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postDelivery();
    }

    /** Calls back on the main thread, once this fragment's view exists, with its one map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (getView() != null) {
            postDelivery();
        }
    }

    private void postDelivery() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null || pendingCallbacks.isEmpty()) {
                    return;
                }
                boolean firstTime = map == null;
                GoogleMap googleMap = getMap();
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(googleMap);
                }
                if (firstTime) {
                    googleMap.postLoaded();
                }
            }
        });
    }

    private GoogleMap getMap() {
        if (map == null) {
            Bundle args = getArguments();
            CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f);
            if (args != null && args.containsKey(ARG_LATITUDE)) {
                camera = new CameraPosition(new LatLng(args.getDouble(ARG_LATITUDE),
                        args.getDouble(ARG_LONGITUDE)), args.getFloat(ARG_ZOOM));
            }
            map = new GoogleMap(this, camera);
        }
        return map;
    }
}
