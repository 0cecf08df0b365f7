/*
 * Describes result fields by index: name, title, value type, and a description mode with its
 * linked table and key. The nested enums list the allowed modes and value types.
 */
package app.resource;

public interface ResultMetadata {
    int getFieldCount();

    String getFieldName(int index);

    String getFieldTitle(int index);

    ValueType getValueType(int index);

    DescriptionMode getDescriptionMode(int index);

    String getDescriptionTable(int index);

    String getDescriptionKey(int index);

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
