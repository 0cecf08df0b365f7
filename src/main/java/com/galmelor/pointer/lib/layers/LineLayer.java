/*
 * Line layer: its style is LINEAR, features are LinearFeature objects built from index2's buffer
 * for the id, and attributes are read through LineAttributeReader only when the attribute file
 * holds LINE data.
 */
package com.galmelor.pointer.lib.layers;

import app.layer.cache.attribute.AttributeCacheReader;
import app.layer.cache.attribute.line.LineAttributeReader;
import app.schema.TableSchema;
import cache.AttributeCache;
import cache.AttributeCache.AttributeType;
import com.galmelor.pointer.lib.project.DigestBlocks;
import drawing.feature.AbstractFeature;
import drawing.feature.AbstractFeature.FeatureType;
import drawing.feature.LinearFeature;

public class LineLayer extends BaseLayer {
    public LineLayer(int id, TableSchema base, String name, DigestBlocks labelsCache) {
        super(id, base, name, labelsCache);
    }

    @Override
    public AttributeCacheReader readAttributes(int oid) {
        AttributeCacheReader attributeCacheReader = null;
        // A local copy makes the null check, the type check and the read all use the same reader,
        // even if the field changes in between.
        AttributeCache styleIndex = this.styleIndex;
        // Any other attribute type, or a missing file, gives null; read failures are printed and
        // also give null.
        if (styleIndex != null && styleIndex.getType() == AttributeType.LINE)
            try {
                attributeCacheReader = new LineAttributeReader(styleIndex.getData(oid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return attributeCacheReader;
    }

    @Override
    public AbstractFeature createFeature(int gid) {
        return new LinearFeature(index2.getFeatureBuffer(gid), gid);
    }


    @Override
    public FeatureType getStyle() {
        return FeatureType.LINEAR;
    }
}
