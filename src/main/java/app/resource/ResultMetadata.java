package app.resource;

/**
 * Metadata for a result, with each column addressed by an int index.
 */
public interface ResultMetadata {
    int getColumnCount();

    String getColumnName(int index);

    ValueType getValueType(int index);

    String getColumnTypeName(int pos);

    DescriptionMode getDescriptionMode(int index);

    String getTableName(int pos);

    String getCatalogName(int pos);

    enum DescriptionMode {
        NONE,
        DESCRIPTIONS
    }

    enum ValueType {
        STRING,
        INTEGER,
        LONG,
        DOUBLE,
        DATE,
        TIME,
        BOOLEAN
    }
}
