/*
 * Two-step dialog that picks a date, then a 24-hour time, and returns them as "yyyy-MM-dd HH:mm".
 * The constructor builds and shows the dialog with past days blocked. Next saves the padded date
 * and swaps in the time picker and the OK button, so Next must run before OK for the date fields
 * to be filled. OK snaps the minute to a multiple of five, moves a same-day time that is not after
 * now to the next full hour, saves the padded time, posts an empty message to the callback and
 * closes the dialog.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog avec date et time picker
 */
public class DialogDateTimePicker extends DialogFromRecycler {

    // Config
    private static final int TIME_PICKER_INTERVAL = 5;
    List<String> displayedValues;
    NumberPicker minutePicker;

    // Params
    private static final String FROM_LOCAL = "loc";
    private static final String FROM_MEDIA_LIBRARY = "mdlib";


    // Values
    String mYear = "0000";
    /**
     * The date parts keep these placeholders until Next is pressed and the time parts until OK is
     * pressed, so before that getFullDate gives 0000-00-00 00:00.
     */
    String mMonth = "00";
    String mDay = "00";
    String mHour = "00";
    String mMinute = "00";

    // Init
    boolean hasDefault = false;
    long minDate;

    int defaultYear;
    /**
     * Month is zero-based, as DatePicker.updateDate expects, and the hour is 0–23 because the time
     * picker runs in 24-hour mode.
     */
    int defaultMonth;
    int defaultDay;
    int defaultHour;
    int defaultMinute;

    Handler.Callback mCallback;

    public DialogDateTimePicker(Context context){
        mContext = context;
        minDate = Date.getCurrentTimestamp() * 1000L; // We needs ms
        initDialog();
    }

    public DialogDateTimePicker(Context context, int year, int month, int day, int hour, int minute){
        mContext = context;
        minDate = Date.getCurrentTimestamp() * 1000L; // We needs ms

        hasDefault = true;
        defaultYear = year;
        defaultMonth = month;
        defaultDay = day;
        defaultHour = hour;
        defaultMinute = minute;

        initDialog();
    }

    /**
     * Ajoute un callback au dialog
     * @param callback
     */
    public void setCallback(Handler.Callback callback){
        // The callback is read only at OK, so setting it after construction, when the dialog is
        // already on screen, still works.
        mCallback = callback;
    }

    /**
     * Retourne la date complete sous forme d'un string
     * @return
     */
    public String getFullDate(){
        return mYear + "-" + mMonth + "-" + mDay+ " " + mHour + ":" + mMinute;
    }

    /**
     * Init dialog
     */
    private void initDialog(){

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflate the layout for this dialog
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_datetimepicker, null);

        mDialog.setContentView(view);
        mDialog.setTitle(mContext.getResources().getString(R.string.datetimepicker));

        TextViewCustom title = (TextViewCustom) mDialog.findViewById(R.id.title);
        title.setText(mContext.getResources().getString(R.string.date));

        // Date
        final DatePicker datePicker = (DatePicker) mDialog.findViewById(R.id.datePicker);
        datePicker.setMinDate(minDate);

