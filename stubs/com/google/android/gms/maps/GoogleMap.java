// Stand-in for play-services-maps' GoogleMap: draws nothing, keeps what the app hands it so a run can read it back.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private OnCameraIdleListener cameraIdleListener;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();

    public void setMapType(final int type) { mapType = type; }

    public int getMapType() { return mapType; }

    /**
     * Only stores the flag; play-services-maps throws a SecurityException when no location
     * permission has been granted.
     */
    public void setMyLocationEnabled(final boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setOnCameraIdleListener(final OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    /** Moves at once; as on a real map, the idle listener hears of it after the move, on the main thread. */
    public void moveCamera(final CameraUpdate update) {
        cameraPosition = update.position;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    /**
     * Only records the options; play-services-maps returns a Marker that is drawn on the map.
     */
    public void addMarker(final MarkerOptions options) { markers.add(options); }

    public void addPolygon(final PolygonOptions options) { polygons.add(options); }

    public void addPolyline(final PolylineOptions options) { polylines.add(options); }

    public List<MarkerOptions> getMarkers() { return markers; }

    public List<PolygonOptions> getPolygons() { return polygons; }

    public List<PolylineOptions> getPolylines() { return polylines; }
}
