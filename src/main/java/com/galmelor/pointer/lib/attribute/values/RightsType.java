/*
 * Describes the PRAVA object type, which differs from SOBSTVENOST only in its name. Its
 * description, key column and value column are all read on each call from
 * CadastreProvider.ownershipType.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class RightsType implements ObjectType {
	
	@Override
	public String getDescription() {
		return CadastreProvider.ownershipType.getDescription();
	}

	@Override
	public String getKeyColumn() {
		return CadastreProvider.ownershipType.getKeyColumn();
	}

	@Override
	public String getValueColumn() {
		return CadastreProvider.ownershipType.getValueColumn();
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public String getName() {
		return "PRAVA";
	}
}
