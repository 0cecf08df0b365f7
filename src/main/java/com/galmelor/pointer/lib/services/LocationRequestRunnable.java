/*
 * Saves the service's pending track points into its current layer. When no layer is set (-1), it
 * first uses the project's layer count as the id, so a new recording goes to an index past the
 * existing layers.
 */
package com.galmelor.pointer.lib.services;

class LocationRequestRunnable implements Runnable {
    final UtmLocationService service;

    LocationRequestRunnable(final UtmLocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if(-1 == service.layerId) {
            service.layerId = service.project.getLayerCount();
        }
        service.locationThread.saveTrackPoints(service.project,
                                         service.layerId,
                                         service.trackPoints,
                                         false,
                                         service.areaMode);
    }
}
