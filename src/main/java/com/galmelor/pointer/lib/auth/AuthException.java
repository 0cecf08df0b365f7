/*
 * A checked exception that carries no message or cause, only its type.
 */
package com.galmelor.pointer.lib.auth;

public class AuthException extends Exception {

    public AuthException() {
        super();
    }
}
