package com.fentalor.iconosquare.library.utils;

/**
 * A pair of sizes or coordinates.
 */
public class Vector2 {

    public static final Vector2 zero = new Vector2(0, 0);

    public final long x;
    public final long y;

    public Vector2(long x, long y) {
        this.x = x;
        this.y = y;
    }
}
