package com.galmelor.pointer.lib.error;

/**
 * Declares no members, so implementing it adds no methods.
 */
public interface LabelMarker {
}
