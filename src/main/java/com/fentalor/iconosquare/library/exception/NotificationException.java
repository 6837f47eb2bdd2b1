/*
 * Checked exception carrying only a message string, with no cause attached.
 */
package com.fentalor.iconosquare.library.exception;

public class NotificationException extends Exception {
    public NotificationException(String message) {
        super(message);
    }
}
