/*
 * Fills a post-history line chart, a summary text view and an optional thumbnail from account
 * statistics read through the application database. run calls getLineData, which does the main
 * work. In the all-time period ("E") it sums stored per-row post counts into a running total; in
 * any other period it plots one stored cumulative value per day. From these rows it builds chart
 * entries, the pointsToDate label map and tableData rows, then writes the evolution text and loads
 * the image. run then hands the data to whichever chart the widget was built with and installs the
 * x-axis label formatter.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.CacheMedia;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.URL;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetPostHistory extends Widget implements LineChartInterface{

    /**
     * Column names double as map keys: the header row maps each name to itself, and each data row
     * maps them to a date string and a post count.
     */
    static public String[] tableColumns = {"Date", "Posts"};

    LineChart mChart;
    LineChartDetail mChartDetail;
    TextViewCustom mText;
    TextViewCustom mEvolTv;
    ImageView mImageView;
    public LineData mLineData;
    /**
     * Header row first, then one row per plotted point; each getLineData call appends rows and
     * nothing here removes them.
     */
    public ArrayList<Map<String, String>> tableData;
    String mEvol = "";
    String mSign = "";
    String mPeriod;

    /**
     * Maps each entry's x index to its short date label, for the axis formatter in addFormatter.
     */
    public Map<Integer, String> pointsToDate;

    /**
     * Builds the widget around the compact chart; mChartDetail stays null, so each chart step
     * below reaches only this chart. The period starts as "E", the all-time view.
     */
    public WidgetPostHistory(Context context, ImageView imageView, TextViewCustom text, TextViewCustom evolTv, LineChart chart){
        super(context);
        mChart = chart;
        mImageView = imageView;
        mText = text;
        mEvolTv = evolTv;
        mPeriod = "E";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<Map<String, String>>();
    }

    /**
     * Same as the compact constructor but for the detail chart, which also gets highlight styling
     * and whole-number left-axis steps.
     */
    public WidgetPostHistory(Context context, ImageView imageView, TextViewCustom text, TextViewCustom evolTv, LineChartDetail chart){
        super(context);
        mChartDetail = chart;
        mImageView = imageView;
        mText = text;
        mEvolTv = evolTv;
        mPeriod = "E";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<Map<String, String>>();
    }

    /**
     * Call before run, because getLineData picks its query, its date formats and its evolution
     * rule from this value.
     */
    public void setPeriod(String p){
        mPeriod = p;
    }

    /**
     * With no entries nothing is pushed to a chart, so an empty period leaves the chart as it was;
     * the evolution text and image are still set, because getLineData does that before returning.
     */
    public void run(){
        LineDataSet data = getLineData();

        if (data.getEntryCount() > 0) {
            mLineData = new LineData(data);

            if (mChart != null) mChart.setData(mLineData);
            if (mChartDetail != null) mChartDetail.setData(mLineData);

            addFormatter();
            setBlockStrings();

            if (mChart != null) mChart.setExtraTopOffset(0f);
        }
    }

    public String getEvol(){
        return "";
    }

    /**
     * Either way the evolution is max minus min, and it is written to mEvolTv before the data set
     * is returned.
     */
    public LineDataSet getLineData(){
        IconosquareApplication app = IconosquareApplication.from(mContext);

        Map<String, String> columns = new HashMap<>();
        for(int i = 0; i < tableColumns.length; i++){
            columns.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(columns);

        // In the all-time branch, rows dated after this moment are skipped.
        long currentTS = Date.getCurrentTimestamp();
        List<Entry> entries = new ArrayList<Entry>();

        if(mPeriod.equals("E")) {
            ArrayList<StatsMedia> stats = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompte("post_history", "ever", app.getCompte().getId(), "date ASC", "");
            long total = 0;
            for (int i = 0; i < stats.size(); i++) {
                StatsMedia item = stats.get(i);
                // Row dates are stored as numeric timestamp strings; a non-numeric one throws
                // NumberFormatException.
                long d = Long.parseLong(item.getDate());
                if(d <= currentTS) {

                    String dateFull = Date.convertTimestampLongToDateString(d, "MMM yyyy", mContext);
                    long nb = item.getM();

                    // Running total: counts 3, 5 and 2 give points 3, 8 and 10, so min is 3, max
                    // is 10 and the evolution reads "+7".
                    total += nb;

                    if(i == 0) min = total;
                    max = total;
                    pointsToDate.put(i, Date.convertTimestampLongToDateString(d, "MMM yy", mContext));
                    entries.add(new Entry(i, total));

                    Map<String, String> c = new HashMap<>();
                    c.put(tableColumns[0], dateFull);
                    c.put(tableColumns[1], String.valueOf(total));
                    tableData.add(c);
                }
            }
        }else{
            // The period code yields start and end timestamps, which getGraphTimes expands into
            // the per-point times; the stats map is keyed by the string form of those same times.
            long[] periodsPosed = Date.getPeriodTimestamps(mContext, mPeriod);
            ArrayList<Long> graphPeriod = Date.getGraphTimes(mContext, periodsPosed[0], periodsPosed[1]);
            long periodStartTS = periodsPosed[0];
            Map<String, StatsMedia> stats = app.getDatabase().getStatsMediaDAO().getByGraphAndCompteAndDate("media_history_cumul", app.getCompte().getId(), periodStartTS);

            for (int i = 0; i < graphPeriod.size(); i++) {
                long nb = 0;
                String count = "0";
                String dateFull = Date.convertTimestampLongToDateString(graphPeriod.get(i), "dd MMM yyyy", mContext);

                // A missing day and a stored count of 0 both plot as 0, with "0" in the table.
                if(stats.containsKey(String.valueOf(graphPeriod.get(i))) && stats.get(String.valueOf(graphPeriod.get(i))).getM() > 0) {
                    StatsMedia item = stats.get(String.valueOf(graphPeriod.get(i)));
                    nb = item.getM();
                    count = String.valueOf(item.getM());
                }

                // min and max come only from the first and last day, using the plotted value.
                if(i == 0) min = nb;
                if(i == graphPeriod.size() - 1) max = nb;

                pointsToDate.put(i, Date.convertTimestampLongToDateString(graphPeriod.get(i), "MM/dd", mContext));
                entries.add(new Entry(i, nb));

                Map<String, String> c = new HashMap<>();
                c.put(tableColumns[0], dateFull);
                c.put(tableColumns[1], count);
                tableData.add(c);
            }
        }

        LineDataSet set1;
        set1 = new LineDataSet(entries, "Post history");

        // Evolution
        long evol = max - min;
        // A zero difference clears mSign, giving "0".
        if(evol > 0) mSign = "+";
        else if(evol < 0) mSign = "-";
        else mSign = "";
        mEvol = String.valueOf(evol);
        // Sign and magnitude are formatted apart so that locale grouping applies to the absolute
        // value: -1234 becomes "-" plus "1,234" in an English locale.
        mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));
        mEvolTv.setText(mEvol);

        // Highlight styling is set only for the detail chart.
        if(mChartDetail != null){
            set1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setHighlightLineWidth(1f);
        }

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_blue);
        set1.setFillDrawable(drawable);
        set1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));

        // Reads one "last_media" row whose subtype holds a cached media id. The photo is loaded
        // with a centre crop, 8 px rounded corners and a placeholder, and mText shows its creation
        // time. With no row, mText is hidden; with a row but no cached media, both views are left
        // as they were.
        if(mImageView != null){
            ArrayList<StatsMedia> stats = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompte("post_history", "last_media", app.getCompte().getId(), "", "1");
            if(stats != null && stats.size() > 0){
                StatsMedia item = stats.get(0);
                CacheMedia media = app.getDatabase().getCacheMediaDAO().getById(Integer.parseInt(item.getSubtype()));

                if(media != null && media.getId() > 0) {
                    RequestOptions options = new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(8))
                            .placeholder(R.drawable.v2bb_ic_placeholder_media);

                    Glide.with(mContext)
                            .load(URL.getFinalURL(media.getPhoto()))
                            .apply(options)
                            .into(mImageView);

                    mText.setText(mContext.getString(R.string.last_media_posted_on, Date.convertTimestampLongToDateString(Long.parseLong(media.getCreated()), "dd/MM/yyyy HH:mm", mContext)));
                }
            }else{
                if(mText != null) mText.setVisibility(View.GONE);
            }
        }else{
            if(mText != null) mText.setVisibility(View.GONE);
        }

        return set1;
    }

    public void setBlockStrings() {

    }

    /**
     * Entries use the point index as x, so the formatter maps an axis value back to a date through
     * pointsToDate; indices with no label show blank. Granularity 1 keeps labels on whole indices,
     * and the labels are tilted by 45 degrees.
     */
    private void addFormatter(){
        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return pointsToDate.containsKey((int)value) ? pointsToDate.get((int)value) : "";
            }
        };

        XAxis xAxis = null;
        if(mChart != null) {
            xAxis = mChart.getXAxis();
            mChart.setExtraBottomOffset(5f);
        }

        // On the detail chart the left axis also steps by 1, so the count axis shows no fractional
        // post numbers.
        if(mChartDetail != null) {
            xAxis = mChartDetail.getXAxis();
            mChartDetail.setExtraBottomOffset(5f);
            mChartDetail.getAxisLeft().setGranularity(1f);
        }

        if(xAxis != null) {
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setLabelRotationAngle(-45f);
        }
    }
}
