/*
 * Reader for point attribute records that adds no field accessors beyond the base setup.
 */
package app.layer.cache.attribute.point;

import app.layer.cache.attribute.AttributeCacheReader;

import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;

public class PointAttributeReader extends AttributeCacheReader {

    public PointAttributeReader(@NotNull ByteBuffer data) {
        super(data);
    }

}
