/*
 * Hands out one shared ObjectQuery per layer type, created on the first request and cached after
 * that: LESO gets a LesoAttributeSource, CADASTER a SqlObjectQuery, and any other type null. The
 * factory itself is a lazily built singleton.
 */
package com.galmelor.pointer.lib.cache.provider;

import app.layer.cache.LayerInfo;

import com.galmelor.pointer.lib.attribute.values.LesoAttributeSource;
import com.galmelor.pointer.lib.attribute.values.SqlObjectQuery;

public class ProviderFactory {
	private static ProviderFactory instance;
	private ObjectQuery lesoQuery;
	private ObjectQuery cadasterQuery;

	private ProviderFactory() {
	}

	public static ProviderFactory getInstance() {
		if (instance == null) {
			instance = new ProviderFactory();
		}
		return instance;
	}

	public ObjectQuery getQuery(LayerInfo.LayerType layerType) {
		switch (layerType) {
		case LESO:
			if (lesoQuery == null) {
				lesoQuery = new LesoAttributeSource();
			}
			return lesoQuery;
		case CADASTER:
			if (cadasterQuery == null) {
				cadasterQuery = new SqlObjectQuery();
			}
			return cadasterQuery;
		default: {
			return null;
		}
		}
	}
}
