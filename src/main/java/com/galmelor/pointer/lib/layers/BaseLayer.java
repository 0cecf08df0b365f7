/*
 * Base class for stored map layers that read geometry, attribute styles and label tiles from cache
 * files at the project path plus /<name>/<name>. The constructor runs init, which opens the
 * drawing reader and tries the attribute file. For polygon layers whose column is present, init
 * also loads the label reader. Subclasses supply the geometry style and build features and
 * attribute readers from index2 and styleIndex. Spatial search and bounds go to index2, label
 * sprites come from tileReader, isCacheValid checks the cache files against the project digests,
 * and close releases each reader that was opened.
 */
package com.galmelor.pointer.lib.layers;

import app.layer.cache.LayerInfo;
import app.layer.cache.StoredLayer;
import app.layer.cache.attribute.AttributeCacheReader;
import app.query.PresenceState;
import app.schema.TableSchema;
import cache.AttributeCache;
import cache.DrawingCacheReader;
import cache.LabelsCache;
import cache.QueryCache;
import com.galmelor.pointer.lib.cache.attribute.TextLabelFile;
import com.galmelor.pointer.lib.cache.sprite.SpriteReader;
import com.galmelor.pointer.lib.project.DigestBlocks;
import com.galmelor.pointer.lib.util.DataUtils;
import drawing.feature.AbstractFeature;
import drawing.feature.AbstractFeature.FeatureType;
import geometry.BoundingBox;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class BaseLayer extends StoredLayer {
    /**
     * Drawing color as four floats, defaulting to a translucent green; setColor stores the passed
     * array itself rather than a copy.
     */
    protected float[] color = {0.0f, 0.7f, 0.0f, 0.7f};
    protected int level = 0;
    protected QueryCache dataReader;
    protected DrawingCacheReader index2;
    protected LabelsCache tileReader;
    protected TextLabelFile styleIndex;
    protected LayerInfo.LayerType renderMode;
    /**
     * Expected cache digests; when this is null, or its second block is null, isCacheValid accepts
     * the cache without hashing anything.
     */
    protected final DigestBlocks project2;

    protected BaseLayer(int id, TableSchema base, String name, DigestBlocks labelsCache) {
        super(id, base, name);
        this.project2 = labelsCache;

        init();
    }

    private void init() {
        // Common path prefix for this layer's cache files; each reader adds its own extension, as
        // isCacheValid does with .cd, .ci, .ct and .ca.
        String path = project.getPath() + File.separator + name + File.separator + name;
        index2 = new DrawingCacheReader(path);
        // A missing or unreadable attribute file leaves styleIndex null, so open reports UNKNOWN
        // and the subclasses' readAttributes return null.
        try {
            styleIndex = TextLabelFile.open(path);
        } catch (Exception e) {
            styleIndex = null;
        }

        // If the layer's column is not PRESENT, loadTileReader throws IllegalStateException; it is
        // swallowed here and tileReader stays null.
        try {
            // getStyle is the subclass override called from this constructor, so it must
            // not depend on subclass fields. Only polygon layers load labels here.
            if (FeatureType.POLYGON == getStyle() && isReady())
                loadTileReader();
        } catch (IllegalStateException ise) {

        }

    }

    public void setColor(float[] color2) {
        this.color = color2;
    }

    @Override
    public void close() {
        // Each reader is closed only if it was opened. A failure closing one does not skip the
        // others.
        try {
            if (index2 != null)
                index2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != dataReader)
                dataReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (tileReader != null) {
                tileReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (styleIndex != null)
                styleIndex.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Decodes the label sprite for oid from tileReader. It returns null when there is no reader,
     * or when reading or decoding throws, including OutOfMemoryError.
     */
    public SpriteReader readRecord(int oid) {
        if (null == tileReader) return null;
        SpriteReader result = null;
        try {
            ByteBuffer b = tileReader.getLabelBuffer(oid);

            result = new SpriteReader(b);

        } catch (Exception | OutOfMemoryError e) {
            result = null;
        }

        return result;
    }

    /**
     * @param tileNumber tile to open, must be positive
     * @return the opened tile reader, or <code>null</code> if opening failed
     */
    public LabelsCache openTile(int tileNumber) {
        if (tileNumber <= 0)
            throw new IllegalArgumentException();

        try {
            // tileReader is cleared before the old reader closes. If closing it or opening the new
            // tile throws, the field stays null instead of pointing at a closed reader, and null
            // is returned.
            LabelsCache current = tileReader;
            tileReader = null;
            if (current != null)
                current.close();
            tileReader = new LabelsCache(project.getPath() + File.separator + name + File.separator + name, tileNumber);
            return tileReader;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports the attribute file's type, or UNKNOWN when that file failed to open.
     */
    public AttributeCache.AttributeType open() {
        return styleIndex == null ? AttributeCache.AttributeType.UNKNOWN : styleIndex.getType();
    }

    abstract public AttributeCacheReader readAttributes(int oid);

    abstract public AbstractFeature createFeature(int gid);

    public float[] getColor() {
        return color;
    }

    /**
     * True only when the inherited project has a column for this layer's type and that column is
     * PRESENT; any exception is printed and counts as not ready.
     */
    public boolean isReady() {
        try {
            return project.isColumnKey(type) && PresenceState.PRESENT == project.getColumn(type);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    public int getCount() {
        // -1 signals that there is no drawing reader.
        return index2 == null ? -1 : index2.getFeatureCount();
    }

    /**
     * Collects tile numbers from the .cq files in the layer directory, taking the last digit run
     * before .cq: roads12.cq gives 12 and a1b23.cq gives 23. Names whose digits overflow int are
     * skipped. Returns null when the directory can't be listed, holds no .cq files, or no name
     * yields a number. The order follows listFiles.
     */
    public int[] getTileIds() {
        File cfiles[] = new File(getDirectory()).listFiles(new CqFileFilter(this));

        if (cfiles == null || cfiles.length < 1)
            return null;
        List<Integer> tiles = new ArrayList<Integer>(cfiles.length);
        Pattern p = Pattern.compile(".*?(\\d+)\\.cq$", Pattern.MULTILINE);
        for (File f : cfiles) {
            Matcher m = p.matcher(f.getName());
            if (m.find() && m.groupCount() == 1) {
                try {
                    tiles.add(Integer.parseInt(m.group(1)));
                } catch (NumberFormatException ignore) {
                }
            }
        }
        if (tiles.size() < 1)
            return null;

        int[] ids = new int[tiles.size()];
        for (int i = 0; i < tiles.size(); i++)
            ids[i] = tiles.get(i);
        return ids;
    }

    public LayerInfo.LayerType getRenderMode() {
        return renderMode;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Compares the digests of the cache files with the ones expected by the project.
     */
    public boolean isCacheValid() {
        // With no project digests there is nothing to compare, so the cache counts as valid.
        if (project2 == null || project2.getSecondBlock() == null) return true;

        // The .cd, .ci and .ct files are checked in that order against the second, third and
        // fourth blocks; an unreadable file (null hash) or a mismatch returns false at once.
        File geometryFile = new File(index2.getPath() + ".cd");
        byte[] hash = DataUtils.sha256(geometryFile);
        if (hash == null || !DataUtils.equalBytes(hash, project2.getSecondBlock()))
            return false;

        geometryFile = new File(index2.getPath() + ".ci");
        hash = DataUtils.sha256(geometryFile);
        if (hash == null || !DataUtils.equalBytes(hash, project2.getThirdBlock()))
            return false;

        geometryFile = new File(index2.getPath() + ".ct");
        hash = DataUtils.sha256(geometryFile);
        if (hash == null || !DataUtils.equalBytes(hash, project2.getFourthBlock()))
            return false;

        // The .ca attribute file is compared only when a first block exists and the attribute file
        // opened.
        if (project2.getFirstBlock() == null || styleIndex == null) return true;

        geometryFile = new File(project.getPath() + File.separator + name + File.separator + name + ".ca");
        hash = DataUtils.sha256(geometryFile);
        if (hash == null || !DataUtils.equalBytes(hash, project2.getFirstBlock()))
            return false;
        return true;
    }

    public void loadTileReader() {
        // Throws IllegalStateException unless the layer's column is PRESENT; an open failure is
        // printed and leaves tileReader null.
        if (PresenceState.PRESENT != project.getColumn(type))
            throw new IllegalStateException();

        try {
            tileReader = LabelsCache.open(getDirectory() + name);
        } catch (Exception e) {
            e.printStackTrace();
            tileReader = null;
        }
    }

    @Override
    public List<IntBuffer> search(BoundingBox frame) {

        // Returns the raw index buffers of the features that index2 finds inside the frame.
        return index2.getFeatures(frame);
    }

    @Override
    public BoundingBox getBounds() {
        return index2.getBounds();
    }

    public void setRenderMode(LayerInfo.LayerType render) {
        renderMode = render;
    }
}
