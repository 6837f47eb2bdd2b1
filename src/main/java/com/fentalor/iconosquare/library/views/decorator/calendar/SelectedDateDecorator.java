/*
 * Styles one chosen day on the calendar with a selection background and white text. The decorator
 * starts on today's date, and setDate moves it; the calendar then applies decorate to whichever
 * day equals the stored date.
 */
package com.fentalor.iconosquare.library.views.decorator.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.fentalor.iconosquare.R;

/**
 * Classe permettant de définir le style de la date sélectionnée sur le calendrier
 */
public class SelectedDateDecorator implements DayViewDecorator {

    /**
     * The day currently highlighted; when it is null, shouldDecorate rejects every day.
     */
    private CalendarDay date;

    private Context mContext;


    public SelectedDateDecorator(Context context){
        mContext = context;

        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return ( date != null && day.equals(date));
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The drawable is applied only if the resource resolves, while the white text span is
        // added either way.
        Drawable backgroundTest = ContextCompat.getDrawable(mContext, R.drawable.v2bb_calendar_selected_state);
        if (backgroundTest != null) {
            view.setSelectionDrawable(backgroundTest);
        }

        view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWhite)));
    }

    /**
     * We're changing the dates that needs to be colored
     *
     * @param date Date to color
     */
    public void setDate(CalendarDay date) {
        // Replaces the single highlighted day, so the previous day stops matching.
        this.date = date;
    }
}
