/*
 * Orders attribute keys by the description of the ObjectType each key maps to in
 * LesoProject.ATTRIBUTES, so key lists sort by display text.
 */
package com.galmelor.pointer.lib.attribute.values;

import java.util.Comparator;

class AttributeNameComparator implements Comparator<String> {

    final LesoProject owner;

    AttributeNameComparator(LesoProject resources) {
        owner = resources;
    }

    @Override
    public int compare(String object1, String object2) {
        // A key missing from ATTRIBUTES yields null from get, so the call throws
        // NullPointerException.
        return LesoProject.ATTRIBUTES.get(object1).getDescription()
                .compareTo(LesoProject.ATTRIBUTES.get(object2).getDescription());
    }

}
