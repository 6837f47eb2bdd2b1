/*
 * Fills a GridView with the labels in StatsConfig.PERIOD_ALL_POST_HISTORY and shows the chosen
 * label in the accent colour, with the rest in grey. getView applies the choice passed to the
 * constructor. changePeriod re-applies a new choice across the grid's attached cells by text
 * comparison. Only the text colour carries the choice; the layout's selected view keeps its
 * inflated state.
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
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class GridPeriodsPostHistoryAdapter extends BaseAdapter
{
    /**
     * Provides the inflater and the colour lookups.
     */
    Context     mContext;
    LayoutInflater mLi;
    /**
     * The constructor's period; left null by the one-argument constructor, which means no label
     * gets the accent in getView.
     */
    String mDefaultPeriod;

    public GridPeriodsPostHistoryAdapter(Context context)
    {
        mContext = context;
        mLi = LayoutInflater.from(mContext);
    }

    public GridPeriodsPostHistoryAdapter(Context context, String defaultPeriod)
    {
        mContext = context;
        mDefaultPeriod = defaultPeriod;
        mLi = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        // The static array supplies both the count and each item.
        return StatsConfig.PERIOD_ALL_POST_HISTORY.length;
    }

    @Override
    public String getItem(int position)
    {
        return StatsConfig.PERIOD_ALL_POST_HISTORY[position];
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

        // The text view is looked up once per inflated cell and reused via the ViewHolder on the
        // tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mLi.inflate(R.layout.grid_periods_item,
                    parent, false);

            vh.text = (TextViewCustom) convertView.findViewById(R.id.text);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String pickerDate = getItem(position);
        vh.text.setText(pickerDate);
        vh.text.setTag(pickerDate);

        // A colour is set on both paths, so recycling never carries over an accent. A null or
        // empty default keeps every label grey.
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
     * Acts on attached children only: 4 visible cells, 4 updates. Cells bound later use
     * mDefaultPeriod, which this does not change.
     */
    public void changePeriod(GridView list, String date){
        for(int i = 0; i < list.getChildCount(); i++)
        {
            // A cell root other than LinearLayout makes this cast throw.
            LinearLayout child = (LinearLayout) list.getChildAt(i);

            TextViewCustom t = (TextViewCustom) child.findViewById(R.id.text);

            // Exact text match against date; a null date highlights nothing.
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
