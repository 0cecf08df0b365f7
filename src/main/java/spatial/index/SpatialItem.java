package spatial.index;

/**
 * general interface for indexable objects
 */
public interface SpatialItem extends HasBounds, Identified {
}
