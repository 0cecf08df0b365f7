/*
 * Each method tests for column 16 first and otherwise forwards the index to
 * ZemFormat2Schema.zemimotiSchema. As a result, the answers for all other columns change whenever
 * that schema changes. No state is held.
 */
package app.schema2;

/**
 * Schema of the "zemimoti" table extended with the KADKARTA flag column at index 16.
 */
final class CadastralMapColumns implements FieldSchema {
    CadastralMapColumns() {
    }

    @Override
    public String getFieldName(int column) {
        if (16 == column) {
            return "KADKARTA";
        }
        return ZemFormat2Schema.zemimotiSchema.getFieldName(column);
    }

    @Override
    public FieldSchema.DataType getFieldType(int column) {
        if (16 == column) {
            return FieldSchema.DataType.CHARACTER;
        }
        return ZemFormat2Schema.zemimotiSchema.getFieldType(column);
    }

    @Override
    public String getFieldTitle(int column) {
        if (16 == column) {
            return "флаг за попадане в кадастрална карта '1'-да";
        }
        return ZemFormat2Schema.zemimotiSchema.getFieldTitle(column);
    }

    @Override
    public FieldSchema.KeyKind getKeyKind(int column) {
        if (16 == column) {
            return FieldSchema.KeyKind.NOT_KEY;
        }
        return ZemFormat2Schema.zemimotiSchema.getKeyKind(column);
    }

    @Override
    public boolean isHidden(int column) {
        // The extra column is always hidden; for any other column the delegate decides.
        return (16 == column) || ZemFormat2Schema.zemimotiSchema.isHidden(column);
    }

    @Override
    public String getRefColumn(int column) {
        if (16 == column) {
            // Column 16 is not a key, so like other non-reference columns it has no referenced
            // column to report.
            throw new IllegalArgumentException();
        }
        return ZemFormat2Schema.zemimotiSchema.getRefColumn(column);
    }

    @Override
    public String getRefTable(int column) {
        if (16 == column) {
            throw new IllegalArgumentException();
        }
        return ZemFormat2Schema.zemimotiSchema.getRefTable(column);
    }

    @Override
    public int getFieldCount() {
        // Fixed at 17. An index above 16 is still forwarded by the other methods, so its bounds
        // error comes from the delegate.
        return 17;
    }
}
