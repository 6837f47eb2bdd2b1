/*
 * Shows the day and hour when followers are most often online. run() inflates or reuses a loader
 * layout, sends a request to "stats/followers/followersonline" with account id, token and period,
 * and returns the view while it is still in its loading state. The request's callback is given
 * this widget, and fillView(HashMap) hands a dataset to FansOnlineView on the UI thread. That
 * method then writes the peak-time sentence and swaps the loader for the content. The two static
 * helpers convert day letters to digit codes and back, turning "day-hour" keys into readable text.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.FollowersOnlineFacebookCallback;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.FansOnlineView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WidgetFollowersOnline extends Widget {
    public static String[] tableColumns =
            new String[]{"Date", "Followers online"};

    private FansOnlineView mChart;
    private TextViewCustom mText;
    private double maxValue = 0;
    private String maxDate = "";
    private double minValue = 999;
    private String minDate = "";
    private HashMap<String, Double> values = new HashMap<String, Double>();
    private HashMap<String, Integer> finalValues = new HashMap<String, Integer>();
    private boolean isDetailed = false;
    /**
     * tableData and pointsToDate are never assigned in this class, so their getters return null
     * here.
     */
    protected ArrayList<Map<String, String>> tableData;
    protected SparseArray<String> pointsToDate;

    private String mPeriod;

    private View widgetView = null;

    public WidgetFollowersOnline(Context context) {
        super(context);
        mPeriod = "30D";
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    /**
     * initView must run before getData, because fillView writes to mChart, mText and widgetView,
     * which initView sets.
     */
    public View run() {
        widgetView = initView();
        getData();
        return fillView();
    }

    public View initView() {
        // The layout is inflated once and reused, but every call resets it to the loading state
        // below.
        if(widgetView == null){
            widgetView = LayoutInflater.from(mContext)
                    .inflate(R.layout.stats_view_fans_online_loader, null);
        }

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.content).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);

        mChart = (FansOnlineView) widgetView.findViewById(R.id.fansonline);
        mText = (TextViewCustom) widgetView.findViewById(R.id.text);

        return widgetView;
    }

    public void getData() {
        IconosquareApplication app = IconosquareApplication.from(mContext);
        String acc = String.valueOf(app.getCompte().getIdIco());
        String tok = app.getUser_2().getToken();

        Map<String, String> params = new HashMap<String, String>();
        params.put("acc", acc);
        params.put("tok", tok);
        params.put("period", mPeriod);

        // The callback gets this widget, so the response can reach fillView(HashMap) on it.
        Requester req = new Requester(new FollowersOnlineFacebookCallback(this, mContext), mContext);

        // A failed request shows the no-data text in place of the loader.
        try {
            req.run("stats/followers/followersonline", params, tok);
        } catch (Exception e) {
            fillView(new HashMap<String, Long>());
        }

    }

    /**
     * mContext must be an Activity, or the cast throws ClassCastException; posting to the UI
     * thread lets any thread call this method.
     */
    public void fillView(final HashMap<String, Long> dataset){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                mChart.setDataset(dataset);
                // The peak is read from the chart after setDataset and is expected in "day-hour"
                // form.
                String maxDayHour = mChart.getMaxDayHour();
                if (dataset.size() > 0) {
                    String[] dateAndTime = convertOriginalDateToBestTimeDateArray(mContext, maxDayHour);
                    mText.setText(mContext.getString(R.string.fans_online, dateAndTime[0], dateAndTime[1]));
                }else{
                    mText.setText(mContext.getString(R.string.fans_online_nodata));
                }
                widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
                widgetView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns the view in its current state, so right after run() it still shows the loader.
     */
    public View fillView() {
        return widgetView;
    }

    /**
     * "Th" and "Su" are replaced before "T" and "S", otherwise "Th" would become "1h"; e.g. "Su-9"
     * becomes "6-9".
     */
    public static String convertOriginalDateToBestTimeDate(String day) {
        day = day.replace("M", "0");
        day = day.replace("Th", "3");
        day = day.replace("T", "1");
        day = day.replace("W", "2");
        day = day.replace("F", "4");
        day = day.replace("Su", "6");
        day = day.replace("S", "5");
        return day;
    }

    /**
     * Reverses the day encoding; replacing digits only adds letters, so the order of these
     * replacements cannot corrupt earlier results.
     */
    public static String[] convertOriginalDateToBestTimeDateArray(Context context, String day){
        String[] dateAndTime = day.split("-");
        // Any key without exactly one "-" yields two NA strings instead of a day and an hour.
        if(dateAndTime.length == 2) {
            dateAndTime[0] = dateAndTime[0].replace("0", "M");
            dateAndTime[0] = dateAndTime[0].replace("1", "T");
            dateAndTime[0] = dateAndTime[0].replace("2", "W");
            dateAndTime[0] = dateAndTime[0].replace("3", "Th");
            dateAndTime[0] = dateAndTime[0].replace("4", "F");
            dateAndTime[0] = dateAndTime[0].replace("5", "S");
            dateAndTime[0] = dateAndTime[0].replace("6", "Su");
            dateAndTime[0] = Str.convertShortDayToFull(context, dateAndTime[0]);

            // A non-numeric hour throws NumberFormatException; for h below 12 the original text is
            // kept, so "09" gives "09am".
            int h = Integer.parseInt(dateAndTime[1]);
            if(h == 0) {
                dateAndTime[1] = "12am";
            } else if(h <12) {
                dateAndTime[1] = dateAndTime[1] + "am";
            } else if(h == 12){
                dateAndTime[1] = dateAndTime[1] + "pm";
            } else {
                // E.g. "3-14" gives the full name for "Th" and "2pm", while 12 gives "12pm" and 0
                // gives "12am".
                dateAndTime[1] = (h - 12) + "pm";
            }
        }else{
            dateAndTime = new String[]{context.getString(R.string.NA), context.getString(R.string.NA)};
        }
        Str.Log(dateAndTime[0] + " | " +dateAndTime[1] , true);
        return dateAndTime;
    }


    public boolean isDetailed() {
        return isDetailed;
    }

    /**
     * The flag is only stored and returned in this class.
     */
    public void setDetailed(boolean isDetailed) {
        this.isDetailed = isDetailed;
    }

    public ArrayList<Map<String, String>> getTableData(){
        return tableData;
    }

    public SparseArray<String> getPointsToDate(){
        return pointsToDate;
    }
}
