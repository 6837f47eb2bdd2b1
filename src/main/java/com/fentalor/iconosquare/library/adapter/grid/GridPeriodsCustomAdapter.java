/*
 * Fills a GridView with a caller-supplied array of period keys. Each cell shows the key through
 * Date.getDetailName and keeps the raw key on the text view's tag. The chosen period is marked by
 * accent text colour only, and the selected view in grid_periods_item is not touched here. getView
 * matches the raw key against the constructor's period, while changePeriod matches the shown name,
 * so the two expect different forms of a period.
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

public class GridPeriodsCustomAdapter extends BaseAdapter
{
    Context     mContext;
    LayoutInflater mLi;
    String mDefaultPeriod;
    /**
     * The reference is kept as passed, so getCount and getItem read the caller's array as it
     * stands at each call. It must be non-null because getCount reads its length.
     */
    String[] mPeriods;

    public GridPeriodsCustomAdapter(Context context, String[] periods)
    {
        mContext = context;
        mLi = LayoutInflater.from(mContext);
        mPeriods = periods;
    }

    public GridPeriodsCustomAdapter(Context context, String selectedPeriod, String[] periods)
    {
        mContext = context;
        // Must be a raw key from periods, not its display name, to be highlighted by getView.
        mDefaultPeriod = selectedPeriod;
        mLi = LayoutInflater.from(mContext);
        mPeriods = periods;
    }

    @Override
    public int getCount()
    {
        return mPeriods.length;
    }

    @Override
    public String getItem(int position)
    {
        return mPeriods[position];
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

        if (convertView == null) {
            // A fresh cell stores its text view in a ViewHolder on the root's tag, and reused
            // cells fetch it back instead of searching again.
            vh = new ViewHolder();
            convertView = mLi.inflate(R.layout.grid_periods_item,
                    parent, false);

            vh.text = (TextViewCustom) convertView.findViewById(R.id.text);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String pickerDate = getItem(position);
        // Text and tag differ here: the cell shows the detail name, while the tag holds the key
        // from mPeriods.
        vh.text.setText(Date.getDetailName(pickerDate));
        vh.text.setTag(pickerDate);

        // Compares the raw key; a null or empty selectedPeriod leaves every cell grey. Setting a
        // colour in both branches clears any accent left on a recycled cell.
        if(mDefaultPeriod != null && !mDefaultPeriod.equals("") && mDefaultPeriod.equals(pickerDate))
        {
            vh.text.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        else
        {
            vh.text.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        }


        return convertView;
    }

    /**
     * date is matched against each cell's shown text, so it must be in the form Date.getDetailName
     * returns. Only attached children change, and mDefaultPeriod stays as built.
     */
    public void changePeriod(GridView list, String date){
        for(int i = 0; i < list.getChildCount(); i++)
        {
            // Fails with ClassCastException unless each child's root is a LinearLayout.
            LinearLayout child = (LinearLayout) list.getChildAt(i);

            TextViewCustom t = (TextViewCustom) child.findViewById(R.id.text);

            if(t.getText().toString().equals(date))
            {
                t.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            }
            else
            {
                t.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));

            }
        }
    }

    //ViewHolder Pattern pour optimiser la liste
    static class ViewHolder {
        TextViewCustom text;
    }
}
