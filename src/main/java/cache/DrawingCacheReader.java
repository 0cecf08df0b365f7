/*
 * Opens a cache written by DrawingCache read-only, maps its data, index and tree files, and checks
 * each header before use. getFeatureBuffer turns a feature id into a slice of the data mapping,
 * and getFeatures queries the quadtree or R-tree stored in the tree file for candidate ids within
 * a box. Buffers handed out are little-endian views duplicated per call, so the shared mappings
 * keep their positions.
 */
package cache;

import geometry.BoundingBox;
import drawing.feature.AbstractFeature;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import spatial.index.HasBounds;
import spatial.index.SpatialIndex;
import spatial.index.TreeType;
import spatial.index.qtree.QTreeReader;
import rtree.RTreeReader;

/**
 * Drawing cache reader.
 * It provides bounds and scan methods returning feature buffers.
 */
public class DrawingCacheReader implements HasBounds {

    private final String                        path;

    private final RandomAccessFile              dataFile;
    private MappedByteBuffer                    dataBuffer;

    private final RandomAccessFile              indexFile;
    private MappedByteBuffer                    indexBuffer;

    private final int                           featureCount;
    private final AbstractFeature.FeatureType   type;

    private final RandomAccessFile              treeFile;
    private final TreeType                      treeType;
    private MappedByteBuffer                    treeBuffer;

