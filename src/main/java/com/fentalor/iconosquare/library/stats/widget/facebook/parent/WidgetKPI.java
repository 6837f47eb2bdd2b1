/*
 * Base for single-figure KPI widgets. It keeps a title and turns a percentage change into a
 * signed, coloured label with an icon. It also keeps its own competitor flag and account id, which
 * getIdCompte reads.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class WidgetKPI extends WidgetParent {

    private String mTitle;

    public WidgetKPI(Context context) {
        super(context);
        setTitle("");
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Does nothing if the context or either view is null. The double is printed as Java prints it,
     * so 12.5 gives "+12.5%", 3 gives "+3.0%" and -4.2 gives "-4.2%" in red.
     */
    public void updateEvolBlock(double number, ImageView imageView, TextViewCustom textView) {
        if (mContext != null && imageView != null && textView != null) {
            imageView.setVisibility(View.VISIBLE);
            // NaN fails both comparisons and ends in the zero branch.
            if (number > 0) {
                textView.setText("+" + number + "%");
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
                imageView.setImageResource(R.drawable.v2bb_ic_emoji_happy);
            } else if (number < 0) {
                textView.setText(number + "%");
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_red_main));
                imageView.setImageResource(R.drawable.v2bb_ic_emoji_happy);
            } else {
                textView.setText("+0%");
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These fields belong to this class, and the overrides below read and write them. The account
     * id is handed on to WidgetParent too, whose getIdCompteNoPrefix reads its own field.
     */
    protected boolean mIsCompetitor = false;
    protected long mIdCompte;


    @Override
    public void setIsCompetitor(boolean isCompetitor) {
        mIsCompetitor = isCompetitor;
    }
    @Override
    public void setIdCompte(long idCompte) {
        super.setIdCompte(idCompte);
        mIdCompte = idCompte;
    }
    @Override
    protected long getIdCompte() {
        // An id of zero or less falls back to the current account's id.
        if (mIdCompte > 0) return mIdCompte;
        else return IconosquareApplication.from(mContext).getCompte().getId();
    }
}
