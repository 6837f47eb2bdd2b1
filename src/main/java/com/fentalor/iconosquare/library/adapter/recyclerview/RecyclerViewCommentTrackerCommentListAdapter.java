/*
 * Shows tracked comments as rows with the commenter name, the comment or its translation, a date,
 * a media thumbnail and an inline reply box, and drives a multi-select mode shared with the host
 * screen through CommentTrackerInterface. A long press starts selection; once anything is
 * selected, plain taps toggle rows too. Two SparseBooleanArrays keyed by adapter position hold the
 * selected rows and the rows whose reply box is open. Each toggle calls updateUI, which shows or
 * hides the host's action bar and its reply and translate buttons. mBoundViewHolders keeps the
 * holders currently bound so visible rows can be changed directly without rebinding, and row
 * listeners read comment fields back from a ";;"-joined tag on the container.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerFragment;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerInterface;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerMediaActivity;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerV2Fragment;
import com.fentalor.iconosquare.app.profile.MediaV2Activity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.EditTextCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.spannable.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecyclerViewCommentTrackerCommentListAdapter extends RecyclerView.Adapter<RecyclerViewCommentTrackerCommentListAdapter.ViewHolder>
{
    private Context mContext;

    /**
     * Selected rows keyed by adapter position; only true values are ever stored, so size() is the
     * selection count.
     */
    public SparseBooleanArray selectedItems;
    /**
     * True while the previous updateUI saw no selection; lets updateUI act only on the switch from
     * none to some selected and back.
     */
    public boolean selectionWasZero = true;

    /**
     * Rows whose inline reply box is open, also keyed by adapter position; an entry is removed
     * when its row is deselected.
     */
    public SparseBooleanArray replyToItems;

    private ArrayList<HashMap<String, String>> mDataset;

    private CommentTrackerInterface mActivity;

    /**
     * Holders currently bound: added at the end of every bind and removed when recycled, so loops
     * over it touch only live rows. Being a set, rebinding the same holder adds no duplicate.
     */
    private Set<ViewHolder> mBoundViewHolders = new HashSet<>();

    /**
     * A comment whose "tr" value equals this makes the row show "commTranslate" and the translated
     * icon instead of "comm".
     */
    public final static String STATE_TRANSLATE_NEEDED = "1";
    public final static String STATE_TRANSLATE_NONEED = "0";



    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout container;
        public AvatarInLetters avatar;
        public ImageView cta;
        public TextView date;
        public TextView comment;
        public LinearLayout background;
        public LinearLayout reply;
        public EditTextCustom replyText;
        public ImageView replyAvatar;
        public ImageView CTASend;
        public ImageView translated;
        public ImageView mediaImg;
        public LinearLayout mediaImgContainer;
        public FrameLayout mediaTypeText;
        public Switch switchMarkAsRead;

        public ViewHolder(View v) {
            super(v);
            
            container = (LinearLayout) v.findViewById(R.id.container);
            avatar = (AvatarInLetters) v.findViewById(R.id.avatar);
            cta = (ImageView) v.findViewById(R.id.cta);
            date = (TextView) v.findViewById(R.id.date);
            comment = (TextView) v.findViewById(R.id.comment);
            background = (LinearLayout) v.findViewById(R.id.background);
            reply = (LinearLayout) v.findViewById(R.id.answer);
            replyText = (EditTextCustom) v.findViewById(R.id.answer_text);
            replyAvatar = (ImageView) v.findViewById(R.id.avatar_compte);
            CTASend = (ImageView) v.findViewById(R.id.cta_send);
            translated = (ImageView) v.findViewById(R.id.translated);
            mediaImg = (ImageView) v.findViewById(R.id.media_img);
            mediaImgContainer = (LinearLayout) v.findViewById(R.id.media_img_container);
            mediaTypeText = (FrameLayout) v.findViewById(R.id.media_type_text);
            switchMarkAsRead = (Switch) v.findViewById(R.id.mark_as_read_switch);
        }
    }


    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewCommentTrackerCommentListAdapter(CommentTrackerMediaActivity activity) {
        this.mActivity = activity;
        // The activity must itself be a Context, as the cast shows; the fragment constructor takes
        // its context from the fragment's mContext field instead.
        this.mContext = (Context) mActivity;
        this.mDataset = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        replyToItems = new SparseBooleanArray();
    }

    public RecyclerViewCommentTrackerCommentListAdapter(CommentTrackerV2Fragment activity) {
        this.mActivity = activity;
        this.mContext = activity.mContext;
        this.mDataset = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        replyToItems = new SparseBooleanArray();
    }

    /**
     * Swaps the list without notifying the adapter or clearing selectedItems and replyToItems, so
     * callers refresh the view themselves.
     */
    public void setDataset(ArrayList<HashMap<String, String>> comments_Dataset) {
        this.mDataset = comments_Dataset;
    }


    /**
     * Defaults to Instagram; setType changes it and only later binds see the new value, where it
     * controls the media click and the reply prefix.
     */
    int mType = CommentTrackerFragment.TYPE_INSTAGRAM;

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_comment_tracker_comment, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.container.setTag(mDataset.get(position).get("id")+";;"+mDataset.get(position).get("usrn")+";;"+mDataset.get(position).get("ctime")+";;"+mDataset.get(position).get("medId"));

        // The tag set just above joins id, usrn, ctime and medId with ";;" and listeners split it
        // back, so for a tag "c1;;u1;;1500;;m9" field 0 is the id c1, 1 the username u1, 2 the
        // time 1500 and 3 the media id m9. A plain tap only toggles once a selection exists, so
        // outside selection mode it does nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(getSelectedItemCount() > 0) {
                    toggleSelection(holder.getAdapterPosition());
                }
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                // The long press is what starts selection mode; returning true keeps the plain
                // click from firing as well.
                toggleSelection(holder.getAdapterPosition());
                return true;
            }
        });

        // Background colors are set in both branches because recycled holders keep the previous
        // row's color.
        if(selectedItems.get(position, false)) {
            holder.background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        } else {
            holder.background.setBackgroundColor(ContextCompat.getColor(mContext,  R.color.colorWhite));
        }

        String medImgPath = mDataset.get(position).get("medImg");
        // A "medImg" equal to the string "false" means no thumbnail, and the media-type
        // placeholder is shown instead; a null value takes the else branch and is passed to Glide
        // as is.
        if(medImgPath != null && medImgPath.equals("false")) {
            holder.avatar.setVisibility(View.GONE);
            holder.mediaImgContainer.setVisibility(View.GONE);
            holder.mediaTypeText.setVisibility(View.VISIBLE);
        } else {
            if(mType == CommentTrackerFragment.TYPE_INSTAGRAM) {
                // Only Instagram rows get this handler; the media id is stored on the view's tag
                // so the listener reads the value of the row it was bound to.
                holder.mediaImgContainer.setTag(mDataset.get(position).get("medId"));
                holder.mediaImgContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, String> args = new HashMap<String, String>();
                        // Opens the media screen through Router with the id under the "media_id"
                        // key.
                        args.put("media_id", view.getTag().toString());
                        Router router_ = new Router(mContext);
                        router_.changeActivity(MediaV2Activity.class, args);
                    }
                });
            }

            // Thumbnails get an 8 px corner radius after center-cropping.
            RequestOptions options = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(8))
                    .placeholder(R.drawable.v2bb_ic_placeholder_media);

            Glide.with(mContext)
                    .load(mDataset.get(position).get("medImg"))
                    .apply(options)
                    .into(holder.mediaImg);

            // The avatar is hidden in both branches; only the thumbnail or the placeholder is
            // shown.
            holder.avatar.setVisibility(View.GONE);
            holder.mediaTypeText.setVisibility(View.GONE);
            holder.mediaImgContainer.setVisibility(View.VISIBLE);
        }

        SpannableString spannableStringComment = new SpannableString(mDataset.get(position).get("usrn"));
        // The accent color and the app's default typeface cover exactly the username's characters,
        // from 0 to its length; length() on a missing "usrn" throws.
        spannableStringComment.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorAccent)), 0, mDataset.get(position).get("usrn").length(), 0);

        Typeface iconosquareFont = TextViewCustom.getDefautTypeface(mContext);
        spannableStringComment.setSpan(new CustomTypefaceSpan("", iconosquareFont),0, mDataset.get(position).get("usrn").length(), 0);

        String commentSrc;
        // containsKey guards rows without "tr"; only the exact value "1" selects the translation.
        if(mDataset.get(position).containsKey("tr") && mDataset.get(position).get("tr").equals(STATE_TRANSLATE_NEEDED))
        {
            commentSrc = mDataset.get(position).get("commTranslate");
            holder.translated.setVisibility(View.VISIBLE);
        }
        else
        {
            commentSrc = mDataset.get(position).get("comm");
            holder.translated.setVisibility(View.GONE);
        }

        SpannableString spannableSpacer = new SpannableString(" ");

        // The row text is the styled username, one space, then the plain comment or translation.
        holder.comment.setText(TextUtils.concat(spannableStringComment, spannableSpacer, commentSrc));

        // Long.parseLong throws if "ctime" is missing or not numeric; the value is formatted by
        // the Date helper.
        holder.date.setText(Date.convertTimestampToPrettyString(Long.parseLong(mDataset.get(position).get("ctime")), mContext, true));
        holder.cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] dataField = holder.container.getTag().toString().split(";;");
                // Passes the current adapter position plus the id, ctime and medId fields of the
                // tag to the host.
                mActivity.markCommentAsRead(holder.getAdapterPosition(), dataField[0], dataField[2], dataField[3]);
            }
        });

        // While anything is selected, the mark-as-read button is invisible and unclickable;
        // INVISIBLE keeps its space so the row layout does not shift.
        if(getSelectedItemCount() > 0) {
            holder.cta.setVisibility(View.INVISIBLE);
            holder.cta.setClickable(false);
        } else {
            holder.cta.setVisibility(View.VISIBLE);
            holder.cta.setClickable(true);
        }

        //avatar click redirects to the profile
        View.OnClickListener avatarListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Profile redirection is ignored in selection mode; field 1 of the tag is the
                // username.
                if(getSelectedItemCount() == 0) {
                String[] dataField = holder.container.getTag().toString().split(";;");
                mActivity.redirectToProfile(dataField[1]);
                }
            }
        };
        holder.avatar.setOnClickListener(avatarListener);

        // Facebook replies start empty; other types prefill "@username " so the reply mentions the
        // commenter.
        if(mType == CommentTrackerFragment.TYPE_FACEBOOK) {
            holder.replyText.setText("");
        } else   {
            holder.replyText.setText("@" + mDataset.get(position).get("usrn") + " ");
        }

        holder.replyText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus hides the soft keyboard for this field's window.
                if (!b) {
                    InputMethodManager imm= (InputMethodManager) RecyclerViewCommentTrackerCommentListAdapter.this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Every row loads the same account photo, circle-cropped, as the avatar beside the reply
        // box.
        RequestOptions options = new RequestOptions()
        .placeholder(ContextCompat.getDrawable(mContext,R.drawable.v2bb_ic_placeholder_avatar))
        .centerCrop()
        .circleCrop();

        Glide.with(mContext)
        .load(IconosquareApplication.from(mContext).getCompte().getPhoto())
        .apply(options)
        .into(holder.replyAvatar);

        // The reply box follows replyToItems, which showReplyBlock fills from the selection.
        if(replyToItems.get(position, false)) {
            holder.reply.setVisibility(LinearLayout.VISIBLE);
        } else  {
            holder.reply.setVisibility(LinearLayout.GONE);
        }

        holder.CTASend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Empty text sends nothing. Otherwise the message goes to the host with the comment
            // id, the box is emptied and hidden, all reply flags are cleared, and the row is
            // toggled, which deselects it because reply boxes are opened for selected rows.
            if(!holder.replyText.getText().toString().equals("")) {
                String[] dataField = holder.container.getTag().toString().split(";;");
                String message = holder.replyText.getText().toString();
                mActivity.sendMessage(message, dataField[0]);
                holder.replyText.setText("");
                holder.reply.setVisibility(LinearLayout.GONE);
                replyToItems.clear();
                toggleSelection(holder.getAdapterPosition());

                // When the switch is on, the comment is also marked read with the same tag fields.
                if(holder.switchMarkAsRead.isChecked()) {
                    mActivity.markCommentAsRead(holder.getAdapterPosition(), dataField[0], dataField[2], dataField[3]);
                }
            }


            }
        });

        // Added last, so the set only gains holders whose bind ran to the end.
        mBoundViewHolders.add(holder);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onViewRecycled(RecyclerViewCommentTrackerCommentListAdapter.ViewHolder holder)   {
        mBoundViewHolders.remove(holder);
        super.onViewRecycled(holder);
    }

    /**
     * Sets the mark-as-read button's visibility on bound rows only; rows bound later get it from
     * the selection check in onBindViewHolder.
     */
    public void updateVisibility(int visibility)
    {
        for (RecyclerViewCommentTrackerCommentListAdapter.ViewHolder holder : mBoundViewHolders) {
            holder.cta.setVisibility(visibility);
        }
    }

    /**
     * Deselecting also drops that row's reply flag. The row is rebound before updateUI so its
     * background shows the new state.
     */
    private void toggleSelection(int pos)
    {
        if(selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            replyToItems.delete(pos);
        } else {
            selectedItems.put(pos,true);
        }
        notifyItemChanged(pos);
        updateUI(pos);
    }

    /**
     * Even with update false, updateUI(-1) notifies every item one by one, so all rows are rebound
     * either way.
     */
    public void clearSelections(boolean update) {
        replyToItems.clear();
        selectedItems.clear();
        if(update) {
            notifyDataSetChanged();
        }
        updateUI(-1);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public int getReplyItemCount() {
        return replyToItems.size();
    }


    /**
     * Positions come back in ascending order because SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++)
        {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * pos is the toggled position, or -1 after clearing. Example: a first selection makes the
     * count 1, hides every bound mark-as-read button and keeps Reply and Translate shown; a second
     * hides Reply and closes open reply boxes; a sixth hides Translate; going back to zero rebinds
     * all rows and hides the action bar.
     */
    public void updateUI(int pos)
    {
        int itemsCount = getSelectedItemCount();

        // Rebinding every row is needed when the selection is emptied so onBindViewHolder shows
        // the mark-as-read buttons again.
        if(pos == -1 || itemsCount == 0)
        {
            updateRecyclerCTA();
        }

        if(itemsCount > 0) {
            mActivity.showActionBar();
        }

        // Acts only on a change between none and some selected; further toggles inside selection
        // mode skip it.
        if (selectionWasZero && itemsCount > 0) {
            updateVisibility(View.INVISIBLE);
        } else if(!selectionWasZero && itemsCount == 0){
            updateVisibility(View.VISIBLE);
        }

        if (selectedItems.size() == 0)
        {
            selectionWasZero = true;
        }
        else
        {
            selectionWasZero = false;
        }

        // The host may return null for either button, which is then left alone.
        if(mActivity.getCTAReply() != null)
        {
            if (itemsCount > 1)
            {
                mActivity.getCTAReply().setVisibility(View.GONE);
            }
            else
            {
                mActivity.getCTAReply().setVisibility(View.VISIBLE);
            }
        }

        if(mActivity.getCTATranslate() != null)
        {
            if (itemsCount > 5)
            {
                mActivity.getCTATranslate().setVisibility(View.GONE);
            }
            else
            {
                mActivity.getCTATranslate().setVisibility(View.VISIBLE);
            }
        }

        // Replies go to a single comment, so a multi-selection drops all reply flags and hides and
        // disables any open reply box among bound rows.
        if(itemsCount > 1 && getReplyItemCount() > 0) {
            replyToItems.clear();

            for (RecyclerViewCommentTrackerCommentListAdapter.ViewHolder holder : mBoundViewHolders)
            {
                if (holder.reply.getVisibility() == LinearLayout.VISIBLE)
                {
                    holder.reply.setVisibility(LinearLayout.GONE);
                    holder.reply.setEnabled(false);
                }
            }
        }
        if(itemsCount == 0)
        {
            mActivity.hideActionBar();
        }

    }

    /**
     * Notifies each position separately; an empty list makes this a no-op.
     */
    public void updateRecyclerCTA()
    {
        int itemsCount = getItemCount();
        for(int i = 0; i < itemsCount; i++)
        {
            notifyItemChanged(i);
        }
    }

    /**
     * Rebuilds replyToItems from the current selection, then opens the reply box on bound selected
     * rows, moves the cursor after the prefilled text and asks for the keyboard once focus is
     * taken; other bound rows close theirs.
     */
    public void showReplyBlock()
    {
        ArrayList<Integer> selectedPositions = (ArrayList<Integer>) getSelectedItems();
        replyToItems = new SparseBooleanArray();
        for(int i = 0 ; i < selectedPositions.size() ; i++)
        {
            replyToItems.put(selectedPositions.get(i),true);
        }

        try {
            // A ConcurrentModificationException from the set stops the loop and is swallowed, so
            // the remaining rows keep their previous reply state until they are rebound from
            // replyToItems.
            for (final RecyclerViewCommentTrackerCommentListAdapter.ViewHolder holder : mBoundViewHolders) {
                if (selectedPositions.contains(holder.getAdapterPosition())) {
                    holder.reply.setVisibility(View.VISIBLE);
                    holder.replyText.setSelection(holder.replyText.length());
                    if (holder.replyText.requestFocus()) {
                        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(holder.replyText, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    holder.reply.setVisibility(View.GONE);
                }
            }
        } catch (ConcurrentModificationException cme)
        {

        }
    }

    public void setType(int type) {
        this.mType = type;
    }
}
