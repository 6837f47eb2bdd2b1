/*
 * Replaces the caller's default display settings for statistics with the rows stored in the
 * database. configPerms builds a quoted, comma-separated key list and fetches the matching rows
 * through the application's DAO. It then overwrites only those map entries whose key came back.
 */
package com.fentalor.iconosquare.library.icono;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsACL
{
    Context context;

    public StatsACL(Context c)
    {
        context = c;
    }

    /**
     * Changes the passed map in place and returns that same map. Keys with no stored row keep the
     * values the caller supplied.
     */
    public HashMap<String, DisplayedStats> configPerms(HashMap<String, DisplayedStats> statsToDisplay)
    {
        if (statsToDisplay.size() == 0)
            return statsToDisplay;

        // For keys a and b this builds "a", "b" with each key in double quotes. The order follows
        // HashMap iteration order.
        String keys = "";
        boolean first = true;

        for (HashMap.Entry<String, DisplayedStats> e: statsToDisplay.entrySet()) {
            if (!first)
                keys += ", ";
            else
                first = false;
            keys += "\"" + e.getKey() + "\"";
        }

        ArrayList<DisplayedStats> permResults = IconosquareApplication.from(context).getDatabase().getDisplayedStatsDAO().getByKeys(keys);

        if (permResults.size() > 0)
        {
            for(int k = 0; k < permResults.size(); k++)
            {
                // The check stops a returned row from adding a key the caller never asked for.
                if (statsToDisplay.containsKey(permResults.get(k).getKey()))
                {
                    statsToDisplay.put(permResults.get(k).getKey(), permResults.get(k));
                }
            }
        }

        return statsToDisplay;
    }
}
