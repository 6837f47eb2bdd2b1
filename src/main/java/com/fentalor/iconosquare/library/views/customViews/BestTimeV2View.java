/*
 * Draws a scrollable grid of circles, 24 hours across and one row per weekday, where each circle's
 * size and drawable show a level from empty to 4 or more. It also adds a first row of per-hour
 * frequency circles and a last column of per-weekday frequency circles. Callers pass data through
 * setDataset, which stores the two maps and the best "day-hour" key and then calls render to
 * rebuild the grid. render creates the weekday and hour label views only once, but replaces the
 * scroll view and its inner wrapper on every call, then scrolls so the best hour sits in the
 * middle. Flags read by render, such as the click detail, take effect only on the next render.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.statistics.instagram.GraphDetailActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BestTimeV2View extends LinearLayout {

    /**
     * Cell levels keyed "day-hour", with day 0 to 6 and hour 0 to 23; render builds each key from
     * the row index minus one and the column index.
     */
    HashMap<String, Integer> mDataset = new HashMap<>();
    /**
     * Frequency levels under two kinds of key: the hour ("0" to "23") for the top row, and the
     * short weekday label for the last column, so those keys must equal the localized strings held
     * in mWeekDays.
     */
    HashMap<String, Integer> mDatasetFreq = new HashMap<>();
    /**
     * With the default "0-0" the computed scroll is half a block minus half the view width, which
     * the scroll view clamps to the start.
     */
    String mMaxDayHour = "0-0";
    ArrayList<String> mWeekDays;
    ArrayList<String> mHours;
    LinearLayout mLLWeekdays;
    LinearLayout mLLHours;
    HorizontalScrollView mHSV;

    /**
     * Every cell takes a mBlocSizeDP square: createCircle shrinks the circle by twice its padding
     * and uses the same padding as the margin on each side, so a larger padding constant gives a
     * smaller circle.
     */
    private static final int mBlocSizeDP = 32;
    private static final int mBlocPaddingDP = 1;
    /**
     * Paddings per level, from the largest circle (level 4 or more, 32 - 6 = 26dp) down to the
     * smallest (empty, 32 - 24 = 8dp).
     */
    private static final int mBlocPaddingDPMax = 3;
    private static final int mBlocPaddingDPRed = 6;
    private static final int mBlocPaddingDPOrange = 8;
    private static final int mBlocPaddingDPYellow = 10;
    private static final int mBlocPaddingDPGrey = 12;
    private static final int mTextColor = R.color.v2bb_dark_grey_darker;

    /**
     * Read only inside render; the constructors render while this is still false, so
     * setClickDetail(true) must come before setDataset for the detail click listener to be
     * attached.
     */
    boolean click = false;


    public BestTimeV2View(Context context) {
        super(context);
        this.render();
    }

    public BestTimeV2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.render();
    }

    public BestTimeV2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.render();
    }

    public void setClickDetail(boolean bool) {
        click = bool;
    }

    /**
     * Can run many times: the label views are created once, while the scroll view, its wrapper and
     * every circle are rebuilt from the current fields.
     */
    public void render() {
        this.setClickable(true);
        this.setFocusable(true);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);
        if(mWeekDays == null) {
            mWeekDays = new ArrayList<>();
            // The blank label heads the top frequency row, so the eight 32dp labels line up with
            // the eight 32dp grid rows.
            mWeekDays.add("");
            mWeekDays.add(getContext().getString(R.string.monday_short));
            mWeekDays.add(getContext().getString(R.string.tuesday_short));
            mWeekDays.add(getContext().getString(R.string.wednesday_short));
            mWeekDays.add(getContext().getString(R.string.thursday_short));
            mWeekDays.add(getContext().getString(R.string.friday_short));
            mWeekDays.add(getContext().getString(R.string.saturday_short));
            mWeekDays.add(getContext().getString(R.string.sunday_short));
        }
        if(mLLWeekdays == null) {
            mLLWeekdays = new LinearLayout(getContext());
            mLLWeekdays.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLLWeekdays.setOrientation(VERTICAL);
            for(int i = 0; i < mWeekDays.size(); i++) {
                TextViewCustom v = new TextViewCustom(getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(Views.convertDpToPx(mBlocSizeDP, getContext()), Views.convertDpToPx(mBlocSizeDP, getContext())));
                v.setGravity(Gravity.CENTER);
                v.setText(mWeekDays.get(i));
                v.setTextColor(ContextCompat.getColor(getContext(), mTextColor));
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
                v.setMaxLines(1);
                mLLWeekdays.addView(v);
            }
            addView(mLLWeekdays);
        }
        // Removing the previous scroll view keeps a single grid in the layout after each rebuild.
        if(mHSV != null) {
            mHSV.removeAllViews();
            this.removeView(mHSV);
        }
        mHSV = new HorizontalScrollView(getContext());
        mHSV.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Emptying the old wrapper detaches the reused mLLHours; a view can have only one parent,
        // so adding it to the new wrapper below would otherwise throw IllegalStateException.
        if(svWrapper != null) {
            svWrapper.removeAllViews();
        }
        svWrapper = new LinearLayout(getContext());
        svWrapper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        svWrapper.setOrientation(LinearLayout.VERTICAL);
        if(mHours == null) {
            mHours = new ArrayList<>();
            mHours.add(getContext().getString(R.string.hour_12am));
            mHours.add(getContext().getString(R.string.hour_02am));
            mHours.add(getContext().getString(R.string.hour_04am));
            mHours.add(getContext().getString(R.string.hour_06am));
            mHours.add(getContext().getString(R.string.hour_08am));
            mHours.add(getContext().getString(R.string.hour_10am));
            mHours.add(getContext().getString(R.string.hour_12pm));
            mHours.add(getContext().getString(R.string.hour_02pm));
            mHours.add(getContext().getString(R.string.hour_04pm));
            mHours.add(getContext().getString(R.string.hour_06pm));
            mHours.add(getContext().getString(R.string.hour_08pm));
            mHours.add(getContext().getString(R.string.hour_10pm));
        }
        if(mLLHours == null) {
            mLLHours = new LinearLayout(getContext());
            mLLHours.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLLHours.setOrientation(HORIZONTAL);
            mLLHours.setPadding(0, 0, 0, Views.convertDpToPx(4, getContext()));
            TextViewCustom v;
            for(int i = 0; i < mHours.size(); i++) {
                v = new TextViewCustom(getContext());
                // Each hour label spans two 32dp columns, so the twelve labels cover the 24 hour
                // columns.
                v.setLayoutParams(new ViewGroup.LayoutParams(Views.convertDpToPx(mBlocSizeDP * 2, getContext()) + 1, ViewGroup.LayoutParams.WRAP_CONTENT));
                v.setText(mHours.get(i));
                v.setTextColor(ContextCompat.getColor(getContext(), mTextColor));
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
                v.setMaxLines(1);
                mLLHours.addView(v);
            }
        }
        // Indexes match the level that createCircle picks; the -1 at index 0 gives empty frequency
        // cells no background, while empty data cells get the grey drawable in color[0].
        int freqColor[] = {-1, R.drawable.v2bb_bttp_circle_grey_2, R.drawable.v2bb_bttp_circle_grey_3, R.drawable.v2bb_bttp_circle_grey_4, R.drawable.v2bb_bttp_circle_grey_5};
        int color[] = {R.drawable.v2bb_ic_bttp_circle_grey, R.drawable.v2bb_bttp_circle_yellow, R.drawable.v2bb_bttp_circle_orange, R.drawable.v2bb_bttp_circle_red, R.drawable.v2bb_ic_circle_star_bttp};
        for(int i = 0; i < mWeekDays.size(); i++) {
            LinearLayout l = new LinearLayout(getContext());
            l.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            l.setOrientation(HORIZONTAL);
            // j runs to 24 inclusive: row 0 gets 24 per-hour frequency circles and no corner cell,
            // and rows 1 to 7 get 24 data cells plus a frequency cell keyed by that row's weekday
            // label.
            for(int j = 0; j <= 24; j++) {
                if(i == 0 && j < 24) {
                    createCircle(mDatasetFreq, freqColor, Integer.toString(j), l);
                }
                else if(i != 0) {
                    if(j == 24) {
                        createCircle(mDatasetFreq, freqColor, mWeekDays.get(i), l);
                    }
                    else {
                        // Row i shows day i - 1, so row 1, under the Monday label, reads keys
                        // "0-0" to "0-23".
                        createCircle(mDataset, color, String.valueOf(i - 1) + "-" + String.valueOf(j), l);
                    }
                }
            }
            svWrapper.addView(l);
        }
        svWrapper.addView(mLLHours);
        mHSV.addView(svWrapper);
        addView(mHSV);
        // Only the hour part of "day-hour" is used. For example, "3-10" centres the column that
        // starts at 320dp in the scroll view.
        if(mMaxDayHour != null && mMaxDayHour.split("-").length == 2) {
            // scroll towards the column of the best hour
            final int scroll = Views.convertDpToPx(Integer.parseInt(mMaxDayHour.split("-")[1]) * mBlocSizeDP + mBlocSizeDP / 2, getContext());
            // Posted with a delay so that the scroll view has been laid out and getWidth is no
            // longer zero when the offset is centred.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mHSV.scrollTo(scroll - (mHSV.getWidth() / 2), 0);
                }
            }, 50);
        }
        if(click) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with a "graph" extra naming this chart; the clicked
                    // view's context is cast to Activity, so the view has to be hosted in an
                    // Activity.
                    Map<String,String> map = new HashMap<>();
                    map.put("graph", "Best_time_to_post");
                    new Router((Activity) v.getContext()).changeActivity(GraphDetailActivity.class, map);
                }
            });
        }
    }

    /**
     * Stores the maps as passed, without copying them, and redraws everything at once.
     */
    public void setDataset(HashMap<String, Integer> dataset, HashMap<String, Integer> datasetFreq, String maxDayHour) {
        mMaxDayHour = maxDayHour;
        mDataset = dataset;
        mDatasetFreq = datasetFreq;
        render();
    }

    /**
     * Appends one 32dp cell to row l: a missing key or a value of 0 or less gives color[0] at 8dp;
     * values 1, 2 and 3 give color[1] to color[3] at 12, 16 and 20dp; 4 or more gives color[4] at
     * 26dp. For example, value 2 sets padding 8, so the size is 32 - 16 = 16dp with 8dp margins,
     * 32dp in all.
     */
    public void createCircle(HashMap m, int[] color, String key, LinearLayout l) {
        int padding = mBlocPaddingDP;
        int res = color[0];
        boolean isEmpty = true;
        if(m.containsKey(key)) {
            // The map is raw, so the value comes back as Object and is cast to int; lookups match
            // the exact string key built by render.
            int value = (int)m.get(key);
            if(value > 0) {
                isEmpty = false;
                if(value == 1) {
                    res = color[1];
                    padding = mBlocPaddingDPYellow;
                }
                else if(value == 2) {
                    res = color[2];
                    padding = mBlocPaddingDPOrange;
                }
                else if(value == 3) {
                    res = color[3];
                    padding = mBlocPaddingDPRed;
                }
                else {
                    res = color[4];
                    padding = mBlocPaddingDPMax;
                }
            }
        }
        if(isEmpty) {
            padding = mBlocPaddingDPGrey;
        }
        int size = mBlocSizeDP - (padding * 2);
        LinearLayout.LayoutParams nw = new LinearLayout.LayoutParams(Views.convertDpToPx(size, getContext()), Views.convertDpToPx(size, getContext()));

        int margin = Views.convertDpToPx(padding, getContext());
        nw.setMargins(margin, margin, margin, margin);
        View v = new View(getContext());
        v.setLayoutParams(nw);
        // -1 means no drawable, so the cell stays blank but still takes up its space.
        if(res != -1) {
            v.setBackground(getResources().getDrawable(res));
        }
        l.addView(v);
    }

    LinearLayout svWrapper;

    @Override
    public void setOnClickListener(OnClickListener li) {
        super.setOnClickListener(li);
        if(svWrapper != null) {
            svWrapper.setOnClickListener(li);
        }
    }
}
