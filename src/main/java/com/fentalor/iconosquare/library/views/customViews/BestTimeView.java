/*
 * Draws a scrollable grid of rounded squares, with seven weekday rows and 24 hour columns, each
 * tinted by the value under its "day-hour" key in one of four bands or grey. setDataset stores the
 * map and the best "day-hour" key and calls render. render creates the weekday and hour labels
 * once, but rebuilds the scroll view, its wrapper and every cell on each call, then scrolls so
 * that the best hour's column is centred. The palette flag and the click listener are kept in
 * fields so that every rebuild uses them. setIsColorBlue does not redraw by itself.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Views;

import java.util.ArrayList;
import java.util.HashMap;

public class BestTimeView extends LinearLayout {

    /**
     * Keys are "day-hour", with day 0 (the Monday row) to 6 and hour 0 to 23; each value picks a
     * colour band in render.
     */
    HashMap<String, Integer> mDataset = new HashMap<>();
    /**
     * Only the hour after the dash drives the initial scroll.
     */
    String mMaxDayHour = "0-0";
    ArrayList<String> mWeekDays;
    ArrayList<String> mHours;
    LinearLayout mLLWeekdays;
    LinearLayout mLLHours;
    HorizontalScrollView mHSV;

    private static final int mBlocSizeDP = 32;
    private static final int mBlocPaddingDP = 1;
    private static final int mTextColor = R.color.v2bb_dark_grey_darker;
    /**
     * Chooses blue or purple tints at the next render, so it has to be set before setDataset to
     * affect the drawn grid.
     */
    boolean mIsColorBlue = false;

    public BestTimeView(Context context) {
        super(context);
        render();
    }

    public BestTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        render();
    }

    public BestTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render();
    }

    /**
     * Can run many times: the label views are created once, while the scroll view, its wrapper and
     * all cells are rebuilt from the current fields.
     */
    public void render() {
        this.setClickable(true);
        this.setFocusable(true);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);
        if(mWeekDays == null) {
            mWeekDays = new ArrayList<>();
            mWeekDays.add(getContext().getString(R.string.monday_short));
            mWeekDays.add(getContext().getString(R.string.tuesday_short));
            mWeekDays.add(getContext().getString(R.string.wednesday_short));
            mWeekDays.add(getContext().getString(R.string.thursday_short));
            mWeekDays.add(getContext().getString(R.string.friday_short));
            mWeekDays.add(getContext().getString(R.string.saturday_short));
            mWeekDays.add(getContext().getString(R.string.sunday_short));
        }
        // Seven labels, each 32dp high to match one grid row, created on the first render and kept
        // beside the scroll view.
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
        // Emptying the old wrapper detaches the reused mLLHours so it can be added to the new
        // wrapper, since a view that already has a parent can't be added again.
        if(svWrapper != null) {
            svWrapper.removeAllViews();
        }
        svWrapper = new LinearLayout(getContext());
        svWrapper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        svWrapper.setOrientation(LinearLayout.VERTICAL);
        // A click listener set before this render goes on the new wrapper too.
        if(mOnClickListener != null) {
            svWrapper.setOnClickListener(mOnClickListener);
        }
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
                // Each label is two columns wide, so the twelve labels span the 24 hours.
                v.setLayoutParams(new ViewGroup.LayoutParams(Views.convertDpToPx(mBlocSizeDP * 2, getContext()) + 1, ViewGroup.LayoutParams.WRAP_CONTENT));
                v.setText(mHours.get(i));
                v.setTextColor(ContextCompat.getColor(getContext(), mTextColor));
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
                v.setMaxLines(1);
                mLLHours.addView(v);
            }
        }
        // All cells share one params object: 30dp squares plus a 1dp margin on each side fill a
        // 32dp column, which matches the label sizes and the scroll arithmetic.
        LayoutParams layoutParams = new LayoutParams(Views.convertDpToPx(mBlocSizeDP - 2, getContext()), Views.convertDpToPx(mBlocSizeDP - 2, getContext()));
        int margin = Views.convertDpToPx(mBlocPaddingDP, getContext());
        layoutParams.setMargins(margin, margin, margin, margin);
        int grey = 0;
        int min = 0;
        int average = 0;
        int high = 0;
        int max = 0;
        // Both palettes use the same light grey for empty cells; only the four value bands change
        // colour.
        if(mIsColorBlue) {
            grey = ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter);
            min = ContextCompat.getColor(getContext(), R.color.v2bb_blue_lightest);
            average = ContextCompat.getColor(getContext(), R.color.v2bb_blue_light);
            high = ContextCompat.getColor(getContext(), R.color.v2bb_blue_dark);
            max = ContextCompat.getColor(getContext(), R.color.v2bb_blue_main);
        }
        else {
            grey = ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter);
            min = ContextCompat.getColor(getContext(), R.color.v2bb_purple_light);
            average = ContextCompat.getColor(getContext(), R.color.v2bb_purple);
            high = ContextCompat.getColor(getContext(), R.color.v2bb_purple_dark);
            max = ContextCompat.getColor(getContext(), R.color.v2bb_purple_main);
        }
        ImageView v;
        for(int i = 0; i < mWeekDays.size(); i++) {
            LinearLayout l = new LinearLayout(getContext());
            l.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            l.setOrientation(HORIZONTAL);
            for(int j = 0; j <= 24; j++) {
                // Column 24 is a spacer of the default margin width after the 24 hour cells, not a
                // data cell.
                if(j == 24) {
                    View spacer = new View(getContext());
                    spacer.setLayoutParams(new ViewGroup.LayoutParams(Math.round(getContext().getResources().getDimension(R.dimen.v2bb_margin_default)), Views.convertDpToPx(mBlocSizeDP - 2, getContext())));
                    l.addView(spacer);
                }
                else {
                    int color = grey;
                    // Bands: missing or 0 and below is grey, 1 to 25 is min, 26 to 50 is average,
                    // 51 to 75 is high, and above 75 is max. For example, 60 fails the first two
                    // tests and gets high.
                    if (mDataset.containsKey(String.valueOf(i) + "-" + String.valueOf(j))) {
                        int value = mDataset.get(String.valueOf(i) + "-" + String.valueOf(j));
                        if (value > 0) {
                            if (value <= 25) {
                                color = min;
                            } else if (value <= 50) {
                                color = average;
                            } else if (value <= 75) {
                                color = high;
                            } else {
                                color = max;
                            }
                        }
                    }
                    v = new ImageView(getContext());
                    v.setLayoutParams(layoutParams);
                    // Every cell uses the same drawable, and setColorFilter tints it to the chosen
                    // band.
                    v.setImageResource(R.drawable.v2bb_button_accent_rounded);
                    v.setColorFilter(color);
                    l.addView(v);
                }
            }
            svWrapper.addView(l);
        }
        svWrapper.addView(mLLHours);
        mHSV.addView(svWrapper);
        addView(mHSV);
        if(mMaxDayHour != null && mMaxDayHour.split("-").length == 2) {
            String maxDayHourArray[] = mMaxDayHour.split("-");
            // Centres the column of the best hour: "2-14" centres the column that starts at 448dp.
            // HorizontalScrollView.scrollTo clamps negative results to 0.
            final int scroll = Views.convertDpToPx(Integer.parseInt(maxDayHourArray[1]) * mBlocSizeDP + mBlocSizeDP / 2, getContext());
            // Delayed so that the scroll view has a measured width when the centring offset is
            // applied.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mHSV.scrollTo(scroll - (mHSV.getWidth() / 2), 0);
                }
            }, 50);

        }
    }

    /**
     * Stores the map as passed and redraws, rebuilding every cell.
     */
    public void setDataset(HashMap<String, Integer> dataset, String maxDayHour) {
        mMaxDayHour = maxDayHour;
        mDataset = dataset;
        render();
    }

    LinearLayout svWrapper;
    /**
     * Kept so that render can attach the listener to each new wrapper it creates.
     */
    OnClickListener mOnClickListener;

    @Override
    public void setOnClickListener(OnClickListener li) {
        super.setOnClickListener(li);
        mOnClickListener = li;
        if(svWrapper != null) {
            svWrapper.setOnClickListener(li);
        }
    }

    public void setIsColorBlue(boolean isBlue) {
        mIsColorBlue = isBlue;
    }
}
