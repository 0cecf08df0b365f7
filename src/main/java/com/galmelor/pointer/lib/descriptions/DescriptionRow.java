/*
 * Answers field metadata by delegating to one FieldSchema and adds the rules for where a field's
 * descriptions live. Hidden fields and built-in references both report DESCRIPTIONS mode, but they
 * read from different places. A hidden field uses its own name as the key, while a built-in
 * reference uses the schema's referenced column and table.
 */
package com.galmelor.pointer.lib.descriptions;

import app.resource.ResultMetadata;
import app.schema2.FieldSchema;

/**
 * Метаданные полей одной таблицы.
 * Скрытые поля берут значения из таблиц описаний с именем вида prefix_номер.
 */
class DescriptionRow implements ResultMetadata
{
    final DescriptionDataset owner;

    final String prefix;

    final FieldSchema row;

    DescriptionRow(final DescriptionDataset owner, final FieldSchema row, final String prefix)
    {
        this.owner = owner;

        this.row = row;

        this.prefix = prefix;
    }

    @Override
    public String getFieldName(int field)
    {
        return row.getFieldName(field);
    }

    @Override
    public ValueType getValueType(int field)
    {
        // Gives null for a field type that has no entry in the shared map.
        return DescriptionDataset.typeMap.get(row.getFieldType(field));
    }

    @Override
    public String getFieldTitle(int field)
    {
        return row.getFieldTitle(field);
    }

    @Override
    public DescriptionMode getDescriptionMode(int field)
    {
        return row.getKeyKind(field) == FieldSchema.KeyKind.REF_BUILT_IN || row.isHidden(field) ?
            DescriptionMode.DESCRIPTIONS : DescriptionMode.NONE;
    }

    @Override
    public String getDescriptionKey(int field)
    {
        return row.isHidden(field) ? row.getFieldName(field) : row.getRefColumn(field);
    }

    @Override
    public String getDescriptionTable(int field)
    {
        // Hidden field 3 of table roads gives roads_3; the suffix is the field index, not the
        // field name.
        return row.isHidden(field)  ? (prefix + "_" + field) : row.getRefTable(field);
    }

    @Override
    public int getFieldCount()
    {
        return row.getFieldCount();
    }
}
