// Stand-in for Google Play services maps' BitmapDescriptor (the maps library can't be had here):
// the image a marker is drawn with, kept as the bitmap or the drawable resource id it was made
// from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
