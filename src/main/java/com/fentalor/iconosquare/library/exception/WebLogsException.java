/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package com.fentalor.iconosquare.library.exception;

public class WebLogsException extends Exception {
    public WebLogsException(String message) {
        super(message);
    }
}