        // On API 21 and below the calendar view beside the date spinners is hidden.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            datePicker.setCalendarViewShown(false);
        }

        // Time
        final TimePicker timePicker = (TimePicker) mDialog.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        if(hasDefault){
            // The default time is set before the minute computed below, so that minute replaces
            // defaultMinute whenever a default is given.
            datePicker.updateDate(defaultYear,defaultMonth,defaultDay);
            timePicker.setCurrentHour(defaultHour);
            timePicker.setCurrentMinute(defaultMinute);
        }

        // On définit les minutes en fonction du round minutes, on ne veut que des xx:x0 et xx:x5
        // On garde l'heure identique pour ne pas devenir schizophrene
        Integer roundMinutes = 5;
        // Minutes taken one hour ahead of now
        int minute = Integer.parseInt(Date.convertTimestampLongToDateString(
                Date.getCurrentTimestamp()+3600L, "mm", mContext));

        // Any minute that is not already a multiple of five becomes its tens plus five, because
        // the terms cancel to roundMinutes + (minute / 10) * 10. So 43 and 47 both give 45, while
        // 40 and 45 stay as they are.
        int reste = minute % roundMinutes;
        if(reste != 0){
            minute = minute + roundMinutes - minute + (minute / 10) * 10;
        }


        // Only the minute comes from the time an hour ahead; the hour field keeps its default or
        // current value.
        timePicker.setCurrentMinute(minute);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Nothing
            }
        });


        RelativeLayout actionBar = (RelativeLayout) mDialog.findViewById(R.id.actions);
        actionBar.setVisibility(View.VISIBLE);

        // Button cancel
        TextViewCustom tv = (TextViewCustom) mDialog.findViewById(R.id.cancel_action);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        // Button ok
        final TextViewCustom ok = (TextViewCustom) mDialog.findViewById(R.id.ok_action);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Round minute
                int minutes = timePicker.getCurrentMinute();
                int hour = timePicker.getCurrentHour();
                // Splits the minute into its digits for the snap below, so 37 gives units 7 and
                // tens 3.
                int units = minutes % 10;
                int dizaines = minutes / 10;

                // Units 0 and 5 are left alone. Units 1–4 round down to the tens (42 → 40), and
                // units 6–9 round to the tens plus five (37 → 35). The value is built as a string
                // and then parsed, which keeps the tens digit, so 8 → "05" → 5.
                if(units != 0 && units != roundMinutes){
                    switch(units){
                        case 1: case 2: case 3: case 4: // 0
                            timePicker.setCurrentMinute(
                                    Integer.parseInt(dizaines + "0"));
                            break;
                        case 6: case 7: case 8: case 9: // 5
                            timePicker.setCurrentMinute(
                                    Integer.parseInt(dizaines + "5"));
                            break;
                    }
                }

                // Check if schedule is in the past
                if(Date.convertTimestampLongToDateString(
                        Date.getCurrentTimestamp(),
                        "yyyy-MM-dd",
                        mContext
                ).equals(mYear + "-" + mMonth+ "-" + mDay)){
                    // This check runs only when the date saved by Next is today. Hour and minute
                    // are joined as digits and compared with the current time in "Hm" form; for
                    // example, 9:30 chosen at 10:15 gives 930 ≤ 1015, so the time becomes 11:00.
                    if(Integer.parseInt(timePicker.getCurrentHour() + "" + timePicker.getCurrentMinute()) <=
                            Integer.parseInt(Date.convertTimestampLongToDateString(
                                Date.getCurrentTimestamp(),
                                "Hm",
                                mContext))
                    ){
                        timePicker.setCurrentHour(Integer.parseInt(Date.convertTimestampLongToDateString(
                                Date.getCurrentTimestamp(),
                                "H",
                                mContext)) + 1
                        );
                        timePicker.setCurrentMinute(0);
                    }
                }



                // Get data
                mHour = ("0"+timePicker.getCurrentHour()).substring(("0"+timePicker.getCurrentHour()).length()-2);
                // As with the hour above, putting "0" in front and keeping the last two characters
                // pads the value to two digits, so 7 → "07" and 25 → "25".
                mMinute = ("0"+timePicker.getCurrentMinute()).substring(("0"+timePicker.getCurrentMinute()).length()-2);

                if(mCallback != null){
                    // The message is posted through a Handler on the calling thread's looper after
                    // the fields are set, so the callback reads the final values through
                    // getFullDate.
                    Handler handler = new Handler(mCallback);
                    Message message = new Message();
                    handler.sendMessage(message);
                }


                mDialog.dismiss();
            }
        });


        // Button next
        final TextViewCustom next = (TextViewCustom) mDialog.findViewById(R.id.next_action);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save data
                mYear = String.valueOf(datePicker.getYear());
                // getMonth is zero-based, hence the +1, and the value is then padded by the same
                // two-character cut, so month 0 → "01" and month 11 → "12".
                mMonth = ("0"+String.valueOf(datePicker.getMonth()+1)).substring(("0"+String.valueOf(datePicker.getMonth()+1)).length()-2);
                mDay = ("0"+String.valueOf(datePicker.getDayOfMonth())).substring(("0"+String.valueOf(datePicker.getDayOfMonth())).length()-2);

                // Show second step and hide 1st
                ok.setVisibility(View.VISIBLE);
                // Shows OK and hides Next so the next press finishes the dialog; OK does not save
                // the date again.
                next.setVisibility(View.GONE);

                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);

            }
        });

        mDialog.show();
    }

    /**
     * On define les intervals non pas sur les heures mais sur les minutes
     * @param timePicker
     */
    private void setTimePickerInterval(TimePicker timePicker) {
        // Looks up the platform's internal minute spinner by reflection on
        // com.android.internal.R$id. If the class, the field or the view cast fails, the exception
        // is printed and the picker keeps its default minutes.
        try {
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field field = classForid.getField("minute");

            minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));

            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(3);
            displayedValues = new ArrayList<String>();
            // Builds the labels 00, 05 … 55, one for each TIME_PICKER_INTERVAL step, each
            // formatted to two digits.
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            minutePicker.setWrapSelectorWheel(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
