/*
 * Checked exception holding just a message; no cause or extra fields.
 */
package com.fentalor.iconosquare.library.exception;

public class GridLayoutManagerException extends Exception {
    public GridLayoutManagerException(String message) {
        super(message);
    }
}
