/*
 * Presents ZemFormat300.contractsSchema without one field. Every method forwards to that schema,
 * translating the index so that fields past the gap still read their own data. SchemaRegistry
 * serves this view for the DOGOVORI table.
 */
package app.schema2;

final class ShiftedSchema implements FieldSchema {
    // contracts field left out; the fields after it shift down by one
    final int removedIndex = 13;

    @Override
    public String getFieldName(final int zero_based_index) {
       // Indexes 0 to 12 pass through unchanged, and from 13 on one is added, so index 13 reads
       // underlying field 14 and field 13 itself is never reached.
       if ( removedIndex > zero_based_index )
            return ZemFormat300.contractsSchema.getFieldName(zero_based_index);
        return ZemFormat300.contractsSchema.getFieldName(zero_based_index + 1);
    }

    @Override
    public DataType getFieldType(final int zero_based_index) {
       if ( removedIndex > zero_based_index )
            return ZemFormat300.contractsSchema.getFieldType(zero_based_index);
        return ZemFormat300.contractsSchema.getFieldType(zero_based_index + 1);
    }

    @Override
    public String getFieldTitle(final int zero_based_index) {
        if ( removedIndex > zero_based_index )
            return ZemFormat300.contractsSchema.getFieldTitle(zero_based_index);
        return ZemFormat300.contractsSchema.getFieldTitle(zero_based_index + 1);
    }

    @Override
    public KeyKind getKeyKind(final int zero_based_index) {
        if ( removedIndex > zero_based_index )
            return ZemFormat300.contractsSchema.getKeyKind(zero_based_index);
        return ZemFormat300.contractsSchema.getKeyKind(zero_based_index + 1);
    }

    @Override
    public String getRefColumn(final int zero_based_index) {
        if ( removedIndex > zero_based_index )
            return ZemFormat300.contractsSchema.getRefColumn(zero_based_index);
        return ZemFormat300.contractsSchema.getRefColumn(zero_based_index + 1);
    }

    @Override
    public String getRefTable(final int zero_based_index) {
        if ( removedIndex > zero_based_index )
            return ZemFormat300.contractsSchema.getRefTable(zero_based_index);
        return ZemFormat300.contractsSchema.getRefTable(zero_based_index + 1);
    }

    @Override
    public int getFieldCount() {
        // One less than the underlying count, so the last index here maps to the last underlying
        // field.
        return ZemFormat300.contractsSchema.getFieldCount() - 1;
    }

    @Override
    public boolean isHidden(final int zero_based_index) {
        // Always visible, whatever contractsSchema reports.
        return false;
    }
}
