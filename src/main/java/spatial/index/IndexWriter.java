/*
 * Contract for collecting spatial items and then serializing an index into a file channel.
 */
package spatial.index;

import java.nio.channels.FileChannel;
import java.util.Collection;

public interface IndexWriter {
    void add(SpatialItem item);
    void write(FileChannel channel);
    void addAll(Collection<SpatialItem> objects);
}
