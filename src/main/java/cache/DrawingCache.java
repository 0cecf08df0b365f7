/*
 * Builds an on-disk feature cache as three files that share one base path: an index (".ci"), a
 * data file (".cd") and a spatial tree file (".ct"), each opened with a little-endian header. The
 * constructor creates all three files and then reopens them read-write. writeCacheData stores each
 * feature's bytes, and createSpatialTree writes the tree after the tree header, reading feature
 * bounds back through mapFeatureData when no items are given. Point features sit in fixed 8-byte
 * data slots, while other types are appended to the data file and located through 20-byte index
 * slots holding fid, offset and length. DrawingCacheReader reads the same layout back.
 */
package cache;

import geometry.BoundingBox;
import geo.drawing.CoordinateSystem;
import drawing.feature.AbstractFeature;
import drawing.feature.LinearFeature;
import drawing.feature.PointFeature;
import drawing.feature.PolygonFeature;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.logging.Logger;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import spatial.index.IndexWriter;
import spatial.index.SpatialItem;
import spatial.index.TreeType;
import spatial.index.qtree.QTreeWriter;
import rtree.RTreeSplitStrategy;
import rtree.RTreeWriter;

public class DrawingCache {

    /**
     * The index, data and tree tags open the matching files, and DrawingCacheReader checks them
     * through compareMagic.
     */
    protected static final byte[] INDEX_MAGIC = new byte[] { 'X', 'M', 'C', 'I' };
    protected static final byte[] DATA_MAGIC  = new byte[] { 'X', 'M', 'C', 'D' };
    protected static final byte[] TREE_MAGIC  = new byte[] { 'X', 'M', 'C', 'T' };
    protected static final byte[] LINEAR_MAGIC = new byte[] { 'X', 'M', 'C', 'L' };
    protected static final byte[] QTREE_MAGIC = new byte[] { 'X', 'M', 'C', 'Q' };

    private static final Logger LOG = Logger.getLogger("DrawingCache");

    private final String path;
    private final int featureCount;
    private final AbstractFeature.FeatureType type;
    private final TreeType treeType;

    private FileChannel indexChannel;
    private RandomAccessFile indexFile;
    /**
     * Read-write mapping of the index slots only, starting after the 12-byte header, so the slot
     * for fid n starts at byte (n-1)*20.
     */
    private MappedByteBuffer indexBuffer;

    private FileChannel dataChannel;
    private RandomAccessFile dataFile;

    private FileChannel treeChannel;
    private RandomAccessFile treeFile;

    /**
     * Rejects a featureCount below 1. It creates or truncates the three files through
     * FileOutputStream and writes their headers, then reopens each with RandomAccessFile in
     * read-write mode for later writes.
     */
    @SneakyThrows
    public DrawingCache(final @NotNull String path, final @NotNull AbstractFeature.FeatureType type,
                        final int featureCount, final @NotNull TreeType tree)
    {
        this.path = path;
        if (featureCount < 1) {
            throw new IllegalArgumentException();
        }
        final File indexFile = new File(path + ".ci");
        this.featureCount = featureCount;
        this.type = type;
        this.treeType = tree;
        final FileOutputStream ios = new FileOutputStream(indexFile);
        try {
            indexChannel = ios.getChannel();
            writeIndexHeader();
            // Each non-point feature gets a 20-byte slot pre-filled with fid -1, offset 0 and
            // length 0, and writeCacheData treats -1 as an unwritten slot.
            if (type != AbstractFeature.FeatureType.POINT) {
                // All points now in cache data, nothing to do with index
                ByteBuffer buffer = ByteBuffer.allocateDirect(20);
                buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
                buffer.putInt(-1);      // index
                buffer.putLong(0L);     // offset
                buffer.putLong(0L);     // count
                for (int i=0 ; i<featureCount; i++) {
                    // Rewinding before each write sends the same 20 bytes again, so the file holds
                    // 12 + featureCount*20 bytes, for example 72 for three features.
                    buffer.position(0);
                    indexChannel.write(buffer);
                }
            }
            indexChannel.force(false);
        } finally {
            ios.close();
        }
        this.indexFile = new RandomAccessFile(indexFile, "rw");
        indexChannel = this.indexFile.getChannel();
        // The mapping skips the 12-byte header. For points the file holds only the header, and a
        // read-write map past the end grows the file to cover the requested region.
        indexBuffer = indexChannel.map(FileChannel.MapMode.READ_WRITE, 12, featureCount*20);
        indexBuffer.order(ByteOrder.LITTLE_ENDIAN).position(0);

        final File dataFile = new File(this.path + ".cd");
        final FileOutputStream dos = new FileOutputStream(dataFile);
        try {
            dataChannel = dos.getChannel();
            writeDataHeader();
        } finally {
            dos.close();
        }
        this.dataFile = new RandomAccessFile(dataFile, "rw");
        this.dataChannel = this.dataFile.getChannel();

        final File treeFile = new File(this.path + ".ct");
        final FileOutputStream tos = new FileOutputStream(treeFile);
        try {
            treeChannel = tos.getChannel();
            writeTreeHeader();
        } finally {
            tos.close();
        }
        this.treeFile = new RandomAccessFile(treeFile, "rw");
        this.treeChannel = this.treeFile.getChannel();
    }

