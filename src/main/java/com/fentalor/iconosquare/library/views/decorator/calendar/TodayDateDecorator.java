/*
 * Gives the current day a light gradient circle on the calendar. The date is captured once in the
 * constructor and there is no setter, so the highlighted day stays the one that was current at
 * construction.
 */
package com.fentalor.iconosquare.library.views.decorator.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.fentalor.iconosquare.R;

/**
 * Classe permettant de définir le style de la date du jour sur le calendrier
 */
public class TodayDateDecorator implements DayViewDecorator {

    private CalendarDay date;

    private Context mContext;


    public TodayDateDecorator(Context context){
        mContext = context;

        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Only the selection background changes, and text colour is left to the calendar, unlike
        // the selected-date style. The background is skipped when the drawable fails to load.
        Drawable backgroundTest = ContextCompat.getDrawable(mContext, R.drawable.v2bb_circle_gradient_light);
        if (backgroundTest != null) {
            view.setSelectionDrawable(backgroundTest);
        }
    }
}
