/*
 * Maps column type names to five kinds, each with a small int code, and turns a kind back into its
 * canonical upper-case name.
 */
package app.resource;

public enum ColumnType {
    NULL(0),
    INTEGER(1),
    REAL(2),
    TEXT(3),
    BLOB(4);

    public final int code;

    ColumnType(int code) {
        this.code = code;
    }

    /**
     * Matches the exact names without regard to case, then treats any name starting with VARCHAR
     * as TEXT and DOUBLE as REAL; for example, "varchar(32)" gives TEXT. A null name gives NULL,
     * but an unrecognised name such as "DATE" returns Java null, so callers must check for it.
     */
    public static ColumnType fromName(String typeName) {
        if (typeName == null) {
            return NULL;
        } else if (typeName.equalsIgnoreCase("REAL")) {
            return REAL;
        } else if (typeName.equalsIgnoreCase("INTEGER")) {
            return INTEGER;
        } else if (typeName.equalsIgnoreCase("TEXT")) {
            return TEXT;
        } else if (typeName.equalsIgnoreCase("BLOB")) {
            return BLOB;
        } else if (typeName.toUpperCase().startsWith("VARCHAR")) {
            return TEXT;
        } else {
            return typeName.equalsIgnoreCase("DOUBLE") ? REAL : null;
        }
    }

    /**
     * Returns each kind's own name; a null argument throws NullPointerException from the enum
     * switch.
     */
    public static String describe(ColumnType type) {
        switch (type) {
            case NULL:
                return "NULL";
            case REAL:
                return "REAL";
            case INTEGER:
                return "INTEGER";
            case TEXT:
                return "TEXT";
            case BLOB:
                return "BLOB";
            default:
                return "Unknown";
        }
    }
}
