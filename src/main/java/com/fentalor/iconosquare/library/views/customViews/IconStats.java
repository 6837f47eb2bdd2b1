/*
 * Builds a round stat badge: a tinted circle with a tinted pictogram centred on it. Two small
 * integer codes choose the badge, one for the colour scheme and one for the pictogram. The codes
 * come from XML attributes in init, or later from setColor and setIcon, which check them against
 * ALL_COLORS and ALL_ICONS before storing them. getBackgroundColor, getIconColor and getIcon turn
 * the stored codes into a pale circle shade, a stronger pictogram shade and a drawable, and the
 * two child ImageViews are repainted from those. Codes the switches do not list fall back to grey
 * and the help pictogram.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.util.ArrayUtils;
import com.fentalor.iconosquare.R;

public class IconStats extends RelativeLayout {

    /**
     * Colour scheme codes run from 1 to 11, and each one picks a pale shade for the circle and a
     * stronger one for the pictogram. COLOR_DEFAULT has the same value as COLOR_GREY, which has no
     * case of its own and reaches the grey default branch.
     */
    public static final int COLOR_GREEN = 1;
    public static final int COLOR_GREY  = 2;
    public static final int COLOR_DEFAULT  = COLOR_GREY;
    public static final int COLOR_ORANGE = 3;
    public static final int COLOR_PURPLE = 4;
    public static final int COLOR_RED = 5;
    public static final int COLOR_BLUE = 6;
    public static final int COLOR_YELLOW = 7;
    public static final int COLOR_GREY_BLUE = 8;
    public static final int COLOR_GREY_PURPLE = 9;
    public static final int COLOR_TURQUOISE = 10;
    public static final int COLOR_ORANGE_DARK = 11;

    /**
     * Pictogram codes run from 1 to 28 and map to drawables in getIcon. ICON_DEFAULT equals
     * ICON_HELP, which reaches the help drawable through the default branch.
     */
    public static final int ICON_BOOKMARK = 1;
    public static final int ICON_COMMENTS = 2;
    public static final int ICON_EMOJI    = 3;
    public static final int ICON_FINGER_UP= 4;
    public static final int ICON_HELP     = 5;
    public static final int ICON_DEFAULT  = ICON_HELP;
    public static final int ICON_LIKES    = 6;
    public static final int ICON_RADIO_WAVE = 7;
    public static final int ICON_PEOPLE   = 8;
    public static final int ICON_MEDIA    = 9;
    public static final int ICON_LOVE_RATE= 10;
    public static final int ICON_CONVERSATIONS= 11;
    public static final int ICON_PLAY = 12;
    public static final int ICON_EYE = 13;
    public static final int ICON_ARROW_IN = 14;
    public static final int ICON_EXT_EMAIL= 15;
    public static final int ICON_JOYSTICK = 16;
    public static final int ICON_STORY = 17;
    public static final int ICON_IMAGE = 18;
    public static final int ICON_CHECK = 19;
    public static final int ICON_INSTAGRAM = 20;
    public static final int ICON_CAROUSEL = 21;
    public static final int ICON_REPLY = 22;
    public static final int ICON_LINK = 23;
    public static final int ICON_REACTION = 24;
    public static final int ICON_ARROW = 25;
    public static final int ICON_AVG_IMPR = 26;
    public static final int ICON_EXIT = 27;
    public static final int ICON_CLICK = 28;

    /**
     * setColor and setIcon reject any code missing from these tables, even one a switch handles,
     * so a new constant must be added both here and in the matching switch. The default aliases
     * only repeat values already listed.
     */
    private static final int[] ALL_COLORS = {COLOR_GREEN,COLOR_GREY,COLOR_DEFAULT,COLOR_ORANGE,COLOR_PURPLE,COLOR_RED,COLOR_BLUE,COLOR_YELLOW, COLOR_GREY_BLUE,COLOR_GREY_PURPLE,COLOR_TURQUOISE,COLOR_ORANGE_DARK};
    private static final int[] ALL_ICONS = {ICON_BOOKMARK,ICON_COMMENTS,ICON_EMOJI,ICON_FINGER_UP,ICON_HELP,ICON_DEFAULT,ICON_LIKES,ICON_RADIO_WAVE,ICON_PEOPLE,ICON_MEDIA,ICON_LOVE_RATE,ICON_CONVERSATIONS,ICON_PLAY,ICON_EYE,ICON_ARROW_IN,ICON_EXT_EMAIL,ICON_JOYSTICK,ICON_STORY, ICON_IMAGE, ICON_CHECK, ICON_INSTAGRAM,ICON_CAROUSEL,ICON_REPLY,ICON_LINK,ICON_REACTION,ICON_ARROW,ICON_AVG_IMPR,ICON_EXIT,ICON_CLICK};

    /**
     * These hold the constant codes, not ARGB values or resource ids, and start at the defaults so
     * a view with no attributes shows grey help.
     */
    private int mColor = COLOR_DEFAULT;
    private int mIcon = ICON_DEFAULT;


    /**
     * Both are created once in init; setColor and setIcon repaint them rather than rebuilding the
     * children.
     */
    private ImageView mBackgroundView;
    private ImageView mIconView;

    public IconStats(Context context) {
        super(context);
        init(null);
    }

    public IconStats(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IconStats(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public IconStats(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }


    /**
     * Reads the two codes, then builds the children and paints them. XML values are not checked
     * against the whitelists here, so an unlisted number simply hits the default branches; for
     * example, icon 99 shows the help drawable.
     */
    private void init(@Nullable AttributeSet attrs){
        // Load attributes (index 0: color, index 1: icon)
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.IconStats, 0, 0);

        try {
            // getInteger returns the given default when the attribute is absent, so a layout that
            // sets only the colour keeps the help icon.
            mColor = a.getInteger(0,COLOR_DEFAULT);
            mIcon = a.getInteger(1,ICON_DEFAULT);
        }catch (Exception e){
            mColor = COLOR_DEFAULT;
            mIcon = ICON_DEFAULT;
        } finally {
            // The TypedArray is recycled on every path, including after an exception.
            a.recycle();
        }


        // Apply recovered values
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Gives the badge wrap-content params so its size follows its children; a parent that
        // later adds it with its own params replaces these.
        this.setLayoutParams(params);


        if(mBackgroundView == null){
            mBackgroundView = new ImageView(this.getContext());
            int size = (int) getResources().getDimension(R.dimen.picto_large_size);
            // The circle has no RelativeLayout rules, so it sits at the top-left corner, while the
            // pictogram below is centred in the parent.
            ViewGroup.LayoutParams backgroundParams = new ViewGroup.LayoutParams(size,size);
            mBackgroundView.setLayoutParams(backgroundParams);
            mBackgroundView.setImageResource(R.drawable.v2bb_circle);
        }

        if(mIconView == null){
            mIconView = new ImageView(getContext());
            int size = (int) getResources().getDimension(R.dimen.picto_base_size);
            params = new RelativeLayout.LayoutParams(size,size);
            params.addRule(CENTER_IN_PARENT,RelativeLayout.TRUE);
            mIconView.setLayoutParams(params);
        }

        // The circle is added first so it is drawn beneath the pictogram; the child-count check
        // stops a second pair from being added.
        if(this.getChildCount() == 0) {
            this.addView(mBackgroundView);
            this.addView(mIconView);
        }

        // Paints from the stored codes; setColor and setIcon repeat this same step later.
        mBackgroundView.setColorFilter(getBackgroundColor());
        mIconView.setImageResource(getIcon());
        mIconView.setColorFilter(getIconColor());
    }

    /**
     * Accepts only codes listed in ALL_COLORS and retints both children. For example,
     * setColor(COLOR_RED) gives the circle red_lightest and the pictogram red_main. setColor(12)
     * throws the checked NoSuchFieldException and leaves the current colours in place, so callers
     * must catch or declare it.
     */
    public void setColor(int color) throws NoSuchFieldException {
        if(ArrayUtils.contains(ALL_COLORS,color)){
            this.mColor = color;

            if(mBackgroundView != null) {
                mBackgroundView.setColorFilter(getBackgroundColor());
            }
            if(mIconView != null) {
                mIconView.setColorFilter(getIconColor());
            }
        }else{
            throw new NoSuchFieldException( color + " is not implemented as a COLOR yet in IconStats.class custom view");
        }
    }

    /**
     * Uses the same check against ALL_ICONS. Only the drawable changes, and the colour filter
     * already set on mIconView keeps tinting the new image.
     */
    public void setIcon(int icon) throws NoSuchFieldException {
        if(ArrayUtils.contains(ALL_ICONS,icon)){
            this.mIcon = icon;

            if(mIconView != null) {
                mIconView.setImageResource(getIcon());
            }

        }else{
            throw new NoSuchFieldException( icon + " is not implemented as an ICON yet in IconStats.class custom view");
        }
    }



    /**
     * Returns an ARGB int resolved from a colour resource. COLOR_ORANGE_DARK shares the pale
     * orange with COLOR_ORANGE and differs only in getIconColor; COLOR_GREY and any unlisted code
     * get the pale grey.
     */
    private int getBackgroundColor(){
        switch (mColor){

            case COLOR_GREEN:
                return ContextCompat.getColor(getContext(),R.color.v2bb_green_lightest);
            case COLOR_ORANGE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_orange_lightest);
            case COLOR_PURPLE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_purple_lightest);
            case COLOR_RED:
                return ContextCompat.getColor(getContext(),R.color.v2bb_red_lightest);
            case COLOR_BLUE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_blue_lightest);
            case COLOR_YELLOW:
                return ContextCompat.getColor(getContext(),R.color.v2bb_yellow_lightest);
            case COLOR_GREY_BLUE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_grey_blue_light);
            case COLOR_GREY_PURPLE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_grey_purple_light);
            case COLOR_TURQUOISE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_turquoise_light);
            case COLOR_ORANGE_DARK:
                return ContextCompat.getColor(getContext(),R.color.v2bb_orange_lightest);
            default:
                return ContextCompat.getColor(getContext(),R.color.v2bb_grey_lightest);
        }
    }
    /**
     * Mirrors getBackgroundColor with the stronger shade of each scheme, so both switches need a
     * case when a colour is added. For example, COLOR_TURQUOISE gives turquoise_light for the
     * circle and turquoise_main here.
     */
    private int getIconColor(){
        switch (mColor){
            case COLOR_GREEN:
                return ContextCompat.getColor(getContext(),R.color.v2bb_green_main);
            case COLOR_ORANGE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_orange_main);
            case COLOR_PURPLE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_purple_main);
            case COLOR_RED:
                return ContextCompat.getColor(getContext(),R.color.v2bb_red_main);
            case COLOR_BLUE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_blue_main);
            case COLOR_YELLOW:
                return ContextCompat.getColor(getContext(),R.color.v2bb_yellow_main);
            case COLOR_GREY_BLUE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_grey_blue_main);
            case COLOR_GREY_PURPLE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_grey_purple_main);
            case COLOR_TURQUOISE:
                return ContextCompat.getColor(getContext(),R.color.v2bb_turquoise_main);
            case COLOR_ORANGE_DARK:
                return ContextCompat.getColor(getContext(),R.color.v2bb_orange_dark);
            default:
                return ContextCompat.getColor(getContext(),R.color.v2bb_grey_main);
        }
    }

    /**
     * Returns a drawable resource id, not a colour. Some codes map to drawables with other names,
     * such as ICON_FINGER_UP to the impression drawable; ICON_HELP and any unlisted code use the
     * help drawable.
     */
    private int getIcon(){
        switch (mIcon){
            case ICON_BOOKMARK:
                return R.drawable.v2bb_ic_bookmark;
            case ICON_COMMENTS:
                return R.drawable.v2bb_ic_comment;
            case ICON_EMOJI:
                return R.drawable.v2bb_ic_emoji_happy;
            case ICON_FINGER_UP:
                return R.drawable.v2bb_ic_impression;
            case ICON_LIKES:
                return R.drawable.v2bb_ic_likes;
            case ICON_RADIO_WAVE:
                return R.drawable.v2bb_ic_listen;
            case ICON_PEOPLE:
                return R.drawable.v2bb_ic_people;
            case ICON_MEDIA:
                return R.drawable.v2bb_ic_media;
            case ICON_LOVE_RATE:
                return R.drawable.v2bb_ic_love_rate;
            case ICON_CONVERSATIONS:
                return R.drawable.v2bb_ic_conversations;
            case ICON_PLAY:
                return R.drawable.v2bb_ic_play_circle;
            case ICON_EYE:
                return R.drawable.v2bb_ic_eye;
            case ICON_ARROW_IN:
                return R.drawable.v2bb_ic_web_click;
            case ICON_EXT_EMAIL:
                return R.drawable.v2bb_ic_email_click;
            case ICON_JOYSTICK:
                return R.drawable.v2bb_ic_joystick;
            case ICON_STORY:
                return R.drawable.v2bb_ic_story;
            case ICON_IMAGE:
                return R.drawable.v2bb_ic_image;
            case ICON_CHECK:
                return R.drawable.v2bb_ic_circle_check;
            case ICON_INSTAGRAM:
                return R.drawable.v2bb_ic_instagram;
            case ICON_CAROUSEL:
                return R.drawable.v2bb_ic_carousel;
            case ICON_REPLY:
                return R.drawable.v2bb_ic_reply;
            case ICON_LINK:
                return R.drawable.v2bb_ic_links;
            case ICON_REACTION:
                return R.drawable.v2bb_ic_reactions;
            case ICON_ARROW:
                return R.drawable.v2bb_ic_arrow_full;
            case ICON_AVG_IMPR:
                return R.drawable.v2bb_ic_avg_impr;
            case ICON_EXIT:
                return R.drawable.v2bb_ic_exit;
            case ICON_CLICK:
                return R.drawable.v2bb_ic_click;
            default:
                return R.drawable.v2bb_ic_help;
        }
    }

}
