/*
 * Describes the SERV object type. Unlike the IDENT-keyed types it is keyed by IDENT2, its value
 * column is IDENT, and ServitudeType borrows its description.
 */
package com.galmelor.pointer.lib.attribute.values;

import com.galmelor.pointer.lib.cache.provider.ObjectType;

final class ServiceType implements ObjectType {
	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Сервитути";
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
		return "SERV";
	}
}
