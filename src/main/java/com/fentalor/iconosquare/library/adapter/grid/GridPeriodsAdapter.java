/*
 * Fills a GridView with the period labels in Date.GLOBAL_DATE_PICKER_DATES, one grid_periods_item
 * cell per entry, and marks one label as chosen with the accent text colour and a visible selected
 * view. getView sets the mark from the period given to the constructor. changePeriod later moves
 * it by restyling the cells the grid currently has attached, matched by their shown text. The two
 * paths share the colour resources and view ids, not a stored selection.
 */
package com.fentalor.iconosquare.library.adapter.grid;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class GridPeriodsAdapter extends BaseAdapter
{
    /**
     * Used both to build the inflater and to resolve the two text colours.
     */
    Context     mContext;
    LayoutInflater mLi;
    /**
     * Period to highlight when cells are bound. It is null with the one-argument constructor, and
     * changePeriod never updates it.
     */
    String mDefaultPeriod;

    public GridPeriodsAdapter(Context context)
    {
        mContext = context;
        mLi = LayoutInflater.from(mContext);
    }

    public GridPeriodsAdapter(Context context, String defaultPeriod)
    {
        mContext = context;
        mDefaultPeriod = defaultPeriod;
        mLi = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        // Count and items come straight from the static array, so the grid follows whatever that
        // array holds when it asks.
        return Date.GLOBAL_DATE_PICKER_DATES.length;
    }

    @Override
    public String getItem(int position)
    {
        return Date.GLOBAL_DATE_PICKER_DATES[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;

        // A new cell is inflated and its two child views are looked up once, then kept in a
        // ViewHolder on the root's tag. A recycled cell reads that holder back.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mLi.inflate(R.layout.grid_periods_item,
                    parent, false);

            vh.text = (TextViewCustom) convertView.findViewById(R.id.text);
            vh.selected = convertView.findViewById(R.id.selected);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String pickerDate = getItem(position);
        vh.text.setText(pickerDate);
        vh.text.setTag(pickerDate);

        // Both branches set colour and visibility, so a recycled cell drops the highlight of the
        // period it showed before. A null or empty default leaves every cell grey.
        if(mDefaultPeriod != null && !mDefaultPeriod.equals("") && mDefaultPeriod.equals(pickerDate))
        {
            vh.text.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            vh.selected.setVisibility(View.VISIBLE);
        }
        else
        {
            vh.text.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
            vh.selected.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Only children attached right now are restyled: with 8 of 12 cells on screen the loop runs 8
     * times. Cells bound afterwards take their look from mDefaultPeriod, not from date.
     */
    public void changePeriod(GridView list, String date){
        for(int i = 0; i < list.getChildCount(); i++)
        {
            // The cast requires the root of grid_periods_item to be a LinearLayout, or this throws
            // ClassCastException.
            LinearLayout child = (LinearLayout) list.getChildAt(i);

            TextViewCustom t = (TextViewCustom) child.findViewById(R.id.text);
            View v = child.findViewById(R.id.selected);

            // An exact text match, so date must equal a label from the array. A null date matches
            // no cell.
            if(t.getText().toString().equals(date))
            {
                t.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                v.setVisibility(View.VISIBLE);
            }
            else
            {
                t.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
                v.setVisibility(View.INVISIBLE);

            }
        }
    }

    //ViewHolder Pattern pour optimiser la liste
    static class ViewHolder {
        TextViewCustom text;
        View selected;
    }
}
