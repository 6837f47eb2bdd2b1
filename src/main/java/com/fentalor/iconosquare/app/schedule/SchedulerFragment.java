/*
 * Shows the post planner: a month calendar above a list of scheduled posts grouped under day
 * headers, with an optional confirmation overlay after a post has been created. onCreateView wires
 * the views and calendar decorators, then observes the view model's data for the current month.
 * Each result is flattened by convertDataSchedulerPostAPIToRecyclerFormat into header and post
 * rows, and the eventsByDay counts it builds drive both the calendar dots and which days can be
 * picked. Calendar picks, month changes, reset-to-today and swipe-to-refresh all go back through
 * the view model, keyed by a year-month string. When no confirmation extras are present, a
 * background check of autopost rights updates the account, a preference flag and the local
 * database.
 */
package com.fentalor.iconosquare.app.schedule;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.main.WebviewActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewPostPlanerAdapter;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.SchedulerPostAPI;
import com.fentalor.iconosquare.library.api.scheduler.AutopostActivatedDeserializer;
import com.fentalor.iconosquare.library.api.scheduler.SchedulerAPI;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.models.dao.CompteDAO;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.viewmodel.instagram.SchedulerViewModel;
import com.fentalor.iconosquare.library.views.customViews.SquareImageView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;
import com.fentalor.iconosquare.library.views.decorator.calendar.EventsDecorator;
import com.fentalor.iconosquare.library.views.decorator.calendar.SelectedDateDecorator;
import com.fentalor.iconosquare.library.views.decorator.calendar.TodayDateDecorator;
import com.fentalor.iconosquare.library.views.dialog.DialogSchedulerAutopostAlert;
import com.fentalor.iconosquare.library.views.manager.LinearLayoutManagerWithSmoothScroller;
import com.fentalor.iconosquare.library.views.recyclerView.HeaderItemDecoration;
import com.fentalor.iconosquare.library.views.spannable.CustomTypefaceSpan;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Most fields are assigned in onCreateView or addListeners, so they are null until the view has
 * been created.
 */
public class SchedulerFragment extends GenericFragment {

    MaterialCalendarView mCalendar;
    LinearLayout mNoData;
    FloatingActionButton mAddPostCTA;
    RecyclerView mRecyclerView;
    RecyclerViewPostPlanerAdapter mAdapter;
    LinearLayoutManagerWithSmoothScroller mLlm;
    ProgressBar mInitiaLoader;
    LinearLayout mTitleBlock;
    TextViewCustom mTitleText, mTodayText;
    RelativeLayout mResetDateToToday;
    SwipeRefreshLayout mSwipeToRefresh;
    SchedulerViewModel mViewModel;

    Animation calendarAnimIn, calendarAnimOut;
    /**
     * The day shown as selected. selectDate keeps it in step with the calendar, and it is restored
     * when a day without posts is tapped.
     */
    CalendarDay currentSelectedDate;
    /**
     * Kept as fields so their state can be changed later (selected day, event counts), followed by
     * invalidateDecorators to redraw.
     */
    SelectedDateDecorator decoratorSelectedDate;
    EventsDecorator decoratorEvents;

    /**
     * mAutomaticScrolling blocks the month-change reload while reset-to-today moves the calendar.
     * mFromResetDate asks the next loaded result to scroll to the selected day. mIsLoading keeps
     * swipe-to-refresh from starting while the first load is pending.
     */
    boolean mAutomaticScrolling = false,
            mFromResetDate = true,
            mIsLoading = false;

    /**
     * Maps a yyyyMMdd key to the number of posts on that day. It is rebuilt on every conversion
     * and stays null until the first non-empty result.
     */
    HashMap<String,Integer> eventsByDay;

    Context mContext;
    float mCalendarBaseHeight;
    View inflated;

    MainActivity mActivity;

    //By default the PostPlanner loads the "classic" view (i.e. with a button to add a new post)
    //Otherwise, the add button will be hidden
    private int mType = 1;

    /**
     * While true, list scrolling does not collapse the calendar (see the scroll listener in
     * addListeners).
     */
    boolean mNoScroll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // getActivity is cast to MainActivity here without a check, so this fragment may only be
        // hosted by that activity.
        mContext = getContext();
        mActivity = (MainActivity)getActivity();

