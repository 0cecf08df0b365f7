/*
 * Describes the OGR object type with IDENT as key and value column and a fixed description, which
 * PropertyRestrictionType also returns as its own.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class RestrictionType implements ObjectType {
	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Ограничения";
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
		return "OGR";
	}
}
