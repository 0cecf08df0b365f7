/*
 * Singleton that builds a fresh AbstractRecordSource on every request. It chooses LesoProject or
 * CadastreProvider by layer type and passes along the tag; any other type gives null.
 */
package com.galmelor.pointer.lib.cache.provider;

import android.annotation.SuppressLint;
import android.content.Context;

import app.layer.cache.LayerInfo;

import com.galmelor.pointer.lib.attribute.values.CadastreProvider;
import com.galmelor.pointer.lib.attribute.values.LesoProject;

public class ProviderRegistry {
	@SuppressLint("StaticFieldLeak")
	private static ProviderRegistry instance;

	public static ProviderRegistry getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's, so the static instance does
			// not hold on to an Activity; only the first call's context is ever used.
			instance = new ProviderRegistry(context.getApplicationContext());
		}
		return instance;
	}

	private final Context context;

	private ProviderRegistry(Context context) {
		this.context = context;
	}

	public AbstractRecordSource createProvider(LayerInfo.LayerType layerType, long tag) throws ProviderException {
		switch (layerType) {
		case LESO:
			return new LesoProject(tag, context);
		case CADASTER:
			return new CadastreProvider(tag, context);
		default: {
			return null;
		}
		}
	}
}
