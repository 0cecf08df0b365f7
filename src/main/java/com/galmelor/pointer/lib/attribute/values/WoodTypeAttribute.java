/*
 * Describes the WOODTYPE attribute for LesoProject: its name is LesoProject's constant, toString
 * gives the fixed description, and the key and value columns are both lesokey.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class WoodTypeAttribute implements ObjectType {
    WoodTypeAttribute() {
    }

    @Override
    public String getName() {
        return LesoProject.WOODTYPE_ATTRIBUTE_NAME;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public String getDescription() {
        return "Дървесен вид";
    }

    @Override
    public String getKeyColumn() {
        return "lesokey";
    }

    @Override
    public String getValueColumn() {
        return "lesokey";
    }
}
