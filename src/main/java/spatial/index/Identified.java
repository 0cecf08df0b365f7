/*
 * Contract for objects that expose an integer identifier through getId.
 */
package spatial.index;

public interface Identified {
    int getId();
}
