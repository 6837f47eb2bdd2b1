/*
 * Shows a date-only picker dialog and hands the chosen date back as a zero-padded year-month-day
 * string. Constructing the dialog builds and shows it at once, with days before now blocked and an
 * optional preselected date. Pressing OK copies the picker's values into the string fields, posts
 * an empty message to the callback set with setCallback, and closes the dialog; the callback is
 * expected to read the result through getFullDate. Cancel closes the dialog without touching the
 * fields.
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
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

/**
 * Dialog avec date picker
 */
public class DialogDatePicker extends DialogFromRecycler {

    // Params
    private static final String FROM_LOCAL = "loc";
    private static final String FROM_MEDIA_LIBRARY = "mdlib";


    // Values
    String mYear = "0000";
    /**
     * Together with mYear, these keep their placeholder values until OK is pressed, so getFullDate
     * returns 0000-00-00 before then.
     */
    String mMonth = "00";
    String mDay = "00";

    // Init
    boolean hasDefault = false;
    long minDate;

    /**
     * Month follows DatePicker's zero-based convention because it goes straight into updateDate,
     * so 0 means January.
     */
    int defaultYear;
    int defaultMonth;
    int defaultDay;

    Handler.Callback mCallback;

    public DialogDatePicker(Context context){
        mContext = context;
        minDate = Date.getCurrentTimestamp() * 1000L; // We needs ms
        initDialog();
    }

    public DialogDatePicker(Context context, int year, int month, int day){
        mContext = context;
        minDate = Date.getCurrentTimestamp() * 1000L; // We needs ms

        hasDefault = true;
        defaultYear = year;
        defaultMonth = month;
        defaultDay = day;

        initDialog();
    }

    /**
     * Ajoute un callback au dialog
     * @param callback
     */
    public void setCallback(Handler.Callback callback){
        // The callback is read only when OK is pressed, so it may be set after the constructor has
        // already shown the dialog.
        mCallback = callback;
    }

    /**
     * Retourne la date complete sous forme d'un string
     * @return
     */
    public String getFullDate(){
        return mYear + "-" + mMonth + "-" + mDay;
    }

    /**
     * Init dialog
     */
    private void initDialog(){

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflate the layout for this dialog
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_datepicker, null);

        mDialog.setContentView(view);
        mDialog.setTitle(mContext.getResources().getString(R.string.datetimepicker));

        TextViewCustom title = (TextViewCustom) mDialog.findViewById(R.id.title);
        title.setText(mContext.getResources().getString(R.string.date));

        final DatePicker datePicker = (DatePicker) mDialog.findViewById(R.id.datePicker);
        datePicker.setMinDate(minDate);

        // On API 21 and below the calendar view beside the spinners is turned off, which leaves
        // only the spinner fields.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            datePicker.setCalendarViewShown(false);
        }

        if(hasDefault){
            datePicker.updateDate(defaultYear,defaultMonth,defaultDay);
        }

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
        tv = (TextViewCustom) mDialog.findViewById(R.id.ok_action);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get data
                mYear = String.valueOf(datePicker.getYear());
                // getMonth is zero-based, hence the +1, and a zero is put in front of values below
                // 10, so March (2) becomes "03" and November (10) becomes "11".
                mMonth = "" +
                        ((datePicker.getMonth()+1 < 10) ? "0" : "") +
                        String.valueOf(datePicker.getMonth()+1);
                // The day gets the same padding, so 7 gives "07" and 15 gives "15".
                mDay = "" +
                        ((datePicker.getDayOfMonth() >= 10) ? "" : "0") +
                        String.valueOf(datePicker.getDayOfMonth());


                if(mCallback != null){
                    // The Handler is built with the callback on the calling thread's looper, and
                    // the message arrives later, after the fields above are set, so the callback
                    // sees the new date.
                    Handler handler = new Handler(mCallback);
                    Message message = new Message();
                    handler.sendMessage(message);
                }

                mDialog.dismiss();
            }
        });

        mDialog.show();
    }
}
