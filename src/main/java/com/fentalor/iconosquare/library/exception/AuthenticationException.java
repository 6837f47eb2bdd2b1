/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package com.fentalor.iconosquare.library.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
