package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.view.View;

/**
 * Lifecycle of a stats widget: run builds the view, then loads data and fills it.
 */
public interface Widget {

    /**
     * return the main view to display
     */
    public View run();

    /**
     * build the graphical view and send basic infos
     */
    public View initView();

    /**
     * get stats data
     */
    public void getData();

    /**
     * manage data and fill the view
     */
    public View fillView();

}
