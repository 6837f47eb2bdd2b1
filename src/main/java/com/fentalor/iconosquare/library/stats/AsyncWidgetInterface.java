/*
 * Declares three methods, buildHTTPQuery, run and parseResult; both fields are implicitly public
 * static final and so stay null.
 */
package com.fentalor.iconosquare.library.stats;

import android.content.Context;

import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public interface AsyncWidgetInterface {
    public Context context = null;
    TextViewCustom blockLabel = null;

    void buildHTTPQuery();
    void run();
    void parseResult();
}
