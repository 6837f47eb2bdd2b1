/*
 * Caches four typefaces per instance, each read from the assets by the Context given at
 * construction.
 */
package com.fentalor.iconosquare.library.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads each of the app's four fonts from the assets once, on first use, and keeps it.
 */
public class FontCache {

    private final Context mContext;
    private Typeface mNormal, mLight, mBold, mItalic;

    public FontCache(Context context) {
        mContext = context;
    }

    /**
     * name maps to an asset path: "bold" reads fonts/bold.ttf.
     */
    private Typeface load(String name) {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/" + name + ".ttf");
    }

    public Typeface getNormalTypeface() {
        // Each getter loads its font only on a call that finds the field null, and later calls
        // return the same Typeface object.
        if (mNormal == null) mNormal = load("normal");
        return mNormal;
    }

    public Typeface getLightTypeface() {
        if (mLight == null) mLight = load("light");
        return mLight;
    }

    public Typeface getBoldTypeface() {
        if (mBold == null) mBold = load("bold");
        return mBold;
    }

    public Typeface getItalicTypeface() {
        if (mItalic == null) mItalic = load("italic");
        return mItalic;
    }
}
