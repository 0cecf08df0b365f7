/*
 * A layer backed by cache files on disk, all at the path directory plus name, e.g.
 * "/data/p/roads/roads". The constructor opens the drawing-cache reader and then the attribute
 * index; open failures are only printed, leaving the field null. Because this runs inside the
 * superclass constructor, an overriding reload would run before subclass fields are initialized.
 */
package app.layer.cache;

import cache.AttributeCache;
import cache.DrawingCacheReader;
import cache.QueryCache;

import app.schema.TableSchema;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;
import java.io.IOException;

public abstract class StoredLayer extends BaseLayer implements Closeable {

    protected DrawingCacheReader file;

    protected AttributeCache index;

    protected StoredLayer(int layerType, @NotNull TableSchema project, @NotNull String name) {
        super(layerType, project, name);

        // open file in directory, based on layer name
        open();
    }

    private void open() {
        try {
            file = new DrawingCacheReader(getDirectory() + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reload();
    }

    /**
     * Opens a fresh query cache for count features on each call and returns null on any failure,
     * so callers must check the result.
     */
    @Nullable
    public QueryCache getFeatures(int count) {
        try {
            return QueryCache.open(getDirectory() + name, count);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Re-opens attribute index
     */
    public void reload() {
        if (index != null) {
            try {
                index.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            index = null;
        }
        if (AttributeCache.exists(getDirectory() + name)) {
            try {
                // open index file
                index = AttributeCache.open(getDirectory() + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else  {
            index = null;
        }
    }
}
