/*
 * Describes the OGRPIMO object type with IDENT as key and value column. Its description is fetched
 * on each call from CadastreProvider.restrictionType, so it always matches that of OGR.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class PropertyRestrictionType implements ObjectType {

	@Override
	public String getDescription() {
		return CadastreProvider.restrictionType.getDescription();
	}

	@Override
	public String toString() {
		return getDescription();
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
		return "OGRPIMO";
	}
}
