package app.schema2;

/** Field schema of format (file type).
 * <p> Format versions are considered separate format.
 */
@SuppressWarnings("EnumClass")
public interface FieldSchema {
    /** The data type of a schema field. */
    enum DataType {
        CHARACTER,

        NUMERIC,

        INTEGER,

        LONG,

        DATE,

        BOOLEAN,

        TIME
    }

    /** The kind of key field. */
    @SuppressWarnings("JavaDoc")
    enum KeyKind {
        /**
         * Plain data field, neither primary key nor reference. Asking it for a referenced table is
         * an IllegalArgumentException per getRefTable.
         */
        NOT_KEY(0),

        /** Field is primary key of table. */

        KEY(1),

        /** Field is reference field. Catalog table is built-in. */
        REF_BUILT_IN(2),

        /** Field is reference field. Catalog table is a format table. */
        REF_TABLE_FIELD(3);

        /** Numeric code of the key kind. */
        public final int code;

        /**
         * The code is given explicitly, so reordering the constants changes ordinal() but not
         * code. Each code now equals its position, 0 to 3.
         */
        KeyKind(int i) {
            code = i;
        }
    }

    /** The number of fields in this schema.
     *
     * @return The number of fields.
     */
    int getFieldCount();

    /** The name of column in the format table or view.
     *
     * @param columnInd 0-based index of schema field.
     * @return The name of the field.
     */
    String getFieldName(int columnInd);

    /**
     * The semantic data type of the format field.
     * @param columnInd 0-based index of schema field.
     * @return The data type of the field.
     * @throws IndexOutOfBoundsException if a field with the given index does not exist.
     * @see DataType
     */
    DataType getFieldType(int columnInd);

    /** Title of schema field for UI display.
     * Suitable for UI display, such as Title, column header, etc.
     * @param columnInd 0-based index of schema field.
     * @return The localized title string.
     */
    String getFieldTitle(int columnInd);

    /**
     * Is this field index a key field, and what kind of key field.
     * @param columnInd 0-based index of schema field.
     * @return The key kind of the field.
     */
    KeyKind getKeyKind(int columnInd);

    /** Get the referenced column if the field is reference.
     * @param columnInd index of the field in format schema
     * @return The name of the referenced column.
     */
    String getRefColumn(int columnInd);

    /** Get the referenced table if the field is reference.
     * @param columnInd index of the field in format schema
     * @return The name of the referenced table.
     * @throws IllegalArgumentException if argument is not a reference field.
     */
    String getRefTable(int columnInd);

    /** Whether the field is hidden. */
    boolean isHidden(int columnInd);
}
