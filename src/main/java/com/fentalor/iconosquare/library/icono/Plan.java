/*
 * Six string constants for plan type names, so code can compare plan values without repeating the
 * literals.
 */
package com.fentalor.iconosquare.library.icono;

public class Plan {

	public final static String TYPE_TRIAL = "trial";
	public final static String TYPE_PLUS = "plus";
	public final static String TYPE_CORPORATE = "corporate";
	public final static String TYPE_ENTERPRISE = "enterprise";
	public final static String TYPE_ELITE = "elite";
	public final static String TYPE_MASTER = "master";

}
