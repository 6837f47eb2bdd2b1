/*
 * Marks calendar days that have scheduled events with a small dot in the accent colour. The
 * calendar asks shouldDecorate about each day, which turns the day into a year-month-day key and
 * looks it up in the event map; decorate then draws the dot on each matching day.
 */
package com.fentalor.iconosquare.library.views.decorator.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.schedule.SchedulerFragment;

import java.util.HashMap;

/**
 * Classe permettant d'ajouter des points pour les events sur le calendrier
 */
public class EventsDecorator implements DayViewDecorator {

    /**
     * Keyed by the date string from SchedulerFragment.getDateYmdFromCalendarDay, and only whether
     * a key is present matters here. While the map is null, no day is decorated.
     */
    private HashMap<String, Integer> mEvents;

    private Context mContext;
    private int mColor;


    public EventsDecorator(Context context){
        mContext = context;

        mColor = ContextCompat.getColor(mContext, R.color.colorAccent);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        String dateTime = SchedulerFragment.getDateYmdFromCalendarDay(day);
        return  (mEvents != null && mEvents.containsKey(dateTime));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, mColor));
    }

    public HashMap<String, Integer> getEvents() {
        return mEvents;
    }

    public void setEvents(HashMap<String, Integer> mEvents) {
        this.mEvents = mEvents;
    }
}
