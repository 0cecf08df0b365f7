/*
 * Contract for objects that write their attribute data into an open file channel.
 */
package app.layer.cache.attribute;

import java.io.IOException;
import java.nio.channels.FileChannel;

public interface AttributeWriter {

    void writeTo(FileChannel channel) throws IOException;
}
