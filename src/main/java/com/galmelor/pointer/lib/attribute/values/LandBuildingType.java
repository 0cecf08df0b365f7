/*
 * Describes the ZEMIMOTI object type, with IDENT as both key and value column. toString returns
 * the fixed description text, so a list of types can show it directly.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class LandBuildingType implements ObjectType {
	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Доп. данни за зем. и горски имоти";
	}

	@Override
	public String getKeyColumn() {
		return "IDENT";
	}

	@Override
	public String getValueColumn() {
		return "IDENT";
	}

	@Override
	public String getName() {
		return "ZEMIMOTI";
	}
}
