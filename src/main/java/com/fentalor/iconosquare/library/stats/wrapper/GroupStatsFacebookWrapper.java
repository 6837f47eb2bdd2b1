/*
 * Holds one Facebook group stats object and a list of displayed stats, both null until their
 * setters run.
 */
package com.fentalor.iconosquare.library.stats.wrapper;

import com.fentalor.iconosquare.library.models.base.DisplayedStatsFacebook;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;

import java.util.ArrayList;

/**
 * Wrapper class that contains Facebook group stats and displayed stats data
 */
public class GroupStatsFacebookWrapper {

    private GroupStatsFacebook groupStats = null;
    private ArrayList<DisplayedStatsFacebook> displayedStats = null;

    public void setGroupStats(GroupStatsFacebook gsT){ groupStats = gsT; }
    public GroupStatsFacebook getGroupStats(){ return groupStats; }

    /**
     * Stores the given list reference itself; later changes to that list show through the getter.
     */
    public void setDisplayedStats(ArrayList<DisplayedStatsFacebook> dsT){ displayedStats = dsT; }
    public ArrayList<DisplayedStatsFacebook> getDisplayedStats() { return displayedStats; }
}
