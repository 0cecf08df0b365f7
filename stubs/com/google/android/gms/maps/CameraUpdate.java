// Stand-in for play-services-maps' CameraUpdate: it holds the camera position the move leads to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(final CameraPosition position) {
        this.position = position;
    }
}
