/*
 * Declares an empty class with no fields or methods.
 */
package com.fentalor.iconosquare.library.stats.wrapper;

public class DataFacebookWrapper {
}
