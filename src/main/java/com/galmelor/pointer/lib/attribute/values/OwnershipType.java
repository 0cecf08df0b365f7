/*
 * Describes the SOBSTVENOST object type, keyed and valued by IDENT. RightsType reuses its
 * description and both columns through CadastreProvider.ownershipType.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class OwnershipType implements ObjectType {
	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Данни за собственост (права)";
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
		return "SOBSTVENOST";
	}
}
