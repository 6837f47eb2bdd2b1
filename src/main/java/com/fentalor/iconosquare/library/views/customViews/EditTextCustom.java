/*
 * At creation, replaces an edit field's typeface with one of the app's fonts, chosen by the style
 * that its attributes produced.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fentalor.iconosquare.app.IconosquareApplication;

public class EditTextCustom extends EditText {

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.changeFontFamily(context);
    }

    private void changeFontFamily(Context context) {
        IconosquareApplication app = IconosquareApplication.from(context);
        // A null or normal style gets the shared default typeface; bold-italic maps to the light
        // font, bold to the bold font, and italic to the italic font.
        if(getTypeface() == null || getTypeface().getStyle() == Typeface.NORMAL) {
            setTypeface(TextViewCustom.getDefautTypeface(context));
        }
        else if (getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
            setTypeface(app.getFontCache().getLightTypeface());
        }
        else if (getTypeface().getStyle() == Typeface.BOLD) {
            setTypeface(app.getFontCache().getBoldTypeface());
        }
        else if (getTypeface().getStyle() == Typeface.ITALIC) {
            setTypeface(app.getFontCache().getItalicTypeface());
        }
    }
}
