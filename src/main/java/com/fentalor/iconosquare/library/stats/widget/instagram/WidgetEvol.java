/*
 * Shows a percentage change in a text view with an icon. A gain is green, a loss is red, and zero
 * is grey with the icon hidden. inverseColor swaps which sign counts as good. Nothing happens
 * while the context or either view is null.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class WidgetEvol extends  Widget {

    TextViewCustom blockEvol;
    ImageView blockEvolPicto;

    public WidgetEvol(Context context) {
        super(context);
    }

    public void updateEvolBlock(double value) {
        updateEvolBlock(value, false);
    }

    /**
     * Examples: 4.5 shows "+4.5%" in green, or "4.5%" in red with inverseColor. -2.0 shows "-2.0%"
     * in red, or in green with inverseColor. Zero, or NaN (which fails every comparison), shows
     * "+0%" in grey.
     */
    public void updateEvolBlock(double value, boolean inverseColor) {
        if (mContext == null || blockEvolPicto == null || blockEvol == null) {
            return;
        }

        if (value > 0 && !inverseColor || (value < 0 && inverseColor)) {
            String strVal = value > 0 ? "+" + value : "" + value;
            strVal += "%";
            blockEvol.setText(strVal);
            blockEvol.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
            blockEvolPicto.setVisibility(View.VISIBLE);
            blockEvolPicto.setImageResource(R.drawable.v2bb_ic_emoji_happy);
        } else if (value < 0 && !inverseColor || (value > 0 && inverseColor)) {
            blockEvol.setText(value + "%");
            blockEvol.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_red_main));
            blockEvolPicto.setVisibility(View.VISIBLE);
            blockEvolPicto.setImageResource(R.drawable.v2bb_ic_emoji_happy);
        }else {
            blockEvol.setText("+0%");
            blockEvol.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
            blockEvolPicto.setVisibility(View.GONE);
        }
    }
}
