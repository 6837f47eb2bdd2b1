/*
 * Text view that replaces the platform typeface with fonts from the application's font cache and
 * can tint hashtags and mentions. Each constructor lets AppCompatTextView apply XML attributes
 * first, then changeFontFamily maps the resulting typeface style to a cached font; setStyle
 * repeats that mapping after a style change. colorActiveText runs only when called.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewCustom extends AppCompatTextView {

    public TextViewCustom(Context context) {
        super(context);
        changeFontFamily(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeFontFamily(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeFontFamily(context);
    }

    /**
     * Every Typeface style maps to a cached font: a missing typeface or NORMAL takes the default
     * font, and BOLD, ITALIC and BOLD_ITALIC each take their own.
     */
    private void changeFontFamily(Context context) {
        IconosquareApplication app = IconosquareApplication.from(context);

        if (this.getTypeface() == null || getTypeface().getStyle() == Typeface.NORMAL) { // No style, means default typeface, force change
            setTypeface(getDefautTypeface(context));
        } else {
            if (getTypeface().getStyle() == Typeface.BOLD_ITALIC) { // Bold italic style is used for the light font
                setTypeface(app.getFontCache().getLightTypeface());
            } else if (getTypeface().getStyle() == Typeface.BOLD) {
                setTypeface(app.getFontCache().getBoldTypeface());
            } else if (getTypeface().getStyle() == Typeface.ITALIC) {
                setTypeface(app.getFontCache().getItalicTypeface());
            }
        }
    }

    public void setStyle(int style_) {
        // A null typeface with a style makes the platform pick its default family in that style,
        // and the next call maps that style to a cached font, so BOLD yields the cached bold font.
        setTypeface(null, style_);
        changeFontFamily(getContext());
    }

    public void colorActiveText() {

        // color directly written hashtags if needed
        if (!(getText() instanceof Spannable)) {
            SpannableString text = new SpannableString(getText().toString());
            // A hashtag is # followed by letters, digits, underscores or hyphens; in "nice
            // #sun_set!" the span covers "#sun_set" and stops before the exclamation mark.
            Pattern pattern = Pattern.compile("#([A-Za-z0-9_-]+)");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                text.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)),
                        matcher.start(),
                        matcher.end(),
                        0);
            }
            // Mentions also allow dots, so "@a.b" is colored whole, while a hashtag stops at a
            // dot.
            pattern = Pattern.compile("@([.A-Za-z0-9_-]+)");
            matcher = pattern.matcher(text);
            while (matcher.find()) {
                text.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)),
                        matcher.start(),
                        matcher.end(),
                        0);
            }
            setText(text);
        }
    }

    public static Typeface getDefautTypeface(Context context) {
        IconosquareApplication app = IconosquareApplication.from(context);
        return app.getFontCache().getNormalTypeface();
    }
}