        ((MainActivity)getActivity()).setTopBarTitle(getResources().getString(R.string.title_postplanner));

        inflated = inflater.inflate(R.layout.fragment_scheduler_instagram, container, false);

        MainActivity activity = (MainActivity)getActivity();
        if(activity != null) activity.hideGlobalDatePicker();

        mTitleBlock = inflated.findViewById(R.id.title);
        mTitleText = inflated.findViewById(R.id.title_text);
        mCalendar = inflated.findViewById(R.id.calendarView);
        mTodayText = inflated.findViewById(R.id.text_current_date);
        mNoData = inflated.findViewById(R.id.no_data);
        mAddPostCTA = inflated.findViewById(R.id.floatingAddButton);
        mRecyclerView = inflated.findViewById(R.id.recyclerview);
        mInitiaLoader = inflated.findViewById(R.id.loader);
        mResetDateToToday = inflated.findViewById(R.id.reset_date);
        mSwipeToRefresh = inflated.findViewById(R.id.swipe_to_refresh);

        //CHANGE HERE FOR POST PLANNER SUCCESS TEXT
        TextViewCustom titleConfirm = inflated.findViewById(R.id.titleConfirm);
        // Appends the emoji to whatever text the layout already set, instead of replacing it.
        titleConfirm.setText(((TextViewCustom) inflated.findViewById(R.id.titleConfirm)).getText() + " 🎉");

        mCalendar.setTopbarVisible(false);

        decoratorSelectedDate = new SelectedDateDecorator(mContext);
        decoratorEvents = new EventsDecorator(mContext);

        // The today decorator is added first and the events decorator last. Only the selected-date
        // and events decorators are mutated later.
        mCalendar.addDecorator(new TodayDateDecorator(mContext));
        mCalendar.addDecorator(decoratorSelectedDate);
        mCalendar.addDecorator(decoratorEvents);

