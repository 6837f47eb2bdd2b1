/*
 * Builds one chart legend entry: a rounded pill holding a small rounded colour swatch followed by
 * a text label. init lays out both children once. The chainable setText and setColor store the new
 * text or colour and push it into the children.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;

public class LegendItemView extends LinearLayout {
    private String mText = "";
    private int mColor = 0;


    private TextViewCustom mTextLabel;
    private ImageView mColorLabel;

    public LegendItemView(Context context) {
        super(context);
        init();
    }

    public LegendItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LegendItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LegendItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // The swatch size drives all spacing, with space at half of it. For a 16 px size, the pill
        // gets 16 px side padding, 8 px top and bottom padding and 8 px end margins.
        int size = (int) getResources().getDimension(R.dimen.picto_smallest_size);
        int space = size / 2;

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mainLayoutParams.setMarginEnd(space);
        mainLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(mainLayoutParams);
        this.setOrientation(HORIZONTAL);
        this.setPadding(size,space,size,space);
        this.setBackgroundResource(R.drawable.v2bb_button_activity_bg_rounded);


        LayoutParams params = new LayoutParams(size,size);
        params.setMarginEnd(space);
        params.gravity = Gravity.CENTER_VERTICAL;
        mColorLabel = new ImageView(this.getContext());
        mColorLabel.setLayoutParams(params);
        mColorLabel.setImageResource(R.drawable.v2bb_button_accent_rounded);

        mTextLabel = new TextViewCustom(this.getContext());
        mTextLabel.setText(mText);
        mTextLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

        // Clearing first leaves exactly two children, the swatch then the label.
        this.removeAllViews();
        this.addView(mColorLabel);
        this.addView(mTextLabel);
    }

    @Override
    public void setBackgroundResource(int resid) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        super.setBackgroundResource(resid);

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public LegendItemView setText(String newText){
        mText = newText;
        if(mTextLabel != null)  {
            mTextLabel.setText(mText);
        }

        return this;
    }

    /**
     * newColor is an ARGB colour, not a resource id, and is applied as a colour filter over the
     * swatch. Returning this allows chains such as setText(label).setColor(c).
     */
    public LegendItemView setColor(int newColor){
        mColor = newColor;
        if(mColorLabel != null)  {
            mColorLabel.setColorFilter(mColor);
        }

        return this;
    }
}
