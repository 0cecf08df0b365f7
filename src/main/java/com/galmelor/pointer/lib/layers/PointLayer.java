/*
 * Point layer: its style is POINT, features are PointFeature objects built from index2's buffer,
 * and attributes are read with a reader chosen by the attribute file's type.
 */
package com.galmelor.pointer.lib.layers;

import app.layer.cache.attribute.AttributeCacheReader;
import app.layer.cache.attribute.point.PointAttributeReader;
import app.layer.cache.attribute.symbol.SymbolAttributeReader;
import app.schema.TableSchema;
import cache.AttributeCache;
import cache.InvalidCacheEntryException;
import com.galmelor.pointer.lib.cache.bitmap.PixelBlock;
import com.galmelor.pointer.lib.project.DigestBlocks;
import drawing.feature.AbstractFeature;
import drawing.feature.AbstractFeature.FeatureType;
import drawing.feature.PointFeature;

public class PointLayer extends BaseLayer {
    public PointLayer(int id, TableSchema base, String name, DigestBlocks labelsCache) {
        super(id, base, name, labelsCache);
    }

    @Override
    public AttributeCacheReader readAttributes(int oid) {
        AttributeCacheReader attributeCacheReader = null;
        AttributeCache styleIndex = this.styleIndex;
        // Without an attribute file the layer has no attributes.
        if (styleIndex == null)
            return null;
        // getData throws InvalidCacheEntryException unchecked (sneaky), so Exception is caught.
        try {
            // SYMBOL, TEXTLABEL and POINT each get their own reader, and any other type leaves the
            // result null; any exception while reading also gives null, silently.
            switch (styleIndex.getType()) {
                case SYMBOL:
                    attributeCacheReader = new SymbolAttributeReader(
                            styleIndex.getData(oid));
                    break;
                case TEXTLABEL:
                    attributeCacheReader = new PixelBlock(styleIndex.getData(oid));
                    break;
                case POINT:
                    attributeCacheReader = new PointAttributeReader(
                            styleIndex.getData(oid));
            }
        } catch (Exception e) {
            // ignore
            attributeCacheReader = null;
        }
        return attributeCacheReader;
    }

    @Override
    public AbstractFeature createFeature(int gid) {
        // The buffer from index2 is passed on as is.
        return new PointFeature(index2.getFeatureBuffer(gid), gid);
    }


    @Override
    public FeatureType getStyle() {
        return FeatureType.POINT;
    }

}
