/*
 * Builds a two-section filter list: a user section (title, an optional "all users" row, one row
 * per user), then a hashtag section laid out the same way. getItemViewType maps each adapter
 * position to a row type using the section sizes that getNbUserLines and getNbHashLines also
 * compute. onBindViewHolder turns a position back into a dataset index by subtracting the rows
 * above it. Selection is kept in selectedPos, selectedView and selectedId, which binding reads and
 * can set and which selectItem and removeItemSelection update. The setters only store state, so
 * rows change only after the list is rebound.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.feeds.FeedDetailActivity;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptateur pour le recyclerview de la liste de filtre des usernames et des hashtags
 */
public class RecyclerViewFeedsSearchAdapter extends RecyclerView.Adapter<RecyclerViewFeedsSearchAdapter.ViewHolder> {

    /**
     * Activity used as the context for inflating rows and for reading strings and colors.
     */
    private FeedDetailActivity mActivity;
    /**
     * Appended to "u-" or "h-" to build the tag and selection id of the two "all" rows, so these
     * never match a real user id or hashtag name.
     */
    public static final String TOKEN_ALL = "ALL_ICO_TOKEN";

    /**
     * User entries are read with the keys "name" and "id"; hashtag entries below are read only
     * with "name".
     */
    private ArrayList<HashMap<String, String>> mDatasetUser;
    private ArrayList<HashMap<String, String>> mDatasetHash;

    /**
     * Turns off the "all" rows through isAllActivated and stops the automatic selection of
     * position 1 during binding.
     */
    private boolean searchMode = false;
    private boolean hideUsers = false;
    private boolean hideHash = false;

    /**
     * Row type codes. getItemViewType returns 0 for a position it cannot place, and
     * onCreateViewHolder treats 0 like the two title codes.
     */
    private static final int sTypeTitleUser = 1;
    private static final int sTypeTitleHash = 2;
    private static final int sTypeUser = 3;
    private static final int sTypeHash = 4;
    private static final int sTypeAllUser = 5;
    private static final int sTypeAllHash = 6;

    /**
     * Only takes effect outside search mode; see isAllActivated.
     */
    private boolean allActivated = true;

    /**
     * -1 means nothing is selected yet; the first bind of position 1 outside search mode then
     * selects that row.
     */
    public int selectedPos = -1;
    public View selectedView = null;
    /**
     * Holds a row tag such as "u-<id>", "h-<name>" or one of the TOKEN_ALL tags. Each bind
     * compares the row's tag with it, so the check mark follows the right row when views are
     * recycled.
     */
    public String selectedId = null;

    public ArrayList<HashMap<String, String>> getUserDataset() {
        return mDatasetUser;
    }

    /**
     * Copies the entries into a new list, so later changes to the caller's list do not change the
     * rows.
     */
    public void setUserDataset(ArrayList<HashMap<String, String>> aData) {
        this.mDatasetUser = new ArrayList<>();
        this.mDatasetUser.addAll(aData);
    }

    public ArrayList<HashMap<String, String>> getHashDataset() {
        return mDatasetHash;
    }

    public void setHashDataset(ArrayList<HashMap<String, String>> aData) {
        this.mDatasetHash = new ArrayList<>();
        this.mDatasetHash.addAll(aData);
    }

    /**
     * Both lists start empty, so the item count is 0 until data is set.
     */
    public RecyclerViewFeedsSearchAdapter(FeedDetailActivity activity) {
        mActivity = activity;

        mDatasetUser = new ArrayList<>();
        mDatasetHash = new ArrayList<>();
    }


    @Override
    public RecyclerViewFeedsSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        View v;
        // All four item types inflate the same item layout; only the holder class, and so how it
        // is bound, differs.
        switch (viewType){
            case sTypeUser:
                v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_feeds_search_item, parent, false);
                vh = new ViewHolderUser(v);
                break;

