/*
 * Describes the SERVITUTI object type, with the same columns as SERV (key IDENT2, value IDENT) and
 * a description read on each call from CadastreProvider.serviceType.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class ServitudeType implements ObjectType {
	@Override
	public String getDescription() {
		return CadastreProvider.serviceType.getDescription();
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public String getKeyColumn() {
		return "IDENT2";
	}

	@Override
	public String getValueColumn() {
		return "IDENT";
	}

	@Override
	public String getName() {
		return "SERVITUTI";
	}
}
