/*
 * Checked exception declared by provider constructors and ProviderRegistry.createProvider.
 */
package com.galmelor.pointer.lib.cache.provider;

public class ProviderException extends Exception {
}
