/*
 * Reads a track's geometry from the _track folder under the project path, separately from the
 * stored layer classes. One DrawingCacheReader serves feature reads, bounding-box queries and
 * close. Each of these synchronizes on the reader, so only one thread uses it at a time. The
 * geometry type comes from the reader, and readFeature builds the matching feature class.
 */
package com.galmelor.pointer.lib.layers;

import android.util.Log;

import cache.DrawingCacheReader;
import com.galmelor.pointer.lib.project.ProjectBase;
import drawing.feature.AbstractFeature;
import drawing.feature.AbstractFeature.FeatureType;
import drawing.feature.LinearFeature;
import drawing.feature.PointFeature;
import drawing.feature.PolygonFeature;
import geometry.BoundingBox;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;

public class TrackLayer {
    private final DrawingCacheReader reader;
    private final int trackIndex;

    public TrackLayer(ProjectBase base, String name, int trackIndex) throws Exception {

        File directory = new File(base.getPath(), "_track");

        // Only the folder's existence is checked here; the reader is then opened at _track/<name>.
        if (!directory.exists())
            throw new Exception("Creating track layer without data.");

        File geometryFile = new File(directory, name);

        // Logs the resolved path, using the track name as the tag.
        Log.d(name, geometryFile.getAbsolutePath());
        reader = new DrawingCacheReader(geometryFile.getAbsolutePath());

        this.trackIndex = trackIndex;
    }

    public AbstractFeature readFeature(int slot) {
        synchronized (reader) {
            ByteBuffer buffer = reader.getFeatureBuffer(slot);
            if (buffer == null)
                return null;
            // Polygon, linear and point types map to their own feature classes; any other type, or
            // no buffer for the slot, gives null.
            if (FeatureType.POLYGON.equals(getGeometryType()))
                return new PolygonFeature(buffer, slot);
            else if (FeatureType.LINEAR.equals(getGeometryType()))
                return new LinearFeature(buffer, slot);
            else if (FeatureType.POINT.equals(getGeometryType()))
                return new PointFeature(buffer, slot);
            return null;
        }
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public FeatureType getGeometryType() {
        return reader.getType();
    }

    /**
     * Returns null when the reader rejects the bounds with IllegalArgumentException.
     */
    public List<IntBuffer> queryBuffers(BoundingBox bounds) {
        synchronized (reader) {
            try {
                return reader.getFeatures(bounds);
            } catch (IllegalArgumentException ignored) {

                return null;
            }
        }
    }

    /**
     * An IOException while closing is ignored.
     */
    public void close() {
        try {
            synchronized (reader) {
                reader.close();
            }
        } catch (IOException ignore) {
        }
    }
}
