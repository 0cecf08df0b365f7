/*
 * Polygon layer: its style is POLYGON, which also makes BaseLayer load the label reader during
 * construction. Features are PolygonFeature objects, and attributes come through
 * PolygonAttributeReader only for CONTOUR attribute files.
 */
package com.galmelor.pointer.lib.layers;

import app.layer.cache.attribute.AttributeCacheReader;
import app.layer.cache.attribute.polygon.PolygonAttributeReader;
import app.schema.TableSchema;
import cache.AttributeCache;
import cache.AttributeCache.AttributeType;
import com.galmelor.pointer.lib.project.DigestBlocks;
import drawing.feature.AbstractFeature;
import drawing.feature.AbstractFeature.FeatureType;
import drawing.feature.PolygonFeature;

import java.nio.ByteBuffer;

public class PolygonLayer extends BaseLayer {

    public PolygonLayer(int id, TableSchema base, String name, DigestBlocks labelsCache) {
        super(id, base, name, labelsCache);
    }


    @Override
    public AttributeCacheReader readAttributes(int oid) {
        AttributeCacheReader attributeCacheReader = null;

        AttributeCache styleIndex = this.styleIndex;
        // Any other type, or no file, yields null; read errors are printed and also yield null.
        if (styleIndex != null && styleIndex.getType() == AttributeType.CONTOUR)
            try {
                attributeCacheReader = new PolygonAttributeReader(
                        styleIndex.getData(oid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return attributeCacheReader;
    }

    @Override
    public AbstractFeature createFeature(int gid) {
        final ByteBuffer d = index2.getFeatureBuffer(gid);
        // A null buffer for gid yields a null feature rather than a feature built over no data.
        return d == null ? null : new PolygonFeature(d, gid);
    }

    @Override
    public FeatureType getStyle() {
        return FeatureType.POLYGON;
    }
}
