/*
 * App-wide string constants: a default timezone ID, an analytics tracker ID and web page
 * addresses. All of the addresses except the help-center one carry a utm_source=app_android query
 * parameter.
 */
package com.fentalor.iconosquare.library.icono;

public class GlobalSettings {

	/**
	 * A standard ID that java.util.TimeZone recognizes.
	 */
	public static final String DEFAULT_ISO_TIMEZONE = "UTC";

	public static final String GA_TRACKER_ID = "UA-XXXXXXXX-X";

	// external web links
	public static final String URL_CONTACTUS = "https://pro.vendor.example/contact?utm_source=app_android";
	public static final String URL_TERMSCONDITIONS = "https://pro.vendor.example/terms-of-service?utm_source=app_android";
	/**
	 * The fragment after # comes after the query string, so it is kept out of the request the
	 * server receives.
	 */
	public static final String URL_AUTH_FORGETPWD = "https://pro.vendor.example/signin?utm_source=app_android#forgetpwd";
	public static final String URL_AUTH_CREATEACC = "https://pro.vendor.example/create/account?utm_source=app_android";
	public static final String URL_FAQ = "https://pro.vendor.example/hc";
	public static final String URL_POSTPLANER = "https://pro.vendor.example/scheduler?utm_source=app_android";

}
