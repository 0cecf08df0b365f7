// Stand-in for play-services-maps' CameraUpdateFactory: the moves the app asks for, as plain camera positions.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom, 0, 0));
    }

    /** Centres on the bounds; the zoom is the one at which their larger span fills one 256-pixel tile width. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        final double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        final float zoom = span > 0 ? (float) Math.min(21, Math.max(0, Math.log(360 / span) / Math.log(2))) : 21;
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom, 0, 0));
    }
}
