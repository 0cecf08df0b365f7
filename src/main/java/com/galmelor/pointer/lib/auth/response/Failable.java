/*
 * Marks a reply that can report whether it represents a failure.
 */
package com.galmelor.pointer.lib.auth.response;

public interface Failable {
    boolean isError();
}