            case sTypeHash:
                v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_feeds_search_item, parent, false);
                vh = new ViewHolderHash(v);
                break;

            case sTypeAllUser:
                v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_feeds_search_item, parent, false);
                vh = new ViewHolderAllUser(v);
                break;

            case sTypeAllHash:
                v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_feeds_search_item, parent, false);
                vh = new ViewHolderAllHash(v);
                break;

            // Reached for both title types and for type 0.
            default : // titles
                v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_feeds_search_title, parent, false);
                vh = new ViewHolderTitle(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // One holder class serves both titles, so the position's type is looked up again to tell
        // them apart.
        if(holder instanceof ViewHolderTitle){

            String title = "";
            // The first letter is upper-cased, so a "users" string shows as "Users". The user
            // title collapses to height 0 when there is no hashtag section, so a list with one
            // section shows no header.
            if (this.getItemViewType(position) == sTypeTitleUser) {
                title = mActivity.getString(R.string.custom_feeds_user);
                ((ViewHolderTitle) holder).mTitle.setText(title.substring(0, 1).toUpperCase() + title.substring(1));
                ((ViewHolderTitle) holder).mContainer.setTag("more-user");
                ((ViewHolderTitle) holder).mResults.setText(mActivity.getString(R.string.xx_results, mDatasetUser.size()));
                // is there hash lines?
                if (getNbHashLines() == 0) {
                    // we dont display this title
                    ((ViewHolderTitle) holder).mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }
                else {
                    // we do!
                    ((ViewHolderTitle) holder).mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            else {
                // Same as the user title, mirrored: this header is collapsed when there are no
                // user rows.
                title = mActivity.getString(R.string.custom_feeds_hashtag);
                ((ViewHolderTitle) holder).mTitle.setText(title.substring(0, 1).toUpperCase() + title.substring(1));
                ((ViewHolderTitle) holder).mContainer.setTag("more-hash");
                ((ViewHolderTitle) holder).mResults.setText(mActivity.getString(R.string.xx_results, mDatasetHash.size()));
                // is there user lines?
                if (getNbUserLines() == 0) {
                    // we dont display this title
                    ((ViewHolderTitle) holder).mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }
                else {
                    // we do!
                    ((ViewHolderTitle) holder).mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        else if(holder instanceof ViewHolderUser){
            // Skips the title and, when shown, the "all" row. With 3 users and "all" on, position
            // 2 gives index 0. With 1 user there is no "all" row, so position 1 gives index 0.
            int realPos = position - (mDatasetUser.size() > 1 && isAllActivated() ? 2 : 1);
            // The name also feeds the letter avatar.
            String userName = mDatasetUser.get(realPos).get("name");
            ((ViewHolderUser) holder).mName.setText(userName);
            ((ViewHolderUser) holder).mImage.setText(userName);
            ((ViewHolderUser) holder).mContainer.setTag("u-"+mDatasetUser.get(realPos).get("id"));

            // Selected filter
            if ((selectedId != null && selectedId.equals("u-"+mDatasetUser.get(realPos).get("id")))
                    || (selectedPos == -1 && position == 1 && !isSearchMode())) {
                ((ViewHolderUser) holder).mCheck.setVisibility(View.VISIBLE);
                ((ViewHolderUser) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                // Position 1 is the first row under the user title: the "all users" row when it
                // exists, otherwise the first user. The first bind of that row stores it as the
                // selection.
                if (selectedPos == -1 && position == 1) {
                    selectedPos = position;
                    selectedView = ((ViewHolderUser) holder).mContainer;
                    selectedId = "u-"+mDatasetUser.get(realPos).get("id");
                }
            }
            else {
                ((ViewHolderUser) holder).mCheck.setVisibility(View.GONE);
                ((ViewHolderUser) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
            }

            // we hide it or not?
            if (isHideUsers()) {
                ((ViewHolderUser) holder).mContainer.setVisibility(View.GONE);
                ((ViewHolderUser) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            else {
                ((ViewHolderUser) holder).mContainer.setVisibility(View.VISIBLE);
                ((ViewHolderUser) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }

        }

        else {

            // Hashtag and "all" rows share ViewHolderItem fields but each bind sets its own icon,
            // text and tag.
            if(holder instanceof ViewHolderHash){
                // Also skips the whole user section. With 3 users and "all" on, getNbUserLines is
                // 5. With 2 hashtags, position 5 is the hashtag title, 6 is "all" and 7 is the
                // first hashtag: 7 - 2 - 5 = 0.
                int realPos = position - (mDatasetHash.size() > 1 && isAllActivated() ? 2 : 1) - getNbUserLines();
                ((ViewHolderHash) holder).mImage.setImageResource(R.drawable.v2bb_ic_hashtag_blue);
                ((ViewHolderHash) holder).mContainer.setTag("h-"+mDatasetHash.get(realPos).get("name"));
                ((ViewHolderHash) holder).mName.setText(mDatasetHash.get(realPos).get("name"));

                // Selected filter
                if ((selectedId != null && selectedId.equals("h-"+mDatasetHash.get(realPos).get("name")))
                        || (selectedPos == -1 && position == 1 && !isSearchMode())) {
                    ((ViewHolderHash) holder).mCheck.setVisibility(View.VISIBLE);
                    ((ViewHolderHash) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                    // When there are no users, position 1 is the first row under the hashtag
                    // title, so that row becomes the default selection.
                    if (selectedPos == -1 && position == 1) {
                        selectedPos = position;
                        selectedView = ((ViewHolderHash) holder).mContainer;
                        selectedId = "h-"+mDatasetHash.get(realPos).get("name");
                    }
                }
                else {
                    ((ViewHolderHash) holder).mCheck.setVisibility(View.GONE);
                    ((ViewHolderHash) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                }

                // we hide it or not?
                if (isHideHash()) {
                    ((ViewHolderHash) holder).mContainer.setVisibility(View.GONE);
                    ((ViewHolderHash) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                else {
                    ((ViewHolderHash) holder).mContainer.setVisibility(View.VISIBLE);
                    ((ViewHolderHash) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
            }

            else if(holder instanceof ViewHolderAllUser){
                ((ViewHolderAllUser) holder).mImage.setImageResource(R.drawable.v2bb_ic_people);
                ((ViewHolderAllUser) holder).mImage.setColorFilter(ContextCompat.getColor(mActivity, R.color.v2bb_dark_grey_darker));
                ((ViewHolderAllUser) holder).mName.setText(mActivity.getString(R.string.custom_feeds_users_all));
                ((ViewHolderAllUser) holder).mContainer.setTag("u-"+ TOKEN_ALL);

                // Selected filter
                if ((selectedId != null && selectedId.equals("u-"+TOKEN_ALL))
                        || (selectedPos == -1 && position == 1 && !isSearchMode())) {
                    ((ViewHolderAllUser) holder).mCheck.setVisibility(View.VISIBLE);
                    ((ViewHolderAllUser) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                    // Becomes the default selection when it sits at position 1.
                    if (selectedPos == -1 && position == 1) {
                        selectedPos = position;
                        selectedView = ((ViewHolderAllUser) holder).mContainer;
                        selectedId = "u-"+TOKEN_ALL;
                    }
                }
                else {
                    ((ViewHolderAllUser) holder).mCheck.setVisibility(View.GONE);
                    ((ViewHolderAllUser) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                }

                // we hide it or not?
                if (isHideUsers()) {
                    ((ViewHolderAllUser) holder).mContainer.setVisibility(View.GONE);
                    ((ViewHolderAllUser) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                else {
                    ((ViewHolderAllUser) holder).mContainer.setVisibility(View.VISIBLE);
                    ((ViewHolderAllUser) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
            }

            else if(holder instanceof ViewHolderAllHash){
                ((ViewHolderAllHash) holder).mImage.setImageResource(R.drawable.v2bb_ic_hashtag_circle);
                ((ViewHolderAllHash) holder).mImage.setColorFilter(ContextCompat.getColor(mActivity, R.color.v2bb_dark_grey_darker));
                ((ViewHolderAllHash) holder).mName.setText(mActivity.getString(R.string.custom_feeds_hashtags_all));
                ((ViewHolderAllHash) holder).mContainer.setTag("h-"+TOKEN_ALL);

                // Selected filter
                if ((selectedId != null && selectedId.equals("h-"+TOKEN_ALL))
                        || (selectedPos == -1 && position == 1 && !isSearchMode())) {
                    ((ViewHolderAllHash) holder).mCheck.setVisibility(View.VISIBLE);
                    ((ViewHolderAllHash) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                    // Only at position 1 when the user section is empty.
                    if (selectedPos == -1 && position == 1) {
                        selectedPos = position;
                        selectedView = ((ViewHolderAllHash) holder).mContainer;
                        selectedId = "h-"+TOKEN_ALL;
                    }
                }
                else {
                    ((ViewHolderAllHash) holder).mCheck.setVisibility(View.GONE);
                    ((ViewHolderAllHash) holder).mName.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                }

                // we hide it or not?
                if (isHideHash()) {
                    ((ViewHolderAllHash) holder).mContainer.setVisibility(View.GONE);
                    ((ViewHolderAllHash) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                else {
                    ((ViewHolderAllHash) holder).mContainer.setVisibility(View.VISIBLE);
                    ((ViewHolderAllHash) holder).mContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
            }

        }

    }

    /**
     * Equals the sum of both section sizes, so it matches the positions getItemViewType can place.
     */
    @Override
    public int getItemCount() {
        return getNbUserLines() + getNbHashLines();
    }

    @Override
    public int getItemViewType(int position) {

        // With both lists empty, every position falls through to type 0.
        if ((mDatasetUser != null && mDatasetUser.size() > 0) || (mDatasetHash != null && mDatasetHash.size() > 0)) {
            int nbUsers = 0;
            int nbHashes = 0;

            if(mDatasetUser != null && mDatasetUser.size() > 0) {
                // Counts the same rows as getNbUserLines. It stays 0 when there are no users, so
                // the hashtag title then lands at position 0.
                nbUsers = 1+mDatasetUser.size() + (mDatasetUser.size() > 1 && isAllActivated() ? 1 : 0);
                if (position == 0) {
                    return sTypeTitleUser;
                } else if (mDatasetUser != null && mDatasetUser.size() > 1 && isAllActivated() && position == 1) {
                    return sTypeAllUser;
                } else if (position < nbUsers) {
                    return sTypeUser;
                }
            }
            if(mDatasetHash != null && mDatasetHash.size() > 0){
                // The hashtag title sits right after the last user row. With 3 users and "all" on,
                // nbUsers is 5, so it is at position 5.
                if (position == nbUsers) {
                    return sTypeTitleHash;
                }
                else if (mDatasetHash != null && mDatasetHash.size() > 1 && isAllActivated() && position == nbUsers+1) {
                    return sTypeAllHash;
                }
                else if (position > nbUsers) {
                    return sTypeHash;
                }
            }
        }
        // Returned when no section claims the position.
        return 0;
    }

    /**
     * Read at bind time to collapse user and "all users" rows to zero size instead of removing
     * them, so positions and counts stay the same.
     */
    public boolean isHideUsers() {
        return hideUsers;
    }

    public void setHideUsers(boolean hideUsers) {
        this.hideUsers = hideUsers;
    }

    /**
     * Same for hashtag rows: they stay in the count and are only collapsed when bound.
     */
    public boolean isHideHash() {
        return hideHash;
    }

    public void setHideHash(boolean hideHash) {
        this.hideHash = hideHash;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Search mode overrides the flag, so no "all" rows appear while searching whatever
     * setAllActivated stored.
     */
    public boolean isAllActivated() {
        return !searchMode && allActivated;
    }

    public void setAllActivated(boolean allActivated) {
        this.allActivated = allActivated;
    }

    /**
     * Title plus one row per user, plus the "all" row when there are at least 2 users and "all" is
     * active. For 3 users with "all" that is 1 + 3 + 1 = 5. For 1 user it is 2, and for none it is
     * 0.
     */
    public int getNbUserLines(){
        int nbUsers = 0;
        // is there user lines?
        if ((mDatasetUser != null && mDatasetUser.size() > 0)) {
            nbUsers++; // for the title
            nbUsers += mDatasetUser.size();
            nbUsers += (mDatasetUser.size() > 1 && isAllActivated() ? 1 : 0); // for the all
        }
        return nbUsers;
    }

    public int getNbHashLines(){
        int nbHash = 0;
        // is there hash lines?
        if (mDatasetHash != null && mDatasetHash.size() > 0) {
            // Counts the hashtag title row.
            nbHash++;
            nbHash += mDatasetHash.size();
            nbHash += (mDatasetHash.size() > 1 && isAllActivated() ? 1 : 0); // for the all
        }
        return nbHash;
    }


    /*****************       ITEM SELECTION        *****************/

    public void selectItem(int pos, String id, View v) {
        // Clears the highlight on the previously selected view before the new one is marked.
        removeItemSelection();

        // pos, id and v should describe the same row, since binding compares id with each row's
        // tag and removeItemSelection later clears v.
        selectedPos = pos;
        selectedView = v;
        selectedId = id;

        // We change the appearance of the selected item
        TextViewCustom itemText = (TextViewCustom) v.findViewById(R.id.name);
        // v must contain the R.id.name and R.id.cta_check children found here.
        itemText.setTextColor(ContextCompat.getColor(mActivity,R.color.colorAccent));
        v.findViewById(R.id.cta_check).setVisibility(View.VISIBLE);
    }

    public void removeItemSelection() {
        // Does nothing unless a view was recorded. selectedId is not cleared, so binding can still
        // mark that row until selectItem replaces it.
        if(selectedPos > -1 && selectedView != null) {
            selectedPos = -1;
            // selectedView is expected to be a row's LinearLayout container, as stored by binding.
            LinearLayout line = (LinearLayout) selectedView;
            TextViewCustom itemText = (TextViewCustom) line.findViewById(R.id.name);
            itemText.setTextColor(ContextCompat.getColor(mActivity, R.color.v2bb_dark_grey_darker));
            line.findViewById(R.id.cta_check).setVisibility(View.INVISIBLE);

            selectedView = null;
        }
    }

    /**
     * Common base so the adapter's holder type covers every row kind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holder for both section titles.
     */
    public static class ViewHolderTitle extends ViewHolder {
        // each data item display
        public LinearLayout mContainer;
        public TextViewCustom mTitle;
        public ImageView mMore;
        public TextViewCustom mResults;


        public ViewHolderTitle(View v) {
            super(v);
            // mContainer is what onBindViewHolder resizes to hide a title.
            mContainer = (LinearLayout) v.findViewById(R.id.mainLayout);
            mTitle = v.findViewById(R.id.title);
            mMore = v.findViewById(R.id.more);
            mResults = v.findViewById(R.id.results);
        }
    }

    /**
     * Shared fields for the hashtag row and the two "all" rows, which show an icon in the photo
     * view.
     */
    public static class ViewHolderItem extends ViewHolder {
        // each data item display
        public LinearLayout mContainer;
        public TextViewCustom mName;
        public ImageView mImage;
        public ImageView mCheck;

        public ViewHolderItem(View v) {
            super(v);
            mContainer = (LinearLayout) v.findViewById(R.id.mainLayout);
            mName = v.findViewById(R.id.name);
            mImage = v.findViewById(R.id.photo);
            mCheck = v.findViewById(R.id.cta_check);
        }
    }

    /**
     * User rows show a letter avatar instead of the photo view.
     */
    public static class ViewHolderUser extends ViewHolder {
        // each data item display
        public LinearLayout mContainer;
        public TextViewCustom mName;
        public AvatarInLetters mImage;
        public ImageView mCheck;

        public ViewHolderUser(View v) {
            super(v);
            mContainer = (LinearLayout) v.findViewById(R.id.mainLayout);
            mName = v.findViewById(R.id.name);
            mImage = v.findViewById(R.id.avatar);
            mCheck = v.findViewById(R.id.cta_check);
            // Done once here because each holder keeps its own view for as long as it is recycled.
            mImage.setVisibility(View.VISIBLE);
            v.findViewById(R.id.photo).setVisibility(View.GONE);
        }
    }

    /**
     * Bound with the hashtag icon and an "h-<name>" tag.
     */
    public static class ViewHolderHash extends ViewHolderItem {
        public ViewHolderHash(View v) {
            super(v);
        }
    }

    /**
     * Bound with the people icon and the "u-" plus TOKEN_ALL tag.
     */
    public static class ViewHolderAllUser extends ViewHolderItem {
        public ViewHolderAllUser(View v) {
            super(v);
        }
    }

    /**
     * Bound with the circled hashtag icon and the "h-" plus TOKEN_ALL tag.
     */
    public static class ViewHolderAllHash extends ViewHolderItem {
        public ViewHolderAllHash(View v) {
            super(v);
        }
    }
}