        mCalendar.setWeekDayFormatter(new WeekDayFormatter() {
            @Override
            public CharSequence format(int dayOfWeek) {
                // Week day labels always come from English short names, whatever the device
                // locale. dayOfWeek is used directly as the index into the symbols array.
                SpannableString spannable = new SpannableString(new DateFormatSymbols(new Locale("en")).getShortWeekdays()[dayOfWeek]);
                spannable.setSpan(new CustomTypefaceSpan("", TextViewCustom.getDefautTypeface(mContext)),
                        0, spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimaryDark)),
                        0, spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannable;
            }
        });

        // Today is selected before any data arrives, so the title shows the current month and
        // selectDate's invalidateDecorators has a date to draw.
        currentSelectedDate = CalendarDay.today();

        selectDate(currentSelectedDate);

        // The reset-to-today button shows only today's day-of-month number.
        mTodayText.setText(String.valueOf(CalendarDay.today().getDay()));

        //Get calendar's height
        mCalendarBaseHeight = mCalendar.getHeight() * 8 ;

        //Hide the calendar shortly after the first display
        final Handler h = new Handler();
        // The calendar starts visible and is set to GONE on the main thread 150 ms later. The
        // title click listener then uses GONE to decide to slide it in.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCalendar.setVisibility(View.GONE);
            }
        }, 150);

        mLlm = new LinearLayoutManagerWithSmoothScroller(mContext);
        mLlm.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLlm);
        // The adapter starts with a null dataset. smoothScrollToDay reads getDataset, so it should
        // only run after setDataset has been called.
        mAdapter = new RecyclerViewPostPlanerAdapter(mContext, null);
        mRecyclerView.addItemDecoration(new HeaderItemDecoration(mRecyclerView, mAdapter));
        mRecyclerView.setAdapter(mAdapter);

        // calendarAnimIn and calendarAnimOut are only assigned inside addListeners.
        addListeners();

        // ViewModelProviders.of(this) scopes the view model to this fragment, so it can outlive a
        // recreated view.
        mViewModel = ViewModelProviders.of(this).get(SchedulerViewModel.class);

        // Only the first load sets this flag, and the observer clears it on every result.
        mIsLoading = true;

        // Only the LiveData returned here is observed. Later getData calls in the listeners
        // discard their return value, so this callback is the only place results reach the list
        // and calendar. Tying it to getViewLifecycleOwner stops callbacks once the view is
        // destroyed.
        mViewModel.getData(getDateYmFromCalendarDay(CalendarDay.today())).observe(getViewLifecycleOwner(), (ArrayList<SchedulerPostAPI> schedulerPostAPIS) -> {
            mIsLoading = false;

            mSwipeToRefresh.setRefreshing(false);

            //Hide initial loader
            toggleInitialLoaderVisibility(false);

            // A null or empty result shows the no-data view but leaves eventsByDay and the events
            // decorator unchanged, so dots from a previous month can stay on the calendar.
            if(schedulerPostAPIS != null && schedulerPostAPIS.size() > 0) {
                toggleNoDataVisibility(false);

                // The conversion rebuilds eventsByDay as a side effect, which is why setEvents and
                // the day lookup below must run after it.
                mAdapter.setDataset(convertDataSchedulerPostAPIToRecyclerFormat(schedulerPostAPIS));
                mAdapter.notifyDataSetChanged();

                //Fix for Android issue about Recyclerview's scroll & calendar height changes
                mNoScroll = true;
                Handler handler = new Handler();
                // For 200 ms after new data the scroll listener ignores scrolls, so the relayout
                // of the list does not immediately collapse a calendar the user just opened.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNoScroll = false;
                    }
                }, 200);

                decoratorEvents.setEvents(eventsByDay);
                mCalendar.invalidateDecorators();

                //First load ? scroll to current date if present
                if(mFromResetDate) {
                    mFromResetDate=false;
                    //Scroll to selected date
                    String dayDate = getDateYmdFromCalendarDay(currentSelectedDate);
                    // Scrolls only if the selected day has posts. Otherwise the list stays at its
                    // current position.
                    if(eventsByDay.containsKey(dayDate)) smoothScrollToDay(currentSelectedDate);
                }
            } else {
                toggleNoDataVisibility(true);
            }

        });

        // The extras live on the hosting activity's intent, not on fragment arguments, so they
        // survive until they are removed below.
        final Intent intent = getActivity().getIntent();

        // The overlay is shown only when the flag extra is exactly "1". hasExtra guards
        // getStringExtra returning null for a missing key.
        if (intent.hasExtra("dialog_congratz") && intent.getStringExtra("dialog_congratz").equals("1")) {

            IconosquareApplication app = IconosquareApplication.from(mContext);

            //CHANGE HERE FOR DRAFT SUCCESS TEXT
            // if it's a draft
            if(intent.hasExtra("dialog_congratz_isDraft") && intent.getStringExtra("dialog_congratz_isDraft").equals("1")) {

                TextViewCustom textDate = inflated.findViewById(R.id.text_confirm_title);
                textDate.setText(mContext.getString(R.string.post_successfully_drafted));

            }

            // The date extra is inserted as-is into the formatted resource string. It is not
            // parsed here.
            String dateFormat = mContext.getString(R.string.post_successfully_scheduled_date_hour, intent.getStringExtra("dialog_congratz_date"));

            TextViewCustom textDate = inflated.findViewById(R.id.text_confirm_date);
            textDate.setText(dateFormat);

            textDate = inflated.findViewById(R.id.post_caption);
            textDate.setText(intent.getStringExtra("dialog_congratz_text"));

            textDate = inflated.findViewById(R.id.post_username);
            textDate.setText(app.getCompte().getName());

            // Any failure to load the account avatar is ignored, leaving the image view empty.
            try {
                Glide.with(this)
                        .load(app.getCompte().getPhoto())
                        .apply(new RequestOptions().centerCrop().circleCrop())
                        .into((ImageView)inflated.findViewById(R.id.post_user_avatar));
            } catch (Exception e) {}

            // The "sli", "pho" and "sto" types show the still image and hide the player, and "vid"
            // does the opposite. Any other value leaves both views as the layout defines them.
            switch (intent.getStringExtra("dialog_congratz_type")) {

                case "sli":
                case "pho":
                case "sto":

                    inflated.findViewById(R.id.post_player_container).setVisibility(View.GONE);
                    inflated.findViewById(R.id.post_image).setVisibility(View.VISIBLE);

                    // Only the presence of the isLocal extra matters, not its value. When present,
                    // the uri extra is treated as a file path; otherwise Glide loads it as a URL
                    // string.
                    Glide.with(mContext)
                            .load(intent.hasExtra("dialog_congratz_isLocal") ? new File(intent.getStringExtra("dialog_congratz_uri")) : intent.getStringExtra("dialog_congratz_uri"))
                            .apply(new RequestOptions().fitCenter())
                            .into((SquareImageView)inflated.findViewById(R.id.post_image));

                    break;

                case "vid":

                    inflated.findViewById(R.id.post_player_container).setVisibility(View.VISIBLE);
                    inflated.findViewById(R.id.post_image).setVisibility(View.GONE);

                    ((VideoPlayerCustomView)inflated.findViewById(R.id.post_video))
                            .setDatasourceUrl(intent.getStringExtra("dialog_congratz_uri"));

                    ((VideoPlayerCustomView)inflated.findViewById(R.id.post_video)).start();

                    break;
            }

            // Exactly one of the three message blocks ends up visible. Negative is for autopost
            // with a non-empty error code, positive is for autopost without one, and neutral is
            // for a post that is not autopost.
            if (intent.hasExtra("dialog_congratz_isAutoPost") && intent.getStringExtra("dialog_congratz_isAutoPost").equals("1")) {
                if (intent.hasExtra("dialog_congratz_autoPostError") && !intent.getStringExtra("dialog_congratz_autoPostError").equals("")) {
                    inflated.findViewById(R.id.supp_msg_positive).setVisibility(View.GONE);
                    inflated.findViewById(R.id.supp_msg_neutral).setVisibility(View.GONE);
                    inflated.findViewById(R.id.supp_msg_negative).setVisibility(View.VISIBLE);

                    TextViewCustom linkTextView = inflated.findViewById(R.id.link);

                    // The click is logged first, then the help page is opened in an external
                    // browser. If no app handles the intent or a SecurityException is thrown, the
                    // page opens in the in-app WebviewActivity instead.
                    linkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            IconosquareApplication app = IconosquareApplication.from(mContext);
                            Weblogs wl = app.getWeblogs();
                            wl.addLog(wl.createFullLog(
                                    "PostConfirmationDialog",
                                    "faqClick",
                                    new HashMap<String, String>()));

                            String url = "https://help.example/articles/autopost-supported-images";

                            try {

                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                mContext.startActivity(i);

                            } catch (SecurityException | ActivityNotFoundException e) {

                                HashMap<String, String> extras = new HashMap<String, String>();
                                extras.put("url", url);
                                new Router((Activity) mContext).changeActivity(WebviewActivity.class, extras);
                            }
                        }
                    });

                    // translate error
                    try {
                        // The error code becomes the resource name "autopost_error_" plus the
                        // code. For an unknown code getIdentifier returns 0 and getString throws,
                        // so the catch hides the message instead of showing a wrong one.
                        TextViewCustom text = inflated.findViewById(R.id.error_msg);
                        text.setText(
                                mContext.getString(mContext.getResources().getIdentifier("autopost_error_" + intent.getStringExtra("dialog_congratz_autoPostError"),
                                                "string",
                                                mContext.getPackageName()))
                        );

                    } catch (Exception e) {

                        inflated.findViewById(R.id.error_msg).setVisibility(View.GONE);
                    }

                } else {
                    inflated.findViewById(R.id.supp_msg_positive).setVisibility(View.VISIBLE);
                    inflated.findViewById(R.id.supp_msg_negative).setVisibility(View.GONE);
                    inflated.findViewById(R.id.supp_msg_neutral).setVisibility(View.GONE);
                }
            } else {

                inflated.findViewById(R.id.supp_msg_neutral).setVisibility(View.VISIBLE);
                inflated.findViewById(R.id.supp_msg_positive).setVisibility(View.GONE);
                inflated.findViewById(R.id.supp_msg_negative).setVisibility(View.GONE);
            }

            // The main top bar is hidden while the overlay covers the screen. The close button
            // below shows it again.
            if(this.mActivity != null) this.mActivity.hideMainTopBar();

            inflated.findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);

            inflated.findViewById(R.id.cta_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    inflated.findViewById(R.id.confirm_layout).setVisibility(View.GONE);

                    if(mActivity != null) mActivity.showMainTopBar();

                    // The player is released on close whatever the post type, so a video started
                    // above does not keep playing behind the list.
                    if(((VideoPlayerCustomView)inflated.findViewById(R.id.post_video)) != null) {
                        ((VideoPlayerCustomView) inflated.findViewById(R.id.post_video)).release();
                    }
                }
            });

            // Removing the flag makes the check above fail the next time the view is built from
            // the same intent, so the overlay appears once. The draft, autopost and error extras
            // are not removed here.
            intent.removeExtra("dialog_congratz");

            intent.removeExtra("dialog_congratz_isLocal");
            intent.removeExtra("dialog_congratz_type");
            intent.removeExtra("dialog_congratz_uri");
            intent.removeExtra("dialog_congratz_date");
            intent.removeExtra("dialog_congratz_text");

        } else { // show scheduler autopost confirmation alert

            // The autopost check runs only when no confirmation overlay is shown.
            checkAutopostPerms();
        }

        return inflated;
    }

    /**
     * Registers every UI listener. Called from onCreateView before the view model exists, so
     * listeners that use mViewModel rely on user interaction happening after it is assigned. mType
     * is read here, so setType must be called before the view is created.
     */
    private void addListeners() {
        mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE is the only state that triggers slide-in. A calendar that is visible or
                // mid-animation gets the slide-out instead.
                if (mCalendar.getVisibility() == View.GONE) {
                    mTitleBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                    mCalendar.setVisibility(View.VISIBLE);
                    mCalendar.startAnimation(calendarAnimIn);
                } else {
                    mCalendar.startAnimation(calendarAnimOut);
                }
            }
        });

        calendarAnimIn = AnimationUtils.loadAnimation(mContext, R.anim.push_down_in);
        calendarAnimOut = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);

        // Each animation cancels the other when it starts, so a quick double tap cannot leave both
        // running.
        calendarAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                calendarAnimOut.cancel();
            }
            @Override
            public void onAnimationRepeat(Animation anim) {}
            @Override
            public void onAnimationEnd(Animation anim) {
                // Clearing the view's animation on end lets the scroll listener's getAnimation()
                // == null check tell that no slide is in progress.
                anim.cancel();
                mCalendar.setAnimation(null);
            }
        });

        calendarAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                calendarAnimIn.cancel();
            }
            @Override
            public void onAnimationRepeat(Animation anim) {}
            @Override
            public void onAnimationEnd(Animation anim) {
                anim.cancel();
                // Only the slide-out end hides the calendar and restores the title's bordered
                // background; the slide-in sets a white background before it starts.
                mTitleBlock.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);
                mCalendar.setVisibility(View.GONE);
                mCalendar.setAnimation(null);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll collapses an open calendar, unless an animation is already running or
                // the post-load mNoScroll window is active.
                if(mCalendar.getVisibility() == View.VISIBLE && mCalendar.getAnimation() == null && !mNoScroll)
                    mCalendar.startAnimation(calendarAnimOut);
            }
        });

        // Only days that have posts in the loaded month can be selected. Any other tap shows a
        // toast and re-selects currentSelectedDate, so the calendar never stays on an empty day.
        mCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

                // Scroll to position
                if (selected && eventsByDay != null && eventsByDay.containsKey(getDateYmdFromCalendarDay(date))) {   // if the date is found in the list

                    selectDate(date);

                    if(mCalendar.getVisibility() == View.VISIBLE)
                        mCalendar.startAnimation(calendarAnimOut);

                    smoothScrollToDay(date);

                } else { // if it's not in the list we show no results UI

                    // CalendarDay holds milliseconds, while the Date helper here is given seconds,
                    // hence the division by 1000.
                    String dateShort = Date.convertTimestampLongToDateString(date.getDate().getTime()/1000, "EEEE, d MMMM", mContext);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.post_planer_no_results_for_date, dateShort), Toast.LENGTH_SHORT).show();
                    selectDate(currentSelectedDate);
                }
            }
        });

        mCalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

                // Skipped while reset-to-today moves the calendar, so setCurrentDate there does
                // not select the month's date or start a second reload.
                if(!mAutomaticScrolling) {

                    selectDate(date);

                    // The reload for the new month is requested off the main thread. Its result
                    // arrives only through the observer registered in onCreateView.
                    new Thread(new Runnable() {
                        public void run() {
                            mViewModel.getData(getDateYmFromCalendarDay(date));
                        }
                    }).start();
                }

            }
        });

        mResetDateToToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDay today = CalendarDay.today();
                mAutomaticScrolling = true;
                mCalendar.setCurrentDate(today);
                // The previous selection is kept so the months can be compared after selectDate
                // has overwritten currentSelectedDate.
                CalendarDay oldDate = currentSelectedDate;
                selectDate(today);

                // If today is in the month already loaded, the list just scrolls to it. Otherwise
                // mFromResetDate makes the observer scroll once the new month arrives.
                if(getDateYmFromCalendarDay(oldDate).equals(getDateYmFromCalendarDay(today))) {
                    smoothScrollToDay(today);
                } else {
                    mFromResetDate = true;
                    mViewModel.getData(getDateYmFromCalendarDay(today));
                }

                if(mCalendar.getVisibility() == View.VISIBLE)
                    mCalendar.startAnimation(calendarAnimOut);

                final Handler h = new Handler();
                // The guard is released after 500 ms, long enough for the calendar's month change
                // to fire while it is still set.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAutomaticScrolling = false;
                    }
                }, 500);
            }
        });

        mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during the first load does nothing. Otherwise the month of the calendar's
                // selected day is reloaded, and the observer turns the spinner off.
                if(!mIsLoading) {
                    mSwipeToRefresh.setRefreshing(true);
                    mViewModel.getData(getDateYmFromCalendarDay(mCalendar.getSelectedDate()), true);
                }
            }
        });

        //Adapt view based on type
        if(mType == 2) {
            TextViewCustom note = inflated.findViewById(R.id.nodata_msg);
            note.setText(getString(R.string.post_planer_no_results_fb));
        } else {
            mNoData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCalendar.getVisibility() == View.VISIBLE) {
                        mCalendar.startAnimation(calendarAnimOut);
                    } else {
                        new Router((Activity)mContext).changeActivity(AddPostActivity.class, null);
                    }
                }
            });
        }

        // Only type 1 keeps the add button, so any value other than 1 or 2 gets a clickable empty
        // view but no button.
        if(mType == 1) {
            mAddPostCTA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Router((Activity)mContext).changeActivity(AddPostActivity.class, null);
                }

            });
        } else {
            mAddPostCTA.hide();
        }

        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCalendar.getVisibility() == View.VISIBLE) {
                    mCalendar.startAnimation(calendarAnimOut);
                }
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(mCalendar.getVisibility() == View.VISIBLE) {
                    mCalendar.startAnimation(calendarAnimOut);
                } else {
                    // String.valueOf turns a null tag into "null", which is why that text is
                    // checked along with empty. Rows without a usable id do nothing when tapped.
                    String id = String.valueOf(view.getTag());
                    if(id != null && !id.equals("") && !id.equals("null")) {
                        HashMap<String, String> extras = new HashMap<String, String>();
                        extras.put("id", id);
                        new Router((Activity)mContext).changeActivity(SchedulerPostDetailActivity.class, extras);
                    }
                }

            }
            @Override public void onItemLongClick(View view, int position) {}
        }));
    }

    /**
     * The calendar selection, the "MMMM yyyy" English title, the selected-date decorator and
     * currentSelectedDate are always updated together here, so callers need only this one call.
     */
    private void selectDate(CalendarDay date) {
        Locale locale = new Locale("en");
        SimpleDateFormat smf = new SimpleDateFormat("MMMM yyyy", locale);
        mCalendar.setDateSelected(date, true);
        mTitleText.setText(smf.format(date.getDate()));
        decoratorSelectedDate.setDate(date);
        mCalendar.invalidateDecorators();
        currentSelectedDate = date;
    }

    /**
     * Searches the adapter rows for the header whose keyDate equals the day's yyyyMMdd key and
     * scrolls to the first match. If there is no match, nothing scrolls.
     */
    private void smoothScrollToDay(CalendarDay date) {
        ArrayList<HashMap<String, String>> dataset = mAdapter.getDataset();
        String dayDate = getDateYmdFromCalendarDay(date);
        for(int i = 0; i<dataset.size(); i++) {
            if(dataset.get(i).containsKey("isHeader") &&
                    dayDate.equals(dataset.get(i).get("keyDate"))) {
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Only ever called with false here, once the first result arrives.
     */
    private void toggleInitialLoaderVisibility(boolean display) {
        if(display) {
            mInitiaLoader.setVisibility(View.VISIBLE);
        } else {
            mInitiaLoader.setVisibility(View.GONE);
        }
    }

    /**
     * The empty view and the list are never visible at the same time.
     */
    private void toggleNoDataVisibility(boolean display) {
        if(display) {
            mNoData.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoData.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the year-month key passed to the view model. The month index from getMonth is raised
     * by 1 and zero-padded, so index 2 gives the year followed by "03".
     */
    public static String getDateYmFromCalendarDay(CalendarDay cd) {
        return String.valueOf(  cd.getYear()) +
                (String.valueOf(cd.getMonth()+1).length() == 1 ? "0"+(cd.getMonth()+1) : String.valueOf(cd.getMonth() + 1));
    }

    /**
     * Builds the same key as above plus a zero-padded day, e.g. day 7 adds "07". It must match the
     * "yyyyMMdd" keyDate written by the conversion for lookups and scrolling to work.
     */
    public static String getDateYmdFromCalendarDay(CalendarDay cd) {
        return String.valueOf(  cd.getYear()) +
                (String.valueOf(cd.getMonth()+1).length() == 1 ? "0"+(cd.getMonth()+1) : String.valueOf(cd.getMonth() +1)) +
                (String.valueOf(cd.getDay()).length() == 1 ? "0"+(cd.getDay()) : String.valueOf(cd.getDay()));
    }

    /**
     * A new header row is inserted whenever a post's "EEEE, d MMMM" text differs from the previous
     * post's, so input grouped by day yields one header per day. header_count always equals the
     * output size, and headerPos holds the list index of the row's header. For two posts on day A
     * then one on day B: header A at 0, posts at 1 and 2 with headerPos 0, header B at 3, and its
     * post at 4 with headerPos 3.
     */
    public ArrayList<HashMap<String, String>> convertDataSchedulerPostAPIToRecyclerFormat(ArrayList<SchedulerPostAPI> input) {
        eventsByDay = new HashMap<String, Integer>();
        ArrayList<HashMap<String, String>> convertedData = new ArrayList<HashMap<String, String>>();
        int header_pos = 0, header_count = 0;
        String day = "";

        // Times use the 12-hour "hh:mm a" format when there is no context or the device is not set
        // to 24-hour. If the check throws, "HH:mm" is kept.
        String time_format = "HH:mm";
        try {
            if (getContext() == null || !DateFormat.is24HourFormat(getContext())) {
                time_format = "hh:mm a";
            }
        } catch (Exception e) {

        }

        for(SchedulerPostAPI s : input) {
            HashMap<String, String> tmp = new HashMap<String, String>();
            //Is it a new date ?
            String currentDate = Date.convertTimestampLongToDateString(Long.parseLong(s.getDate()), "EEEE, d MMMM", getContext());
            String currentKeyDate = Date.convertTimestampLongToDateString(Long.parseLong(s.getDate()), "yyyyMMdd", getContext());
            if(!day.equals(currentDate)) {
                //Yes -> Create date header & increase header position as well as counter
                tmp.put("isHeader", "1");
                tmp.put("text", currentDate);
                tmp.put("keyDate", currentKeyDate);
                tmp.put("headerPos", header_count + "");
                day = currentDate;
                header_pos = header_count++;
                convertedData.add(tmp);
                tmp = new HashMap<String, String>();
            }
            tmp.put("hour", Date.convertTimestampLongToDateString(Long.parseLong(s.getDate()), time_format, getContext()));
            tmp.put("img", s.getMinified());
            tmp.put("caption", s.getCaption());
            tmp.put("headerPos", header_pos + "");
            tmp.put("tag", s.getIdIco());
            tmp.put("isDraft", s.isDraft() ? "1" : "0");
            // Values are copied as strings, so a null getter result is stored as a null map value
            // rather than skipped.
            tmp.put("autopost", s.getAutopost());
            tmp.put("validated", s.getValidated());
            tmp.put("mType", s.getType());
            // The "vid" key is added only when the post has a non-empty video; otherwise the row
            // has no such key.
            if(s.getVideo() != null && !s.getVideo().equals("")) {
                tmp.put("vid", "1");
            }
            //Increase header count & add it to the final output
            header_count++;

            //++ for events by day
            if(!eventsByDay.containsKey(currentKeyDate)) {
                eventsByDay.put(currentKeyDate, 1);
            } else {
                eventsByDay.put(currentKeyDate, eventsByDay.get(currentKeyDate) + 1);
            }

            convertedData.add(tmp);

        }

        return convertedData;
    }

    /**
     * Asks the server whether autopost is enabled for the current user token and account. The
     * network call runs on the io scheduler and the result is handled on the main thread. The
     * result sets the account's flag, drives a show-once alert and writes can_autopost to the
     * local compte table.
     */
    private void checkAutopostPerms() {
        IconosquareApplication app = IconosquareApplication.from(this.mContext);

        new API(this.mContext).getRetrofit(AutopostActivatedDeserializer.createGson())
                .create(SchedulerAPI.class)
                .autopostActivated(app.getUser_2().getToken(), app.getCompte().getIdIco())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<GenericObjectDeserializer>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(GenericObjectDeserializer o) {
                        Compte compte = app.getCompte();
                        User user = app.getUser_2();
                        // The preference key combines the alert's prefix with the user and account
                        // ids, so the show-once flag is tracked per user and account pair.
                        String prefName = DialogSchedulerAutopostAlert.PREFS_NAME + "_" +
                                user.getIdIco() + "_" +
                                compte.getIdIco();
                        if(o.isState()) {
                            compte.setCanAutopost(true);
                            if (mContext != null) {
                                SharedPreferences prefs = mContext.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE);
                                // The alert shows only while the stored flag is 0 and the fragment
                                // is attached. The flag is set to 1 even for non-Instagram account
                                // types, so those accounts never get the alert later.
                                if (prefs.getInt(prefName, 0) == 0L && getActivity() != null) {
                                    if (compte.getTypeAccount() == Compte.TYPE_INSTAGRAM
                                            || compte.getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new DialogSchedulerAutopostAlert(mContext).show();
                                            }
                                        });
                                    prefs.edit().putInt(prefName, 1).apply();
                                }
                            }
                        } else {
                            compte.setCanAutopost(false);
                            if (mContext != null) {
                                // Resetting the flag to 0 when autopost is off lets the alert
                                // appear again once it is turned back on.
                                mContext.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(prefName, 0).apply();
                            }
                        }

                        CompteDAO cd = app.getDatabase().getCompteDAO();
                        try {
                            // The row id comes from the Compte object and is concatenated into the
                            // statement. An IllegalArgumentException is logged to Crashlytics with
                            // the account data, then rethrown.
                            cd.execSQL("UPDATE compte SET can_autopost=" +
                                    (compte.getCanAutopost() ? "1" : "0") +
                                    " WHERE id=" +
                                    compte.getId());
                        } catch (IllegalArgumentException e) {
                            Crashlytics.log("Query data : " + compte.toString());
                            throw e;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Must be called before onCreateView, because addListeners reads mType only once while the
     * view is being built. Type 1 keeps the add button and type 2 changes the empty-state message.
     */
    public void setType(int type) {
        mType = type;
    }
}