    /**
     * Fails on the first header problem it finds: wrong magic in any file, or a data or tree
     * version above 1. On any failure it drops the mappings, closes every file already opened and
     * rethrows the exception.
     */
    @SneakyThrows
    public DrawingCacheReader(final @NotNull String path) {
        this.path = path;
        RandomAccessFile df = null;
        RandomAccessFile xf = null;
        RandomAccessFile tf = null;
        try {
            // Data file
            dataFile = df = new RandomAccessFile(this.path +".cd", "r");
            FileChannel ch = dataFile.getChannel();
            dataBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
            dataBuffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
            byte[] magic = new byte[4];
            dataBuffer.get(magic);
            if (!DrawingCache.compareMagic(DrawingCache.DATA_MAGIC, magic)) {
                throw new Exception("Invalid data file.");
            }
            int version = dataBuffer.getInt(4);
            if (version > 1) {
                throw new Exception("Unsupported format version.");
            }
            // Index file
            indexFile = xf = new RandomAccessFile(this.path +".ci", "r");
            ch = indexFile.getChannel();
            indexBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
            indexBuffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
            indexBuffer.get(magic);
            if (!DrawingCache.compareMagic(DrawingCache.INDEX_MAGIC, magic)) {
                throw new Exception("Invalid index file.");
            }
            // Feature count and type come from the index header, and every slot position and range
            // check depends on them.
            this.featureCount = indexBuffer.getInt(4);
            this.type = AbstractFeature.FeatureType.fromCode(indexBuffer.getInt(8));
            // Tree file
            treeFile = tf = new RandomAccessFile(this.path + ".ct", "r");
            ch = treeFile.getChannel();
            // The tree header is read through a heap buffer, and only the part after its 12 bytes
            // is mapped, matching where DrawingCache writes the tree.
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
            ch.position(0).read(buffer);
            ch.position(0);
            buffer.position(0);
            buffer.get(magic);
            if (!DrawingCache.compareMagic(DrawingCache.TREE_MAGIC, magic)) {
                throw new Exception("Invalid tree index file.");
            }
            if (buffer.getInt() > 1) {
                throw new Exception("Unsupported tree data version format.");
            }
            treeType = TreeType.fromCode(buffer.getInt());
            treeBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 12,ch.size()-12);
            treeBuffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
        } catch (Exception e) {
            dataBuffer = null;
            indexBuffer = null;
            treeBuffer = null;
            closeQuietly(df);
            closeQuietly(xf);
            closeQuietly(tf);
            throw e;
        }
    }

    /**
     * Closes a file if one is present and ignores an IOException, so cleanup goes on with the next
     * file.
     */
    private static void closeQuietly(final RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException ignored) {
            // nothing more can be done here
        }
    }

    /**
     * Returns a little-endian slice holding one feature's bytes, or null for a fid outside
     * 1..featureCount, a closed reader, or an index slot that does not carry this fid.
     */
    public ByteBuffer getFeatureBuffer(final int fid) {
        if (fid < 1 || fid > featureCount || dataBuffer == null || indexBuffer == null) {
            return null;
        }
        final long pos;
        final long len;
        if (type == AbstractFeature.FeatureType.POINT) {
            pos = (fid-1)*8+8;
            len = 8;
        } else {
            // Unlike the writer's mapping, this one includes the 12-byte header, hence the +12:
            // fid 1 reads its slot at byte 12 and fid 2 at byte 32.
            int off = (fid-1)*20+12;
            if (indexBuffer.getInt(off) != fid) {
                return null;
            }
            pos = indexBuffer.getLong(off+4);
            len = indexBuffer.getLong(off+12);
        }
        // Duplicating leaves the shared mapping's position and limit untouched, and the slice
        // needs its order set again because a new slice is big-endian.
        final ByteBuffer buffer = dataBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        buffer.limit((int)(pos+len)).position((int)pos);
        return buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Drops the mapping references before closing the three files, so getFeatureBuffer and
     * getFeatures return null afterwards.
     */
    public void close() throws IOException {
        indexBuffer = null;
        treeBuffer = null;
        dataBuffer = null;
        dataFile.close();
        indexFile.close();
        treeFile.close();
    }

    public AbstractFeature.FeatureType getType() {
        return type;
    }

    public @NotNull String getPath() {
        return path;
    }

    public int getFeatureCount() {
        return featureCount;
    }

    /**
     * Reads the bounds stored in the tree through a fresh reader on a duplicate of the tree
     * mapping; tree types other than QTREE and RTREE yield null.
     */
    @Override
    public @NotNull BoundingBox getBounds() {
        switch (treeType) {
            case QTREE:
                final ByteBuffer qtreeBuffer = treeBuffer.duplicate();
                qtreeBuffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
                final QTreeReader qReader = new QTreeReader(qtreeBuffer);
                return qReader.getBounds();
            case RTREE:
                final ByteBuffer rtreeBuffer = treeBuffer.duplicate();
                rtreeBuffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
                final RTreeReader rReader = new RTreeReader(rtreeBuffer);
                return rReader.getBounds();
            default:
                break;
        }
        return null;
    }

    /**
     * Returns null when the reader is closed, when the tree type has no reader, or when the box
     * misses the tree bounds.
     */
    public List<IntBuffer> getFeatures(final @NotNull BoundingBox box) {
        if (treeBuffer==null) {
            return null;
        }
        ByteBuffer buffer = treeBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);
        SpatialIndex reader = null;
        switch (treeType) {
            case QTREE:
                reader = new QTreeReader(buffer);
                break;
            case RTREE:
                reader = new RTreeReader(buffer);
                break;
            default:
                break;
        }
        if (reader == null) {
            return null;
        }
        BoundingBox rBounds = reader.getBounds();
        BoundingBox oBounds = box.intersect(rBounds, false);
        if (oBounds == null)
            return null;

        // When the query covers a large part of the tree, return all features
        if (oBounds.area() > (0.4*rBounds.area())) {
            // Above 40% of the tree area, a single buffer listing every fid from 1 to featureCount
            // replaces the search. With a tree area of 100, an overlap of 50 returns all features,
            // while an overlap of 30 goes to the tree.
            List<IntBuffer> l = new ArrayList<>(1);
            IntBuffer eBuffer = ByteBuffer.allocate(featureCount * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            for (int i=1; i<=featureCount; i++) {
                eBuffer.put(i-1, i);
            }
            l.add(eBuffer);
            return l;
        }
        // The tree is searched with the caller's box, not with the clipped overlap.
        return reader.search(box);
    }
}
