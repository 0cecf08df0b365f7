// Stand-in for play-services-maps' model.BitmapDescriptorFactory: the two sources of marker images the app uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromBitmap(final Bitmap image) {
        return new BitmapDescriptor(image, null);
    }

    public static BitmapDescriptor fromAsset(final String assetName) {
        return new BitmapDescriptor(null, assetName);
    }
}
