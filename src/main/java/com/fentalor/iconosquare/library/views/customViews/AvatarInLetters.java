/*
 * Shows a tinted filled circle with up to two letters centred on top, as a placeholder avatar.
 * initAvatar builds both child views in code, adding the circle first so the text draws over it.
 * The text can come from the layout's first AvatarInLetters attribute or from setText.
 * setBackgroundColor tints the circle instead of painting the layout.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;

public class AvatarInLetters extends RelativeLayout {
    private ImageView coloredBackground;
    private TextViewCustom letters;
    private int defaultBackgroundColor, defaultLetterColor;

    /**
     * Number of characters setText keeps.
     */
    private static final int CROP_LENGTH = 2;

    public AvatarInLetters(Context context)
    {
        super(context);
        initAvatar(null);
    }

    public AvatarInLetters(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAvatar(attrs);
    }

    public AvatarInLetters(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAvatar(attrs);
    }

    private void initAvatar(AttributeSet attrs)
    {
        this.defaultBackgroundColor = ContextCompat.getColor(this.getContext(), R.color.colorAccent);
        this.defaultLetterColor = ContextCompat.getColor(this.getContext(), R.color.colorWhite);

        this.coloredBackground = new ImageView(this.getContext());
        this.coloredBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.coloredBackground.setImageResource(R.drawable.v2bb_ic_circle_filled);
        this.coloredBackground.setColorFilter(this.defaultBackgroundColor);

        this.letters = new TextViewCustom(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.letters.setLayoutParams(lp);
        this.letters.setGravity(Gravity.CENTER);
        // The size is read in pixels and applied with COMPLEX_UNIT_PX, so the dimension is not
        // scaled a second time.
        this.letters.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.v2bb_text_size_small));
        this.letters.setTextColor(this.defaultLetterColor);

        if (attrs != null)
        {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.AvatarInLetters,
                    0,
                    0
            );

            // Index 0 is the first attribute of the AvatarInLetters styleable. This text is set as
            // given, without the crop and capitalising that setText applies.
            String text = a.getString(0);
            a.recycle();

            if (text != null && !text.equals(""))
                this.letters.setText(text);
        }

        this.addView(this.coloredBackground);
        this.addView(this.letters);
    }

    public void setText(String text)
    {
        if(this.letters != null) {
            // Example: "john" becomes "jo" then "Jo", and "a" becomes "A". An empty string stays
            // empty, which the isEmpty check needs, since substring(0, 1) would fail on it.
            String limitedText = text.substring(0, Math.min(CROP_LENGTH, text.length()));
            limitedText = limitedText.isEmpty() ? limitedText : limitedText.substring(0, 1).toUpperCase() + limitedText.substring(1);
            this.letters.setText(limitedText);
        }
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // The tint goes to the circle and leaves the layout's own background untouched. The null
        // check covers calls made before initAvatar has created the circle.
        if(this.coloredBackground != null)
            this.coloredBackground.setColorFilter(color);
    }
}
