/*
 * Animates a map marker's position and rotation by reposting a Runnable on a Handler about every
 * 16 ms until the elapsed time reaches the duration. Position frames follow a decelerating curve
 * through LatLngInterpolator and can extend a trail polyline and notify the map fragment. At the
 * end, when a user ID is given, the marker is snapped into place and a pulse is started. Rotation
 * frames blend linearly and may move the info-window anchor.
 */
package com.dranetec.library.internal.consumer.view;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dranetec.library.DraneTecMapFragment;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.common.util.Utils;

import java.util.List;

public class MarkerAnimation {

    /**
     * Shared by every animation; it holds no state.
     */
    private static LatLngInterpolator latLngInterpolator = new LatLngInterpolator();

    public static void animateMarker(final DraneTecMapFragment draneTecMapFragment, @NonNull final Handler handler,
                                     final String userID,
                                     final Marker marker,
                                     final Polyline polyline, final List<LatLng> latLngList, final LatLng finalPosition,
                                     final float durationInMs) {
        // Captured once, so every frame interpolates from the same origin rather than from the
        // marker's current position.
        final LatLng startPosition = marker.getPosition();
        final long start = SystemClock.uptimeMillis();
        // The default DecelerateInterpolator maps t to 1-(1-t)^2, so halfway in time (progress
        // 0.5) the marker is already 75% of the way.
        final Interpolator interpolator = new DecelerateInterpolator();
        handler.post(new Runnable() {
            long elapsed;
            float progress;
            float interpolatedProgress;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                // Frames are not exactly timed, so progress is capped at 1 for the last frame.
                progress = Math.min(1f, (float) elapsed / durationInMs);
                interpolatedProgress = interpolator.getInterpolation(progress);

                LatLng newPosition = latLngInterpolator.
                        interpolate(interpolatedProgress, startPosition,
                                finalPosition);
                marker.setPosition(newPosition);
                // With a trail, each frame's position is reported to the fragment and appended to
                // the caller's list, which grows by one point per frame.
                if(polyline!=null) {
                    draneTecMapFragment.updateCurrentLatLngList(newPosition);
                    latLngList.add(newPosition);
                    polyline.setPoints(latLngList);
                }
                if (progress < 1.0f) {
                    handler.postDelayed(this, 16);
                } else {
                    // Runs only on the last frame. There newPosition equals finalPosition because
                    // the curve maps 1 to 1, and the pulse flag is true when the marker actually
                    // moved.
                    if(!HTTextUtils.isEmpty(userID)) {
                        marker.setPosition(finalPosition);
                        draneTecMapFragment.addMarkerPulse(newPosition, userID);
                        draneTecMapFragment.startPulse(!Utils.isLatLngEqual(startPosition, finalPosition), userID);
                    }
                }
            }
        });
    }

    public static void animateMarker(final Marker marker, final LatLng finalPosition) {
        // new Handler() needs a Looper on the calling thread. With no polyline, the trail branch
        // is skipped.
        animateMarker(null, new Handler(), null, marker, null, null, finalPosition, 50f);
    }

    public static void rotateMarker(final Marker marker, final float toRotation, final boolean enableLiveLocationSharing) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        // Milliseconds for a full turn.
        final float duration = 1555;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, elapsed / duration));

                float rot = t * toRotation + (1 - t) * startRotation;
                // Results below -180 gain 360, so -200 becomes 160.
                marker.setRotation(-rot > 180 ? rot + 360 : rot);

                if(enableLiveLocationSharing) {
                    // Moves the info-window anchor around the icon's edge as it rotates: 0 degrees
                    // gives (0.5, 0), top centre, and 90 degrees gives (0, 0.5), left middle.
                    float newAnchorU = (float) (Math.sin((-marker.getRotation() * Math.PI) / 180) * 0.5 + 0.5);
                    float newAnchorV = (float) -(Math.cos((-marker.getRotation() * Math.PI) / 180) * 0.5 - 0.5);
                    marker.setInfoWindowAnchor(newAnchorU, newAnchorV);
                }

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

}
