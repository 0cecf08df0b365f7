/*
 * Abstract base that identifies a layer by its project schema, name and integer type. Subclasses
 * supply the feature style and the bounds and spatial-index members.
 */
package app.layer.cache;

import spatial.index.HasBounds;
import spatial.index.SpatialIndex;

import app.schema.TableSchema;
import drawing.feature.AbstractFeature;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public abstract class BaseLayer implements HasBounds, SpatialIndex {

    protected final TableSchema project;
    protected final String name;
    protected final int type;

    protected BaseLayer(int layerType, @NotNull TableSchema project, @NotNull String name) {
        this.type = layerType;
        this.project = project;
        this.name = name;
    }

    /**
     * The result ends with a separator so callers append a file name directly, e.g. project path
     * "/data/p" and name "roads" give "/data/p/roads/" on Unix.
     */
    public String getDirectory() {
        return project.getPath() + File.separator + name + File.separator;
    }

    public int getType() {
        return type;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public TableSchema getProject() {
        return project;
    }

    public abstract AbstractFeature.FeatureType getStyle();

}
