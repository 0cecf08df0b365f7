/*
 * Enumerates index kinds with numeric codes; fromCode maps codes 1 and 2 back to their kinds and
 * any other code to NONE.
 */
package spatial.index;

public enum TreeType {
    NONE(0), RTREE(1), QTREE(2);

    public static TreeType fromCode(int i) {
        switch (i) {
            case 1:
                return RTREE;
            case 2:
                return QTREE;
            default:
                return NONE;
        }
    }

    public final int code;

    TreeType(int i) {
        this.code = i;
    }
}