    /**
     * Returns true only for arrays of equal length that hold equal bytes at every index.
     */
    public static boolean compareMagic(@NotNull byte[] magic, @NotNull byte[] value) {
        if (magic.length != value.length) {
            return false;
        }
        for (int i=0; i<magic.length; i++) {
            if (magic[i] != value[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps one feature's stored bytes read-only. Returns null when fid is outside 1..featureCount,
     * when a point slot lies past the end of the data file, or when the index slot does not carry
     * this fid (it is still -1 if never written).
     */
    private ByteBuffer mapFeatureData(final int fid) throws IOException {
        if (fid < 1 || fid > featureCount) {
            return null;
        }
        if (type == AbstractFeature.FeatureType.POINT) {
            // Points start after the 8-byte data header in 8-byte slots, so fid 3 maps bytes 24 to
            // 31.
            final long offset = (fid-1)*8L+8;
            if (offset+8 > dataChannel.size()) {
                return null;
            }
            return dataChannel.map(FileChannel.MapMode.READ_ONLY, offset, 8);
        }
        // The slot holds fid at +0, offset at +4 and length at +12, so fid 2 reads offsets 20, 24
        // and 32 of the mapping.
        final int index = (fid-1)*20;
        if (indexBuffer.getInt(index) != fid) {
            return null;
        }
        return dataChannel.map(FileChannel.MapMode.READ_ONLY, indexBuffer.getLong(index+4),
                indexBuffer.getLong(index+12));
    }

    /**
     * Writes the 8-byte data header, magic then version 1, at position 0, and forces it to disk
     * even if the write fails.
     */
    @SneakyThrows
    private void writeDataHeader() {
        if (dataChannel == null) {
            throw new Exception("Invalid cache data channel.");
        }
        dataChannel.position(0);
        ByteBuffer buffer = ByteBuffer.allocateDirect(8);
        try {
            buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
            buffer.put(DATA_MAGIC);
            buffer.putInt(1); // version
            buffer.position(0);
            dataChannel.write(buffer);
        } finally {
            dataChannel.force(false);
        }
    }

    /**
     * Writes magic, featureCount and the feature type code as the 12-byte index header, from which
     * the reader takes its count and type.
     */
    @SneakyThrows
    private void writeIndexHeader() {
        if (indexChannel == null) {
            throw new Exception("Invalid cache index channel.");
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(12);
        try {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(0);
            buffer.put(INDEX_MAGIC);
            buffer.putInt(featureCount);
            buffer.putInt(type.code);
            indexChannel.position(0);
            indexChannel.write(buffer.position(0));
        } finally {
            indexChannel.force(false);
        }
    }

    /**
     * Writes magic, version 1 and the tree type code; the tree contents are always written after
     * these 12 bytes.
     */
    @SneakyThrows
    private void writeTreeHeader() {
        if (treeChannel == null) {
            throw new IllegalStateException("Invalid cache tree channel.");
        }
        treeChannel.position(0);
        ByteBuffer buffer = ByteBuffer.allocateDirect(12);
        try {
            buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
            buffer.put(TREE_MAGIC);
            buffer.putInt(1);  // Version
            buffer.putInt(treeType.code);
            buffer.position(0);
            treeChannel.write(buffer);
        } finally {
            treeChannel.force(false);
        }
    }

    /**
     * Forces index contents, without file metadata, to storage; it does nothing when the channel
     * is null.
     */
    @SneakyThrows
    public void flushIndex() {
        if (indexChannel != null) {
            indexChannel.force(false);
        }
    }

    /**
     * Closes tree, data and index in that order and drops the index mapping reference. An
     * IOException stops the remaining closes and is only printed.
     */
    public void close() {
        try {
            if (treeChannel.isOpen()) {
                treeChannel.close();
            }
            treeFile.close();
            if (dataChannel.isOpen()) {
                dataChannel.close();
            }
            dataFile.close();
            indexBuffer = null;
            if (indexChannel.isOpen()) {
                indexChannel.close();
            }
            indexFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SneakyThrows
    public void flushData() {
        if (dataChannel != null) {
            dataChannel.force(false);
        }
    }

    /**
     * Writes the spatial tree after the 12-byte tree header. QTREE and RTREE build a tree unless
     * the feature type is UNKNOWN, in which case only the bounding box is stored. Any other tree
     * type stores the box and returns at once.
     */
    @SneakyThrows
    public void createSpatialTree(final @NotNull BoundingBox box, final List<SpatialItem> items) {
        IndexWriter writer = null;

        switch (treeType) {
            case QTREE:
                if (AbstractFeature.FeatureType.UNKNOWN != type) {
                    writer = new QTreeWriter(featureCount, box);
                }
                break;
            case RTREE:
                if (AbstractFeature.FeatureType.UNKNOWN != type) {
                    // R-tree node capacity is featureCount/100 but no less than 4, with half of it
                    // as the minimum: 250 features give 4 and 2, and 1000 features give 10 and 5.
                    int maxObjects = (featureCount/100);
                    if (maxObjects < 4) {
                        maxObjects = 4;
                    }
                    writer = new RTreeWriter(new RTreeSplitStrategy(), maxObjects/2, maxObjects);
                }
                break;
            default:
                treeChannel.position(12);
                treeChannel.write(box.toByteBuffer());
                return;
        }

        // Supplied items are indexed as they are, without reading cache data, and this path
        // returns before the final force.
        if (writer != null && items != null) {
            writer.addAll(items);
            treeChannel.position(12);
            writer.write(treeChannel);
            return;
        } else if (writer != null) {
            // Without items, bounds are rebuilt from each stored feature, so writeCacheData must
            // have run first. Features whose data maps to null are logged and left out of the
            // tree.
            for (int fid=1; fid <= featureCount; fid++) {
                switch (type) {
                    case POINT:
                        ByteBuffer bpoint = mapFeatureData(fid);
                        if (bpoint == null) {
                            LOG.warning("Got null data buffer for " + fid);
                            break;
                        }
                        PointFeature feature = new PointFeature(bpoint,fid);
                        int id = feature.getId();
                        final BoundingBox pbox = new BoundingBox(feature.getBounds());
                        writer.add(new CacheItemOne(this, id, pbox));
                        break;
                    case LINEAR:
                        ByteBuffer blinear = mapFeatureData(fid);
                        if (blinear == null) {
                            LOG.warning("Got null data buffer for " + fid);
                            break;
                        }
                        LinearFeature line = new LinearFeature(blinear, fid);
                        id = line.getId();
                        final BoundingBox lbox = new BoundingBox(line.getBounds());
                        writer.add(new CacheItemTwo(this, id, lbox));
                        break;
                    case POLYGON:
                        ByteBuffer bpolygon = mapFeatureData(fid);
                        if (bpolygon == null) {
                            LOG.warning("Got null data buffer for " + fid);
                            break;
                        }
                        PolygonFeature polygon = new PolygonFeature(bpolygon, fid);
                        id = polygon.getId();
                        BoundingBox pgbox = null;
                        // A polygon whose bounds throw IndexOutOfBoundsException is left out of
                        // the tree without a log entry.
                        try {
                            pgbox = new BoundingBox(polygon.getBounds());
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                        if (pgbox == null) {
                            break;
                        }
                        writer.add(new CacheItemThree(this, id, pgbox));
                        break;
                }
            }
            treeChannel.position(12);
            writer.write(treeChannel);
        } else {
            treeChannel.position(12);
            treeChannel.write(box.toByteBuffer());
        }

        treeChannel.force(false);
    }

    /**
     * Stores one feature's bytes by letting the given CacheEntryWriter write to the data channel,
     * after checking that fid lies within 1..featureCount.
     */
    @SneakyThrows
    public void writeCacheData(final int fid, final @NotNull CacheEntryWriter writer, final double scale,
                               final double precision, final @NotNull CoordinateSystem mode)
    {
        if (fid < 1 || fid > featureCount) {
            throw new IndexOutOfBoundsException(Integer.toString(fid) + " is out of cache bounds.");
        }
        if (type == AbstractFeature.FeatureType.POINT) {
            // Points overwrite their fixed slot, so writing a point again is not rejected; fid 1,
            // for example, writes at byte 8.
            dataChannel.position((fid-1)*8+8);
            writer.write(dataChannel, scale, precision, mode);
        } else {
            int index = (fid-1)*20;
            // Non-point slots accept only one write, and any value other than -1 means the feature
            // was already cached.
            if (indexBuffer.getInt(index) != -1) {
                throw new FeatureAlreadyCachedException(fid);
            }
            // Data is appended at the current end of the file and the length is taken as the
            // file's growth, so the writer must add its bytes there. With a file size of 8 and 40
            // bytes written, the slot records offset 8 and length 40.
            long position = dataChannel.size();
            dataChannel.position(position);
            writer.write(dataChannel, scale, precision, mode);
            long length = dataChannel.size() - position;
            indexBuffer.putInt(index, fid);
            indexBuffer.putLong(index+4, position);
            indexBuffer.putLong(index+12, length);
        }
    }
}
