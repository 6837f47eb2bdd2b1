/*
 * Checked exception holding just a message; no cause or extra fields.
 */
package com.fentalor.iconosquare.library.exception;

public class LinearLayoutManagerException extends Exception {
    public LinearLayoutManagerException(String message) {
        super(message);
    }
}
