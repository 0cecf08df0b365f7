// Stand-in for play-services-maps' model.BitmapDescriptor: the marker image, as a bitmap or an asset name.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String assetName;

    BitmapDescriptor(final Bitmap bitmap, final String assetName) {
        this.bitmap = bitmap;
        this.assetName = assetName;
    }

    public Bitmap getBitmap() { return bitmap; }

    public String getAssetName() { return assetName; }
}
