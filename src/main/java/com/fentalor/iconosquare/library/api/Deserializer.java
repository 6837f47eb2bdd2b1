/*
 * Base class holding the response envelope keys, read as ok then data.
 */
package com.fentalor.iconosquare.library.api;

public class Deserializer {
    protected static final String KEY_OK = "ok";
    protected static final String KEY_DATA = "data";
}
