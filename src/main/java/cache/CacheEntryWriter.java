/*
 * Callback that writes one feature's cache bytes into the data channel at its current position.
 */
package cache;

import geo.drawing.CoordinateSystem;
import java.io.IOException;
import java.nio.channels.FileChannel;

public interface CacheEntryWriter {
    void write(FileChannel channel, double scale, double precision, CoordinateSystem mode) throws IOException;
}
