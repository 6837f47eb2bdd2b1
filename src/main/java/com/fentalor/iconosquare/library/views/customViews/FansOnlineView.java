/*
 * Draws a week-by-hour heat map: seven weekday rows of 24 hourly cells, coloured from a map whose
 * keys are "day-hour" strings and whose values are counts. Each call to render keeps the weekday
 * column and hour labels once built, but discards and rebuilds the scrolling grid. It rewrites the
 * map's values in place to a 0–100 scale between the smallest and largest value, picks a colour
 * bucket per cell and draws the largest cell as a star. It then scrolls the grid toward the
 * busiest hour. setDataset swaps the map and re-renders, and setOnClickListener stores its
 * listener so each rebuilt grid wrapper receives it.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import java.util.Map;

public class FansOnlineView extends LinearLayout {

    /**
     * Key of the largest value seen in the last render; it stays "0-0" when no value is above
     * zero.
     */
    String mMaxDayHour = "0-0";
    /**
     * Raw maximum and minimum from the last render, taken before the values are normalised.
     */
    long maxVal = 0;
    long minVal = 0;

    /**
     * Each cell is 32 dp minus 1 dp of margin on every side, so cells draw 30 dp squares on a 32
     * dp pitch that matches the 32 dp weekday labels.
     */
    private static final int mBlocSizeDP = 32;
    private static final int mBlocPaddingDP = 1;
    private static final int mTextColor = R.color.v2bb_dark_grey_darker;

    /******************************** PROPERTIES ******************************/

    HashMap<String, Long> mDataset = new HashMap<>();

    LinearLayout mLLWeekdays, mLLHours;
    HorizontalScrollView mHSV;
    LinearLayout svWrapper;
    OnClickListener mClickListener;

    /**
     * Seven weekday labels index the grid rows, and twelve hour labels cover the 24 cells at two
     * hours each.
     */
    ArrayList<String> mWeekDays;
    ArrayList<String> mHours;


    public FansOnlineView(Context context) {
        super(context);
        this.render();
    }
    public FansOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.render();
    }
    public FansOnlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.render();
    }



    /**
     * Safe to call repeatedly: the label lists and weekday column are created only on the first
     * call, while the scroll view, wrapper and cells are recreated every time.
     */
    public void render() {
        this.setClickable(true);
        this.setFocusable(true);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);

        if (mWeekDays == null) {
            mWeekDays = new ArrayList<>();
            mWeekDays.add(this.getContext().getString(R.string.monday_short));
            mWeekDays.add(this.getContext().getString(R.string.tuesday_short));
            mWeekDays.add(this.getContext().getString(R.string.wednesday_short));
            mWeekDays.add(this.getContext().getString(R.string.thursday_short));
            mWeekDays.add(this.getContext().getString(R.string.friday_short));
            mWeekDays.add(this.getContext().getString(R.string.saturday_short));
            mWeekDays.add(this.getContext().getString(R.string.sunday_short));
        }
        if (mLLWeekdays == null) {
            mLLWeekdays = new LinearLayout(this.getContext());
            mLLWeekdays.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLLWeekdays.setOrientation(VERTICAL);

            // Each weekday label is a 32 dp square, so it sits level with one 32 dp grid row.
            for (int i=0; i<mWeekDays.size(); i++) {
                TextViewCustom tv = new TextViewCustom(this.getContext());
                tv.setLayoutParams(new ViewGroup.LayoutParams(
                        Views.convertDpToPx(mBlocSizeDP, this.getContext()),
                        Views.convertDpToPx(mBlocSizeDP, this.getContext())));

                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setText(mWeekDays.get(i));
                tv.setTextColor(ContextCompat.getColor(this.getContext(), mTextColor));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.v2bb_text_size_small));
                tv.setMaxLines(1);
                mLLWeekdays.addView(tv);
            }
            this.addView(mLLWeekdays);
        }

        if (mHSV != null) {
            // Drops the previous grid so the layout never holds two scroll views after a
            // re-render.
            mHSV.removeAllViews();
            this.removeView(mHSV);
        }
        mHSV = new HorizontalScrollView(this.getContext());
        // Weight 1 lets the scroll view fill the width left beside the weekday column.
        mHSV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        if (svWrapper != null) {
            // Empties the old wrapper so the reused hour-label row loses its parent; Android
            // refuses to add a view that already has one, and the row is added to the new wrapper
            // below.
            svWrapper.removeAllViews();
        }
        svWrapper = new LinearLayout(this.getContext());
        svWrapper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        svWrapper.setOrientation(LinearLayout.VERTICAL);
        // A listener set before this render is carried over to the freshly created wrapper.
        if (mClickListener != null) {
            svWrapper.setOnClickListener(mClickListener);
        }



        if (mHours == null) {

            mHours = new ArrayList<>();
            mHours.add(this.getContext().getString(R.string.hour_12am));
            mHours.add(this.getContext().getString(R.string.hour_02am));
            mHours.add(this.getContext().getString(R.string.hour_04am));
            mHours.add(this.getContext().getString(R.string.hour_06am));
            mHours.add(this.getContext().getString(R.string.hour_08am));
            mHours.add(this.getContext().getString(R.string.hour_10am));
            mHours.add(this.getContext().getString(R.string.hour_12pm));
            mHours.add(this.getContext().getString(R.string.hour_02pm));
            mHours.add(this.getContext().getString(R.string.hour_04pm));
            mHours.add(this.getContext().getString(R.string.hour_06pm));
            mHours.add(this.getContext().getString(R.string.hour_08pm));
            mHours.add(this.getContext().getString(R.string.hour_10pm));
        }
        if (mLLHours == null) {
            mLLHours = new LinearLayout(this.getContext());
            mLLHours.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLLHours.setOrientation(HORIZONTAL);
            mLLHours.setPadding(0, 0, 0, Views.convertDpToPx(4, this.getContext()));

            for (int i=0; i<mHours.size(); i++) {
                TextViewCustom tv = new TextViewCustom(this.getContext());
                // Each label spans two hourly cells
                tv.setLayoutParams(new ViewGroup.LayoutParams(
                        Views.convertDpToPx(mBlocSizeDP*2, this.getContext()) + 1,
                        LayoutParams.WRAP_CONTENT));
                tv.setText(mHours.get(i));
                tv.setTextColor(ContextCompat.getColor(this.getContext(), mTextColor));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.text_size_small));
                tv.setMaxLines(1);
                mLLHours.addView(tv);
            }
        }


        // One params object serves every ordinary cell: 30 dp square with a 1 dp margin all round.
        LayoutParams params = new LayoutParams(
                Views.convertDpToPx(mBlocSizeDP-mBlocPaddingDP*2, this.getContext()),
                Views.convertDpToPx(mBlocSizeDP-mBlocPaddingDP*2, this.getContext()));

        int margin = Views.convertDpToPx(mBlocPaddingDP, this.getContext());
        params.setMargins(margin, margin, margin, margin);


        int color0 = ContextCompat.getColor(this.getContext(), R.color.fans_online_0);
        int color25 = ContextCompat.getColor(this.getContext(), R.color.fans_online_25);
        int color50 = ContextCompat.getColor(this.getContext(), R.color.fans_online_50);
        int color75 = ContextCompat.getColor(this.getContext(), R.color.fans_online_75);
        int color95 = ContextCompat.getColor(this.getContext(), R.color.fans_online_95);
        int color100 = ContextCompat.getColor(this.getContext(), R.color.fans_online_100);
        int colorMax = ContextCompat.getColor(this.getContext(), R.color.fans_online_max);


        // firstVal lets the first entry seed minVal whatever its value. maxVal starts at 0, so
        // only a value above zero can move mMaxDayHour off "0-0".
        boolean firstVal = true;
        maxVal = 0;
        mMaxDayHour = "0-0";

        for(Map.Entry<String, Long> entry: mDataset.entrySet()) {
            if (entry.getValue() > maxVal) {
                mMaxDayHour = entry.getKey();
                maxVal = entry.getValue();
            }
            if (firstVal || entry.getValue() < minVal) {
                minVal = entry.getValue();
                firstVal = false;
            }
        }
        // Normalize values to a 0-100 scale
        long delta = maxVal - minVal;
        // Replacing the value of a key already present is not a structural change to a HashMap, so
        // this loop can write while iterating. Example: min 10, max 50 gives delta 40, and a value
        // of 30 becomes (20 × 100) / 40 = 50; integer division truncates.
        for(Map.Entry<String, Long> entry: mDataset.entrySet()) {
            long val = entry.getValue() - minVal;
            if (val < 0) {
                val = 0;
            }
            // Because the map is the caller's own object, the caller sees the 0–100 values
            // afterwards. A second pass leaves them as they are, since min is then 0 and max 100.
            if (delta > 0) {
                mDataset.put(entry.getKey(), (val * 100) / delta);
            }
            else {
                // When delta is 0 (an empty map or all values equal), every value becomes 0 and
                // every cell gets the lowest colour.
                mDataset.put(entry.getKey(), 0L);
            }
        }

        // Row i is the weekday index and cell j the hour, so the key "2-14" is the third weekday
        // at hour 14. The extra j == 24 step appends a spacer of the default margin width at the
        // end of each row.
        for (int i=0; i<mWeekDays.size(); i++) {
            LinearLayout llWeek = new LinearLayout(this.getContext());
            llWeek.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            llWeek.setOrientation(HORIZONTAL);

            for (int j=0; j<=24; j++) {
                if (j==24) {
                    View v = new View(this.getContext());
                    v.setLayoutParams(new ViewGroup.LayoutParams(
                            Math.round(this.getContext().getResources().getDimension(R.dimen.v2bb_margin_default)),
                            Views.convertDpToPx(mBlocSizeDP-mBlocPaddingDP*2, this.getContext())));
                    llWeek.addView(v);
                }
                else {
                    String key = String.valueOf(i) + "-" + String.valueOf(j);


                    // A cell whose key is absent from the map keeps value 0 and the lowest colour.
                    long value = 0;
                    int color = color0;
                    if (mDataset.containsKey(key)) {
                        value = mDataset.get(key);

                        if (value > 0) {
                            // Buckets: 1–25, 26–50, 51–75, 76–95, 96–99, and exactly 100. After
                            // normalisation only an entry equal to the raw maximum reaches 100,
                            // because (val × 100) / delta is 100 only when val equals delta.
                            if (value <= 25) {
                                color = color25;
                            } else if (value <= 50) {
                                color = color50;
                            } else if (value <= 75) {
                                color = color75;
                            } else if (value <= 95) {
                                color = color95;
                            } else if (value < 100) {
                                color = color100;
                            } else {
                                color = colorMax;
                            }
                        } else {
                            color = color0;
                        }

                    }

                    // Top cells get a rounded background holding a star tinted with the max
                    // colour; all other cells are a tinted rounded square.
                    if (color == colorMax) {
                        LinearLayout ll = new LinearLayout(this.getContext());
                        ll.setLayoutParams(params);
                        ll.setBackgroundResource(R.drawable.v2bb_fan_online_rounded);

                        ImageView iv = new ImageView(this.getContext());
                        iv.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        iv.setImageResource(R.drawable.v2bb_ic_star_full);
                        iv.setColorFilter(color);
                        ll.addView(iv);
                        llWeek.addView(ll);
                    }
                    else {
                        ImageView v = new ImageView(this.getContext());
                        v.setLayoutParams(params);
                        v.setImageResource(R.drawable.v2bb_button_accent_rounded);
                        v.setColorFilter(color);
                        llWeek.addView(v);
                    }
                }
            }
            svWrapper.addView(llWeek);
        }



        // The hour labels go below the seven rows inside the same wrapper, so they scroll together
        // with the grid.
        svWrapper.addView(mLLHours);
        mHSV.addView(svWrapper);

        this.addView(mHSV);


        // Centre the view near the busiest hour. Example: hour 14 scrolls to 14 cell widths minus
        // half the scroll view width.
        if (mMaxDayHour != null && mMaxDayHour.split("-").length == 2) {
            final int scroll = Integer.parseInt(mMaxDayHour.split("-")[1]) * Views.convertDpToPx(mBlocSizeDP, this.getContext());

            // Posted 50 ms later so the new scroll view has been laid out and has a width. The
            // runnable reads the mHSV field when it runs, so it acts on whichever scroll view is
            // current at that moment.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHSV.scrollTo(scroll - (mHSV.getWidth()/2), 0);
                }
            }, 50);
        }

    }



    /**
     * Keeps a reference to the caller's map rather than a copy, and render then overwrites its
     * values.
     */
    public void setDataset(HashMap<String, Long> dataSet) {
        mDataset = dataSet;
        this.render();
    }


    /***************************** EVENTS *******************************/

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Also set on the grid wrapper so taps inside the scroll area reach the listener. A later
        // render gives the new wrapper this listener too.
        super.setOnClickListener(listener);
        mClickListener = listener;
        // The null check covers calls made before render has created the wrapper.
        if (svWrapper != null) {
            svWrapper.setOnClickListener(listener);
        }
    }

    /******************************** ACCESSORS/MUTATORS/ITERATORS *******************************/

    public String getMaxDayHour() { return mMaxDayHour; }

}
