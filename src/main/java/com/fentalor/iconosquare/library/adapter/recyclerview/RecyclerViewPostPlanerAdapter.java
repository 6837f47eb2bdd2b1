/*
 * Feeds a scheduled-post list that mixes section header rows and post rows, and supplies a
 * sticky-header decoration with the header for any scrolled position. Every row is a string map. A
 * map containing the "isHeader" key is a header showing "text"; other rows carry "headerPos", the
 * list index of their section header, plus the fields read in onBindViewHolder. getItemViewType
 * picks the holder class built in onCreateViewHolder, and onViewRecycled cancels image loads so
 * reused post rows start empty.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.recyclerView.HeaderItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class RecyclerViewPostPlanerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {
    /**
     * Holder for a post row; statusPlacehorler is shown in place of the image for "sta" entries.
     */
    public static class PostPlanerItem extends RecyclerView.ViewHolder {
        public final ConstraintLayout   layout;
        public final TextViewCustom     caption;
        public final TextViewCustom     hour;
        public final ImageView          img;
        public final ImageView          autopostIndicator;
        public final ImageView          iconCamera;
        public final ImageView          iconCarousel;
        public final ImageView          iconStory;
        public final FrameLayout        statusPlacehorler;

        public PostPlanerItem(View v) {
            super(v);

            layout = (ConstraintLayout) v.findViewById(R.id.postplanner_item_layout);
            hour = (TextViewCustom) v.findViewById(R.id.postplanner_item_hour);
            img = (ImageView) v.findViewById(R.id.postplanner_item_img);
            caption = (TextViewCustom) v.findViewById(R.id.postplanner_item_caption);
            autopostIndicator = (ImageView) v.findViewById(R.id.autopost);
            iconCamera = (ImageView) v.findViewById(R.id.icon_camera);
            iconCarousel = (ImageView) v.findViewById(R.id.icon_carousel);
            iconStory = (ImageView) v.findViewById(R.id.icon_story);
            statusPlacehorler = (FrameLayout) v.findViewById(R.id.status_placeholder);
        }
    }

    public static class PostPlanerHeader extends RecyclerView.ViewHolder {
        public TextViewCustom title;

        public PostPlanerHeader(View v) {
            super(v);
            title = (TextViewCustom) v.findViewById(R.id.section_text);
        }
    }

    /**
     * Header rows use VIEW_TYPE_HEADER, so onBindViewHolder can safely cast the holder to
     * PostPlanerHeader; every other row uses PostPlanerItem.
     */
    public final int VIEW_TYPE_HEADER = 1, VIEW_TYPE_ITEM = 2;

    private ArrayList<HashMap<String, String>> mData;
    private final Context mContext;

    public RecyclerViewPostPlanerAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        mContext = context;

        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if(data != null) {
            mData = data;
        } else {
            mData = new ArrayList<>();
        }
    }

    /**
     * Replaces the list without notifying the RecyclerView; callers must trigger a refresh
     * themselves.
     */
    public void setDataset(ArrayList<HashMap<String, String>> data) {
        mData = data;
    }

    public ArrayList<HashMap<String, String>> getDataset() {
        return mData;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Example: for [header "Mon", post headerPos "0", post headerPos "0", header "Tue", post
        // headerPos "3"], position 4 returns 3 and bindHeaderData then shows "Tue". A position
        // past the end returns 0, and a non-numeric "headerPos" throws NumberFormatException.
        return mData.size() > itemPosition ? Integer.parseInt(mData.get(itemPosition).get("headerPos")) : 0;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextViewCustom sectionTextView;

        sectionTextView = (TextViewCustom) header.findViewById(R.id.section_text);
        // Fills the view the decoration inflated from getHeaderLayout, the same layout inline
        // header rows use, so sticky and inline headers look alike.
        sectionTextView.setText(mData.get(headerPosition).get("text"));
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return (mData.size() > itemPosition && mData.get(itemPosition).containsKey("isHeader"));
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.recyclerview_postplaner_section;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;

        if(viewType == VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_postplaner_section, parent, false);
            vh = new PostPlanerHeader(v);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_postplaner_v2bb, parent, false);
            vh = new PostPlanerItem(v);
        }

        return(vh);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the presence of "isHeader" matters, not its value; out-of-range positions default
        // to the item type.
        if(mData != null && mData.size() > position && mData.get(position).containsKey("isHeader")) {
            return(VIEW_TYPE_HEADER);
        }

        return(VIEW_TYPE_ITEM);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list are ignored rather than throwing.
        if(mData.size() > position) {
            Map item = mData.get(position);

            if(getItemViewType(position) == VIEW_TYPE_HEADER) {
                PostPlanerHeader pph = (PostPlanerHeader) holder;
                pph.title.setText((String) item.get("text"));
            } else {
                PostPlanerItem ppi = (PostPlanerItem) holder;

                ppi.hour.setText((String) item.get("hour"));

                // Any mType other than "sta" loads "img". Crop runs before rounding, so the
                // 8-pixel corners fall on the cropped bounds, and the placeholder shows until the
                // load completes.
                if(!((String) item.get("mType")).equals("sta")) {
                    RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(),
                            new RoundedCorners(8))
                            .placeholder(R.drawable.v2bb_ic_placeholder_media);

                    Glide.with(mContext).load((String) item.get("img"))
                            .apply(requestOptions)
                            .into(ppi.img);

                    ppi.img.setVisibility(View.VISIBLE);
                    ppi.statusPlacehorler.setVisibility(View.GONE);
                } else {
                    ppi.img.setVisibility(View.GONE);
                    ppi.statusPlacehorler.setVisibility(View.VISIBLE);
                }

                // "isDraft", "autopost" and "mType" are read without null checks, so every post
                // row needs them. "1" picks the orange draft background; anything else gets the
                // accent one.
                if(((String) item.get("isDraft")).equals("1")) {
                    ppi.hour.setBackgroundResource(R.drawable.v2bb_button_orange_rounded);
                } else {
                    ppi.hour.setBackgroundResource(R.drawable.v2bb_button_accent_rounded);
                }

                ppi.caption.setText((String) item.get("caption"));
                ppi.caption.colorActiveText();
                ppi.layout.setTag(item.get("tag"));

                // A "validated" value of "1" shows the validated icon in yellow, and "2" the
                // canceled icon. A missing or other value shows the waiting icon; both of those
                // are grey. The color filter is set in every branch because rows are reused.
                if(((String) item.get("autopost")).equals("1")) {
                    if(item.containsKey("validated") && ((String) item.get("validated")).equals("1")) {
                        ppi.autopostIndicator.setImageResource(R.drawable.v2bb_ic_autoposting_validated);
                        ppi.autopostIndicator.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_yellow_main));
                    } else if(item.containsKey("validated") && ((String) item.get("validated")).equals("2")) {
                        ppi.autopostIndicator.setImageResource(R.drawable.v2bb_ic_autoposting_canceled);
                        ppi.autopostIndicator.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
                    } else {
                        ppi.autopostIndicator.setImageResource(R.drawable.v2bb_ic_autoposting_waiting);
                        ppi.autopostIndicator.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
                    }

                    ppi.autopostIndicator.setVisibility(View.VISIBLE);
                } else {
                    ppi.autopostIndicator.setVisibility(View.GONE);
                }

                // All three type icons are hidden first, so at most one is shown. "sli", "vid" and
                // "sto" each show their own icon; other types, including "sta", show none.
                ppi.iconCamera.setVisibility(View.GONE);
                ppi.iconCarousel.setVisibility(View.GONE);
                ppi.iconStory.setVisibility(View.GONE);

                switch((String) item.get("mType")) {
                    case "sli":
                        ppi.iconCarousel.setVisibility(View.VISIBLE);
                        break;

                    case "vid":
                        ppi.iconCamera.setVisibility(View.VISIBLE);
                        break;

                    case "sto":
                        ppi.iconStory.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only post rows hold an image to clear. Glide.with raises IllegalArgumentException when
        // the activity is already destroyed, and the clear is then skipped.
        if(holder instanceof PostPlanerItem) {
            try {
                //Clear image from recycled views
                Glide.with(mContext).clear(((PostPlanerItem) holder).img);
            } catch(IllegalArgumentException e) {
            }
        }
        super.onViewRecycled(holder);
    }
}
