/*
 * Checked exception carrying only a message string, with no cause attached.
 */
package com.fentalor.iconosquare.library.exception;

public class BadEditPostException extends Exception {
	public BadEditPostException(String message) {
		super(message);
	}
}
