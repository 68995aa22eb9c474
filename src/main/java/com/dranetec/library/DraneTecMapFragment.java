/*
 * Acts as a support-library Fragment that can be registered as the callback target for the map,
 * the touch wrapper and the user-list components, since it implements their map-ready, touch down
 * and up, user-list and map-update interfaces. The only state it holds across these callbacks is
 * the stored view field, which onCreateView returns as the fragment's layout rather than inflating
 * one.
 */
package com.dranetec.library;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.dranetec.library.internal.consumer.models.UserListUpdateCallback;
import com.dranetec.library.internal.consumer.view.MapUpdateInterface;
import com.dranetec.library.internal.consumer.view.TouchableWrapper;

public class DraneTecMapFragment extends Fragment
        implements MapUpdateInterface, OnMapReadyCallback, TouchableWrapper.TouchActionDown,
        TouchableWrapper.TouchActionUp, UserListUpdateCallback {
    private static final String TAG = "DraneTecMapFragment";

    /**
     * Whatever is stored here is what the fragment shows; the inflater and container passed to
     * onCreateView are not consulted.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only forwards to the framework lifecycle.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    public void startPulse(boolean sync, final String userId) {
    }

    public void addMarkerPulse(LatLng latLng, final String userId) {
    }

    public void updateCurrentLatLngList(LatLng latLng) {

    }

    @Override
    public void onTouchDown(MotionEvent ev) {

    }

    @Override
    public void onTouchUp(MotionEvent ev) {

    }

    @Override
    public void onUserListUpdated() {

    }

    @Override
    public void notifyChanged() {

    }

    @Override
    public void onUserListChanged() {

    }

}
