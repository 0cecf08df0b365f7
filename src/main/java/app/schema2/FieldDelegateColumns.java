/*
 * Mirrors ZemFormat2Schema.sobstvenostSchema: each method forwards its index to that schema and
 * returns its answer. Names, types, key kinds, hidden flags, references and the column count all
 * stay in step with it.
 */
package app.schema2;

final class FieldDelegateColumns implements FieldSchema {

    FieldDelegateColumns() {
    }

    @Override
    public String getFieldName(int index) {
        return ZemFormat2Schema.sobstvenostSchema.getFieldName(index);
    }

    @Override
    public DataType getFieldType(int index) {
        return ZemFormat2Schema.sobstvenostSchema.getFieldType(index);
    }

    @Override
    public String getFieldTitle(int index) {
        return ZemFormat2Schema.sobstvenostSchema.getFieldTitle(index);
    }

    @Override
    public KeyKind getKeyKind(int index) {
        return ZemFormat2Schema.sobstvenostSchema.getKeyKind(index);
    }

    @Override
    public boolean isHidden(int index) {
        return ZemFormat2Schema.sobstvenostSchema.isHidden(index);
    }

    @Override
    public String getRefColumn(int index) {
        return ZemFormat2Schema.sobstvenostSchema.getRefColumn(index);
    }

    @Override
    public String getRefTable(int index) {
        return ZemFormat2Schema.sobstvenostSchema.getRefTable(index);
    }

    @Override
    public int getFieldCount() {
        // Taken from the delegate on each call, so this schema grows or shrinks with
        // sobstvenostSchema and never holds its own copy of the column list.
        return ZemFormat2Schema.sobstvenostSchema.getFieldCount();
    }
}
