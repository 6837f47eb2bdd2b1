/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package com.fentalor.iconosquare.library.exception;

public class NoValidPlanException extends Exception {
	public NoValidPlanException(String message) {
		super(message);
	}
}
