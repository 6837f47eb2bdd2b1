/*
 * Shows a 24-hour time picker as soon as it is constructed, preset either to a given hour and
 * minute or to a minute derived from the clock. Pressing OK snaps the minute to a five-minute step
 * and stores zero-padded hour and minute strings, which getFullDate() joins as "HH:mm". It then
 * posts an empty Message to the callback set through setCallback and dismisses; cancel just
 * dismisses. Because construction already shows the dialog, setCallback only needs to run before
 * OK is pressed.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.List;

public class DialogTimePicker extends DialogFromRecycler {

/* PRIVATE STATIC FINAL ATTRIBUTES */

    private static final int TIME_PICKER_INTERVAL = 5;

    private static final String FROM_LOCAL = "loc";
    private static final String FROM_MEDIA_LIBRARY = "mdlib";

/* ATTRIBUTES */

    String mHour = "00";
    String mMinute = "00";
    List<String> displayedValues;
    NumberPicker minutePicker;
    Handler.Callback mCallback;
    boolean hasDefault = false;

    int defaultHour;
    int defaultMinute;

    long minDate;

/* CONSTRUCTOR */

    public DialogTimePicker(Context context) {
        mContext = context;
        // Current timestamp multiplied by 1000, using long arithmetic.
        minDate = com.fentalor.iconosquare.library.utils.Date.getCurrentTimestamp() * 1000L;
        initDialog();
    }
    public DialogTimePicker(Context context, int hour, int minute) {
        mContext = context;
        minDate = com.fentalor.iconosquare.library.utils.Date.getCurrentTimestamp() * 1000L;
        // These defaults must be set before initDialog(), which reads them while building the
        // picker.
        hasDefault = true;
        defaultHour = hour;
        defaultMinute = minute;
        initDialog();
    }

/* SETTERS */

    public void setCallback(Handler.Callback callback) {
        mCallback = callback;
    }

/* METHODS */

    public String getFullDate() {
        // Both parts stay "00" until OK has been pressed.
        return mHour + ":" + mMinute;
    }

    private void initDialog() {
        mDialog = new Dialog(mContext);
        final TimePicker timePicker;

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = LayoutInflater.from( mContext );
        View v = mInflater.inflate(R.layout.dialog_timepicker, null);
        mDialog.setContentView( v );
        mDialog.setTitle(mContext.getResources().getString(R.string.datetimepicker));
        ( (TextViewCustom)mDialog.findViewById(R.id.title) ).setText(mContext.getResources().getString(R.string.date));
        timePicker = (TimePicker)mDialog.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        if (hasDefault) {
            timePicker.setCurrentHour(defaultHour);
            timePicker.setCurrentMinute(defaultMinute);
        }
        // Minute field, formatted as "mm", of the current timestamp with 3600 added.
        int newMinutes = Integer.parseInt( Date.convertTimestampLongToDateString(Date.getCurrentTimestamp() + 3600, "mm", mContext) );

        // A minute off the five-minute grid keeps its tens and gets 5 as its last digit: 43
        // becomes 45, and 47 also becomes 45.
        if (newMinutes % 5 != 0) {
            int lastDigit = newMinutes % 10;
            newMinutes = (newMinutes / 10)*10 + (5 - lastDigit + lastDigit);
        }

        // A given default minute is kept; only the derived one is applied.
        if (!hasDefault) timePicker.setCurrentMinute(newMinutes);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });

        ((RelativeLayout)mDialog.findViewById( R.id.actions )).setVisibility(View.VISIBLE);

        ( (TextViewCustom)mDialog.findViewById(R.id.cancel_action) ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        ( (TextViewCustom)mDialog.findViewById(R.id.ok_action) ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int minutesValue = timePicker.getCurrentMinute();
                final int hoursValue = timePicker.getCurrentHour();

                final int lastdigit = minutesValue % 10;
                final int firstdigit = minutesValue / 10;

                // Last digit 1-4 rounds down to the ten: 23 becomes "2"+"0" = 20, and 3 becomes
                // "00" = 0. Digits 0 and 5 are left alone, and 6-9 fall to the switch below.
                if (lastdigit == 1 || lastdigit == 2 || lastdigit == 3 || lastdigit == 4) timePicker.setCurrentMinute(Integer.parseInt(firstdigit+"0"));
                else if (lastdigit == 0 || lastdigit == 5) {

                }
                else
                {
                    switch(lastdigit)
                    {
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            // Last digit 6-9 becomes 5, so 38 becomes "3"+"5" = 35.
                            timePicker.setCurrentMinute(Integer.parseInt(firstdigit+"5"));
                            break;
                        default:
                            timePicker.setCurrentMinute(Integer.parseInt(firstdigit+"0"));
                            break;

                    }
                }
                // Prefixing "0" and keeping the last two characters pads to two digits: 7 gives
                // "07", and 14 gives "014", trimmed to "14"; the minute line works the same way.
                mHour = ("0" + timePicker.getCurrentHour()).substring(("0" + timePicker.getCurrentHour()).length()-2);
                mMinute = ("0" + timePicker.getCurrentMinute()).substring(("0" + timePicker.getCurrentMinute()).length()-2);

                // The callback only receives an empty Message; it can read the chosen time through
                // getFullDate().
                if (mCallback != null) (new Handler( mCallback )).sendMessage(new Message());

                mDialog.dismiss();
            }
        });

        // Shown here, so every constructor call displays the dialog.
        mDialog.show();
    }

    /**
     * Looks up the platform's internal minute NumberPicker by reflection and gives it labels every
     * TIME_PICKER_INTERVAL minutes, from "00" to "55". Any failure, such as the internal id not
     * being found, is printed and ignored.
     */
    private void setTimePickerInterval(TimePicker timePicker)
    {
        try
        {
            minutePicker = (NumberPicker) timePicker.findViewById(Class.forName("com.android.internal.R$id").getField("minute").getInt(null));
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(3);
            displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL)
            {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            minutePicker.setWrapSelectorWheel(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
