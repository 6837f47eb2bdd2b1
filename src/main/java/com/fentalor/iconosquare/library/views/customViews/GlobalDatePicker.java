/*
 * Shows a bar with a calendar icon, the title of the app-wide selected period and an arrow;
 * tapping it opens a period dialog. The dialog callback stores a changed period in the
 * application, refreshes the title, writes log entries and tells any attached RecyclerView adapter
 * to rebind. When a RecyclerView is attached, its scroll distance is added to a counter clamped
 * between 0 and 300 px. That counter slides the bar upward through a negative top margin, up to
 * the height captured on its first non-zero layout. The sliding therefore needs the bar to sit
 * inside a RelativeLayout and to have been laid out once.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.dialog.DialogGlobalDatePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GlobalDatePicker extends LinearLayout {

    /******************************** PROPERTIES ******************************/

    TextViewCustom mTitle;
    ImageView mIconCalendar;
    ImageView mIconArrow;

    /**
     * Stays -1 until a layout pass gives the bar a non-zero height; until then scrolling does not
     * move the bar.
     */
    int mInitialHeight = -1;

    /**
     * Period rows, each a map with "id", "title" and "subtitle", built on the first dialog open
     * and cached. setExcludeCurrentDay clears them so the subtitles are rebuilt.
     */
    private ArrayList<Map<String, String>> mDataset;

    /**
     * Kept in a field so the dialog callback can read the chosen value from it.
     */
    private DialogGlobalDatePicker mDialogOptions;


    /**** AUTO REMOVE : IF WE HIDE/SHOW ON SCROLL *****/
    private RecyclerView mRecyclerView;
    /**
     * Created once and reused, so detaching removes the same instance that was added.
     */
    private RecyclerView.OnScrollListener mRecyclerListener;
    /**
     * Scroll distance in pixels over which the bar slides fully out of view.
     */
    private long scrollMaxToHide = 300;
    private long scrollCurrent = 0;
    /**
     * Passed to the period-timestamp calculation, so it changes only the date-range subtitles.
     */
    private boolean excludeCurrentDay = false;

    /****************** CONSTRUCTORS *****************/

    public GlobalDatePicker(Context context) {
        super(context);
        this.render();
    }
    public GlobalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.render();
    }
    public GlobalDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.render();
    }


    /****************** METHODS *****************/

    private void render() {
        int padding = (int) this.getResources().getDimension(R.dimen.v2bb_margin_lower);

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);
        this.setPadding(padding, padding, padding, padding);

        mTitle = new TextViewCustom(this.getContext());
        // Zero width with weight 1 makes the title fill the space between the two icons.
        mTitle.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getResources().getDimension(R.dimen.v2bb_text_size_activity_title));
        mTitle.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorBlack));
        mTitle.setPadding(padding, 0, 0, 0);

        int size = (int) this.getResources().getDimension(R.dimen.picto_base_size);
        // Both icons share one square params object sized to the base pictogram dimension.
        LayoutParams params = new LayoutParams(size, size);
        mIconCalendar = new ImageView(this.getContext());
        mIconCalendar.setLayoutParams(params);
        mIconCalendar.setImageResource(R.drawable.v2bb_ic_calendar);
        mIconCalendar.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.v2bb_dark));

        mIconArrow = new ImageView(this.getContext());
        mIconArrow.setLayoutParams(params);
        mIconArrow.setImageResource(R.drawable.v2bb_ic_arrow);
        mIconArrow.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.v2bb_dark));

        this.addView(mIconCalendar);
        this.addView(mTitle);
        this.addView(mIconArrow);

        // The title comes from the application's stored period, so every picker shows the same
        // selection.
        this.initTextWithApplicationData();

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPeriodDialog(GlobalDatePicker.this);
            }
        });

        // Remember the initial height once the view has been laid out
        final ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        // The listener removes itself once the picker, shown, has a height, so the height is
        // captured once. Later top-margin changes cannot overwrite it.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (GlobalDatePicker.this.getHeight() == 0) {
                        return;
                    }
                    GlobalDatePicker.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mInitialHeight = GlobalDatePicker.this.getHeight();
                }
            });
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }


    public void initTextWithApplicationData() {
        String selectedPeriod = IconosquareApplication.from(this.getContext()).getSelectedGlobalPeriod();
        this.setTitle(this.getTitleFromPeriodID(selectedPeriod));
    }

    private String getTitleFromPeriodID(String id) {
        return Date.getPeriodText(this.getContext(), id);
    }
    private String getSubtitleFromPeriodID(String id) {
        // The subtitle is "dd MMM yy - dd MMM yy", built from range[0] as the start and range[1]
        // as the end.
        long[] range = Date.getPeriodTimestamps(this.getContext(), id, excludeCurrentDay);

        return Date.convertTimestampLongToDateString(range[0], "dd MMM yy", this.getContext()) +
                        " - " +
                        Date.convertTimestampLongToDateString(range[1], "dd MMM yy", this.getContext());
    }


    /******************************** PERIOD CONTROLLER *******************************/


    public void showPeriodDialog(final GlobalDatePicker view) {

        if (mDataset == null) {
            mDataset = new ArrayList<>();
            for(int i=0; i < Date.GLOBAL_DATE_PICKER_DATES.length; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", Date.GLOBAL_DATE_PICKER_DATES[i]);
                map.put("title", getTitleFromPeriodID(Date.GLOBAL_DATE_PICKER_DATES[i]));
                map.put("subtitle", getSubtitleFromPeriodID(Date.GLOBAL_DATE_PICKER_DATES[i]));

                mDataset.add(map);
            }
        }

        // A new dialog is made on each open, preselected with the currently stored period.
        mDialogOptions = new DialogGlobalDatePicker(this.getContext(),
                mDataset, IconosquareApplication.from(this.getContext()).getSelectedGlobalPeriod());
        mDialogOptions.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                Context c = GlobalDatePicker.this.getContext();

                IconosquareApplication ia = IconosquareApplication.from(c);
                final String newPeriod = mDialogOptions.getSelectedValue();

                // If the same period is picked again, nothing is stored or refreshed and only the
                // close is logged.
                if (!ia.getSelectedGlobalPeriod().equals(newPeriod)) {
                    ia.setSelectedGlobalPeriod(newPeriod);


                    ((Activity)GlobalDatePicker.this.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalDatePicker.this.initTextWithApplicationData();

                            Weblogs weblogs = IconosquareApplication.from(GlobalDatePicker.this.getContext()).getWeblogs();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("period", String.valueOf(newPeriod));
                            weblogs.addLog(weblogs.createFullLog("stats", "changePeriod", params));

                            if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }


                // Logged on every callback, whether or not the period changed.
                Weblogs weblogs = IconosquareApplication.from(GlobalDatePicker.this.getContext()).getWeblogs();
                weblogs.addLog(weblogs.createFullLog("stats", "closePeriods", null));

                return true;
            }
        });

        // The callback is set before run, so it is in place for any selection made in the dialog.
        mDialogOptions.run();


        Weblogs weblogs = IconosquareApplication.from(this.getContext()).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("stats", "openPeriods", null));
    }



    /******************************** RECYCLER VIEW CONTROLLER *******************************/

    public void setRecyclerView(RecyclerView rv) {
        // Detaches from the previous list first, so an old list can no longer move the bar.
        if (mRecyclerView != null) {
            removeRecyclerViewListeners();
        }
        mRecyclerView = rv;
        // Passing null only detaches.
        if (mRecyclerView != null) {
            addRecyclerViewListeners();
        }
    }

    private void addRecyclerViewListeners() {
        if (mRecyclerListener == null) {
            mRecyclerListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // dy is positive when scrolling down. Example: +120 then -200 gives -80, which
                    // is clamped back to 0; a total of 450 is held at 300.
                    scrollCurrent += dy;
                    if (scrollCurrent < 0) {
                        scrollCurrent = 0;
                    } else if (scrollCurrent > scrollMaxToHide) {
                        scrollCurrent = scrollMaxToHide;
                    }

                    animateVisibility();
                }
            };
        }
        // The counter restarts at 0 for each newly attached list.
        scrollCurrent = 0;
        mRecyclerView.addOnScrollListener(mRecyclerListener);
    }

    private void removeRecyclerViewListeners() {
        mRecyclerView.removeOnScrollListener(mRecyclerListener);
    }

    private void animateVisibility() {
        if (mInitialHeight > -1) {
            // Example: a counter of 150 of 300 gives a ratio of 0.5; with a captured height of 120
            // px the top margin is -60. At 300 the whole bar is pushed above its slot.
            int topMargin = -(int) ((float) com.fentalor.iconosquare.library.utils.Number.round((float)scrollCurrent/(float)scrollMaxToHide, 2) * mInitialHeight);
            // The cast means the parent must be a RelativeLayout. Setting the margins also resets
            // left, right and bottom to 0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) GlobalDatePicker.this.getLayoutParams();

            params.setMargins(0, topMargin, 0, 0);
            this.setLayoutParams(params);
        }
    }

    /******************************** SET/GET *******************************/
    public void setExcludeCurrentDay(boolean excludeCurrentDay) {
        this.excludeCurrentDay = excludeCurrentDay;
        // Clearing the cache makes the next dialog open rebuild every subtitle with the new flag.
        mDataset = null;
        initTextWithApplicationData();
    }
}
