/*
 * Checked exception whose message names an invalid cache entry by decimal fid.
 */
package cache;

public class InvalidCacheEntryException extends Exception {
    public InvalidCacheEntryException(int fid) {
        super(String.format("Invalid cache entry for %d.", fid));
    }
}
