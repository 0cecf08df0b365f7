/*
 * Iterable that yields LatLng values for a feature whose coordinates are held in a FloatBuffer, in
 * the given UTM zone and projection. Each call to iterator builds a new
 * MapServicesActivity.RingPointIterator from the stored projection, point, transformer, zone,
 * buffer and coordinates array, so the same data can be walked more than once.
 */
package com.galmelor.pointer.lib.ui;

import com.google.android.gms.maps.model.LatLng;
import com.galmelor.pointer.lib.projections.utm.UtmPoint;
import com.galmelor.pointer.lib.projections.utm.UtmProjection;

import java.nio.FloatBuffer;
import java.util.Iterator;

class UtmPointLatLngIterable implements Iterable<LatLng> {

    final UtmProjection projection;
    final UtmPoint point;
    final drawing.feature.PolygonFeature transformer;
    final FloatBuffer buffer;
    final double[] coordinates;
    final double[] scratch;
    final int zone;
    final MapServicesActivity.FeatureLoadTask activity;

    UtmPointLatLngIterable(final
                           MapServicesActivity.FeatureLoadTask activity,
                           final UtmProjection projection,
                           final UtmPoint point, final drawing.feature.PolygonFeature transformer, final int zone,
                           final FloatBuffer feature,
                           final double[] coordinates) {
        this.activity = activity;
        this.projection = projection;
        this.point = point;
        this.transformer = transformer;
        this.zone = zone;
        this.buffer = feature;
        this.coordinates = coordinates;
        // One two-element scratch array is made per iterable and passed to every iterator, so
        // iterators from the same instance share it and should not run at the same time.
        this.scratch = new double[2];
    }

    @Override
    public Iterator<LatLng> iterator() {
        return new MapServicesActivity.RingPointIterator(projection, point, transformer, zone,
                scratch, buffer, coordinates);
    }
}
