/*
 * Builds a card showing when the account's Facebook fans are online, as a chart plus one sentence
 * naming the busiest day and hour. run sets up the loader view unless the widget is detailed, and
 * when isDataReady holds, getData requests the fans-online endpoint for the current period with a
 * callback that holds this widget and the context. fillView(HashMap) hands the counts to the chart
 * on the UI thread, takes the chart's busiest "day-hour" key and turns it into readable text
 * through convertOriginalDateToBestTimeDateArray. The two static helpers map between short day
 * names and the digits 0 to 6.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.FansOnlineFacebookCallback;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetParent;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.FansOnlineView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WidgetFansOnline extends WidgetParent implements Widget {

    public  static String[] tableColumns = {"Date","Fans online"};

    protected SparseArray<String> pointsToDate;

    protected ArrayList<Map<String, String>> tableData;

    private View widgetView = null;

    private FansOnlineView   mChart;
    private TextViewCustom mText;

    private double maxValue = 0;
    private String maxDate = "";
    private double minValue = 999;
    private String minDate = "";
    private HashMap<String, Double> values = new HashMap<String, Double>();
    private HashMap<String, Integer> finalValues = new HashMap<String, Integer>();

    /**
     * When true, run skips initView and keeps whatever view widgetView already holds.
     */
    private boolean isDetailed = false;

    public WidgetFansOnline(Context context) {
        super(context);
    }

    @Override
    public View run () {
        if (!isDetailed()) {
            widgetView = initView();
        }

        if (isDataReady()) {
            getData();
            // The no-argument fillView only returns the current view; the chart is filled later by
            // fillView(HashMap).
            widgetView = fillView();
        }

        return widgetView;
    }

    @Override
    public View initView() {
        if (null == widgetView)
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_fans_online_loader, null);

        // Each call shows the loader and hides the content, so a reused card goes back to loading
        // until fillView(HashMap) runs.
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.content).setVisibility(View.GONE);

        widgetView.findViewById(R.id.period).setVisibility(View.GONE);

        // The chart and text are looked up on every call because the view may have been inflated
        // on an earlier one.
        mChart = (FansOnlineView) widgetView.findViewById(R.id.fansonline);
        mText  = (TextViewCustom) widgetView.findViewById(R.id.text);

        return widgetView;
    }


    @Override
    public void getData () {

        IconosquareApplication app = IconosquareApplication.from(mContext);
        String token   = app.getUser_2 ().getToken ();

        Map<String, String> headers = new HashMap<String, String> ();
        headers.put ("acc", String.valueOf (app.getCompte ().getIdIco ()));
        headers.put ("tok", token);
        // Unlike the location cards, this request is scoped to the selected period.
        headers.put ("period", getPeriod ());

        FansOnlineFacebookCallback callback = new FansOnlineFacebookCallback (WidgetFansOnline.this, mContext);

        Requester request = new Requester (callback, mContext);
        // If starting the request throws, the loader is replaced by the no-data text.
        try {
            request.run ("stats-facebook/fans/fansonline", headers, token);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty map takes the no-data branch of fillView, so the loader is replaced by the
            // no-data text instead of spinning.
            fillView(new HashMap<String, Long>());
        }

    }

    public void fillView (final HashMap<String, Long> data) {


        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //fill view
                mChart.setDataset(data);
                // The chart is queried even for an empty map, but its answer is used only when
                // data has entries.
                String date = mChart.getMaxDayHour();
                if (data.size() > 0) {
                    String[] dayAndHour = convertOriginalDateToBestTimeDateArray(mContext, date);
                    mText.setText(mContext.getString(R.string.fans_online, dayAndHour[0], dayAndHour[1]));

                } else {
                    mText.setText(mContext.getString(R.string.fans_online_nodata));
                }
                // Runs in both branches, so once data or a failure arrives, the loader is always
                // swapped for the content.
                widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
                widgetView.findViewById(R.id.content).setVisibility(View.VISIBLE);

            }
        });

    }

    @Override
    public View fillView() {

        return widgetView;
    }

    public static String convertOriginalDateToBestTimeDate(String original)  {

        // Maps English short day names to digits, Mon to 0 through Sun to 6; for example, "Wed-15"
        // becomes "2-15". Every occurrence in the string is replaced, not just a leading one.
        return original.replace("Mon","0").replace("Tue","1").replace("Wed", "2").replace("Thu","3")
                .replace("Fri", "4").replace("Sat", "5").replace("Sun", "6");

    }

    public static String[] convertOriginalDateToBestTimeDateArray(Context context, String original)  {

        // Expects "day-hour", where day is a digit from 0 to 6 and hour is a 24-hour number.
        String[] result = original.split("-");
        if (result.length == 2) {
            // Turns the day digit back into a short name, the reverse of
            // convertOriginalDateToBestTimeDate, before Str.convertShortDayToFull is applied to
            // it.
            result[0] = result[0].replace("0","Mon").replace("1","Tue").replace("2", "Wed").replace("3","Thu")
                    .replace("4", "Fri").replace("5", "Sat").replace("6", "Sun");
            result[0] = Str.convertShortDayToFull(context, result[0]);

            // Integer.parseInt throws NumberFormatException if the hour part is not a number.
            int hours = Integer.parseInt(result[1]);
            // Worked cases: "2-0" gives "12am", "2-9" gives "9am", "2-12" gives "12pm" and "2-15"
            // gives "3pm" (15 - 12).
            if (hours == 0) {
                result[1] = "12am";
            } else if (hours < 12) {
                result[1] += "am";
            } else if (hours == 12) {
                result[1] += "pm";
            } else {
                result[1] = (hours - 12) + "pm";
            }
        } else {
            // the split may give fewer than two parts
            result = new String[2];
            // Both parts fall back to the NA string, so callers that format dayAndHour[0] and
            // dayAndHour[1] always get two entries.
            result[0] = context.getString(R.string.NA);
            result[1] = context.getString(R.string.NA);
        }
        return result;

    }

    public boolean isDetailed() {
        return isDetailed;
    }

    public void setDetailed(boolean isDetailed) {
        this.isDetailed = isDetailed;
    }

    public ArrayList<Map<String, String>> getTableData() {
        return tableData;
    }

    public SparseArray<String> getPointsToDate() {
        return pointsToDate;
    }

}
