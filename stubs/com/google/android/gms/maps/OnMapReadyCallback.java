// Stand-in for play-services-maps' OnMapReadyCallback (the served 17.0.0 is AndroidX-based and cannot host here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
