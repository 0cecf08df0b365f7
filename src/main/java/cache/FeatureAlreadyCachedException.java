/*
 * Raised when a non-point feature is cached twice; message shows fid in hex.
 */
package cache;

public class FeatureAlreadyCachedException extends Exception {
    public FeatureAlreadyCachedException(int fid) {
        super("Data for feature id " + Integer.toHexString(fid) + " already cached.");
    }
}
