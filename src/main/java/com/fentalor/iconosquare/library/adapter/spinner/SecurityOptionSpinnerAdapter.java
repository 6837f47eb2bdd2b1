/*
 * Backs a spinner whose entries are integer option values, highlighting the entry that matches a
 * selected value and showing a dedicated label for the never option. The closed spinner reuses the
 * drop-down row builder and then restyles the row. setSelectedValue and getPositionFromValue let
 * callers keep the highlight and the spinner position in step with a stored setting.
 */
package com.fentalor.iconosquare.library.adapter.spinner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.models.generic.SettingsOption;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class SecurityOptionSpinnerAdapter extends ArrayAdapter<Integer> {

    private int colorAccent;
    private int colorText;
    private LayoutInflater inflater;

    private Integer[] mDataset;
    /**
     * Value drawn in the accent colour in the drop-down. It starts at the default option, and
     * setSelectedValue does not notify the adapter, so it only shows in rows built after the call.
     */
    private int mSelectedValue;


    public SecurityOptionSpinnerAdapter(@NonNull Context context, int resource, @NonNull Integer[] objects) {
        super(context, resource, objects);
        mDataset = objects;
        mSelectedValue = SettingsOption.SECURITY_OPTION_DEFAULT;
        // Both colours are resolved once here, so changes to the colour resources only apply to
        // adapters created later.
        colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);
        colorText = ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker);
        inflater = LayoutInflater.from(this.getContext());
    }

    public void setSelectedValue(int value){
        mSelectedValue = value;
    }


    @Override
    public int getCount() {
        return mDataset.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Integer getItem(int i) {
        return mDataset[i];
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The row is built as a drop-down row first, then forced to the accent colour and end
        // alignment, so the closed spinner is always accent-coloured whatever the selection.
        TextViewCustom tv = (TextViewCustom) this.getDropDownView(position,convertView,parent);
        tv.setTextColor(colorAccent);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        tv.setGravity(Gravity.END);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The layout's root must be a TextViewCustom or this cast throws. A new row is inflated on
        // each call.
        TextViewCustom tv = (TextViewCustom)this.inflater.inflate(R.layout.spinner_security_option_item,null);
        if (mDataset[position] == mSelectedValue)
            tv.setTextColor(colorAccent);
        else
            tv.setTextColor(colorText);

        // The never value gets its own fixed string. Any other value is formatted into the value
        // string, for example 15 fills the string's placeholder with 15.
        tv.setText(mDataset[position] == SettingsOption.SECURITY_OPTION_NEVER ?
                getContext().getString(R.string.app_options_autopost_security_never) :
                getContext().getString(R.string.app_options_autopost_security_value, mDataset[position])
        );
        return tv;
    }

    /**
     * Linear scan by value. For the dataset {5, 15, 30}, a value of 15 gives 1 and a value of 7
     * gives 0, the same result as a match at index 0.
     */
    public int getPositionFromValue(int value) {
        if (mDataset != null) {
            for (int i = 0; i < mDataset.length; i++)
                if (mDataset[i] == value)
                    return i;
        }
        return 0;
    }
}
