/*
 * Describes the CARNAGE attribute for LesoProject: its name is LesoProject's constant, toString
 * gives the fixed description, and the key and value columns are both lesokey.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class CarnageAttribute implements ObjectType {
    CarnageAttribute() {
    }

    @Override
    public String getName() {
        return LesoProject.CARNAGE_ATTRIBUTE_NAME;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public String getDescription() {
        return "Позволителни за сеч";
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
