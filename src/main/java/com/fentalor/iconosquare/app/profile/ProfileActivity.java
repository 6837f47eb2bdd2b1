/*
 * Shows a user profile: a header with avatar, name, caption and three counts, above a three-column
 * grid of that user's media loaded page by page. onCreate wires the views and scroll listeners,
 * reads user_id and user_name from the intent, logs analytics and posts displayContent, which
 * sends the "user" request with a ProfileCallback. refreshViewContent fills the header and starts
 * the first "user/media/list" request; addMediaToStore appends each page and stores the
 * next_max_id cursor that refreshMediaRecyclerView sends next. The flags firstMediaLoad,
 * headerHide and noAnim are shared by the scroll listeners, the request code and the header
 * animations, and decide when pages load and when the header may collapse or expand.
 */
package com.fentalor.iconosquare.app.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewProfileMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.MediaDetailCallback;
import com.fentalor.iconosquare.library.callbacks.ProfileCallback;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.EndlessRecyclerOnScrollListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.utils.Debug;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.Animate;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends GenericActivity
{

    /* ViewHolders */
    ImageView avatar;
    TextViewCustom username;
    TextViewCustom username2;
    TextViewCustom caption;
    TextViewCustom nbM;
    TextViewCustom nbFr;
    TextViewCustom nbFg;
    LinearLayout kpi;
    RelativeLayout medias;

    ImageView placeholder;
    ProgressBar mediaLoader;

    /* Medias Recycler View */
    RecyclerView mRecyclerView;
    /**
     * The one list behind the grid; the adapter is built on it and addMediaToStore only appends to
     * it, so earlier items never change position.
     */
    List<Map<String, String>> mDataset;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    GridLayoutManager mGlm;
    RecyclerViewProfileMediaAdapter mAdapter;


    /* View management */
    boolean firstMediaLoad = true; // Avoid double instant media load
    /**
     * Also keeps the back-button padding balanced, since hideHeader adds 20dp to it and showHeader
     * takes the same 20dp off.
     */
    boolean headerHide = false; // Avoid close the header too many times while the user is scrolling fast
    /**
     * Blocks header animation from onScrolled. It starts true, so the header stays expanded until
     * the first media page has faded out its loader or the first request has failed. Each header
     * animation also sets it true for 400 ms.
     */
    boolean noAnim = true;


    /* Private profile */
    LinearLayout privateProfile;

    /* Super profil informations */
    LinearLayout toHidePart;
    LinearLayout header;

    /* Call informations */
    String userId;
    String userName;

    /* Profil information */
    String uid;
    /**
     * Paging cursor from the last media page. Empty means either that no page has loaded yet or
     * that there is no further page; firstMediaLoad tells these two cases apart in
     * refreshMediaRecyclerView.
     */
    String nextMaxID;

    /* Menu */
    ImageButton backButton;

    /* ------------------------------------------ */
    /* LIFECYCLE */
    /* ------------------------------------------ */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        avatar = findViewById(R.id.profile_avatar);
        username = findViewById(R.id.profile_username);
        username2 = findViewById(R.id.profile_username2);
        caption = findViewById(R.id.profile_caption);

        nbM = findViewById(R.id.profile_nbM);
        nbFr = findViewById(R.id.profile_nbFr);
        nbFg = findViewById(R.id.profile_nbFg);

        kpi = findViewById(R.id.profil_kpi);
        medias = findViewById(R.id.profile_media);

        placeholder = findViewById(R.id.profile_placeholder);
        mediaLoader = findViewById(R.id.media_loader);

        toHidePart = findViewById(R.id.profile_hidding_scroll);
        header = findViewById(R.id.profile_header);

        privateProfile = findViewById(R.id.profil_private);

        mRecyclerView = findViewById(R.id.recycler_media);

        // Empty strings, not null, because refreshMediaRecyclerView calls equals on nextMaxID and
        // picks the first page by its being empty.
        uid = "";
        nextMaxID = "";

        // Three columns. The same manager is handed to the endless-scroll listener and used by
        // onScrolled to detect when the grid is back at the top.
        mGlm = new GridLayoutManager(this, 3);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGlm);
        mDataset = new ArrayList<>();
        mAdapter = new RecyclerViewProfileMediaAdapter(mDataset, ProfileActivity.this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                if (!noAnim)
                {
                    // dy > 0 means the content moves up. The header hides once per scroll and
                    // comes back only when item 0 is fully visible again, which is the grid's top.
                    if (dy > 0 && !headerHide)
                    {
                        headerHide = true;
                        hideHeader();
                    }
                    else if (headerHide && mGlm.findFirstCompletelyVisibleItemPosition() == 0)
                    {
                        headerHide = false;
                        showHeader();
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // onLoadMore fires as the grid nears its end. refreshMediaRecyclerView decides whether a
        // page is really requested and detaches this listener when no cursor remains.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGlm)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                refreshMediaRecyclerView();
            }
        };
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);


        /* Request the call to Iconosquare */
        Handler mH = new Handler();
        // The runnable runs on the main thread after onCreate has returned, so userId and
        // userName, read below, are already set when displayContent runs 100 ms later.
        mH.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                displayContent();
            }
        }, 100);

        /* Get the IDs */
        Intent i = getIntent();
        userId = i.getStringExtra("user_id");
        userName = i.getStringExtra("user_name");

        /* Analytics */
        Tracking.doScreenTracking(ProfileActivity.this, "profile");
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> weblog_options = new HashMap<String, String>();

        // Only non-empty values are logged, so the options map may be empty.
        if (userId != null && !userId.equals(""))
            weblog_options.put("ProfileID", userId);
        if (userName != null && !userName.equals(""))
            weblog_options.put("ProfileName", userName);
        weblogs.addLog(weblogs.createFullLog("detailProfile", "openDetailProfile", weblog_options));

        /* Menu */
        backButton = findViewById(R.id.returnButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
        {
            onBackPressed();
        }
        });
    }


    /* ------------------------------------------ */
    /* HEADER */
    /* ------------------------------------------ */

    public void displayContent()
    {
        /* Call Iconosquare to get the information of a profile */
        if (IconosquareApplication.from(this).getUser_2() == null || (userId == null || userId.equals("")) && (userName == null || userName.equals("")))
        {
            // Reached when user_2 is missing or when both the id and the name are empty, because
            // && binds tighter than ||. The app then returns to MainActivity; the debug logging
            // below still runs.
            new Router(ProfileActivity.this).changeActivity(MainActivity.class, true, false);
        }
        else
        {
            String token = IconosquareApplication.from(this).getUser_2().getToken();
            Map<String, String> params = new HashMap<String, String>();
            params.put("acc", String.valueOf(IconosquareApplication.from(this).getCompte().getIdIco()));
            params.put("tok", token);
            // Either value may be null here; one of the two is enough for the request.
            params.put("user_name", userName);
            params.put("user_id", userId);
            Requester requester = new Requester(new ProfileCallback(this), this);
            try
            {
                requester.run("user", params, token);
            }
            catch (Exception e)
            {
                Str.Log("Profile request failed: " + e);
                // No retry is scheduled, so the header keeps its placeholder and the texts are
                // never faded in.
                Toast.makeText(this, "Unable to load this profile", Toast.LENGTH_SHORT).show();
            }
        }

        /* Debug */
        if (userId != null && !userId.equals(""))
            Debug.logKey(Debug.KEY_ID, userId);
        else
        {
            // The id is preferred over the name, so at most one debug key is logged.
            if (userName != null && !userName.equals(""))
                Debug.logKey(Debug.KEY_ID, userName);
        }
    }

    public void refreshViewContent(String userId, String profile_avatar, String profile_name, String profile_description, long profile_media, long profile_followers, long profile_follows, boolean privateAccount)
    {
        // A private account, or an activity already destroyed, gets the private block instead.
        // Glide.with rejects a destroyed activity, so this check also keeps the avatar load below
        // from running on one.
        if (privateAccount || isDestroyed())
            showUnknown();
        else
        {
            // Must be set before refreshMediaRecyclerView below, which sends it as user_id for
            // every media page.
            this.uid = userId;
            /* Avatar */
            Glide.with(this)
                    .load(profile_avatar)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .circleCrop())
                    .into(avatar);

            /* Name */
            username.setText(profile_name);
            username2.setText(profile_name);

            /* Caption */
            caption.setText(profile_description);
            caption.colorActiveText();

            /* KPIs */
            NumberFormat myFormat = NumberFormat.getInstance();

            // Locale grouping, e.g. 12345 followers shows as 12,345 in an English locale.
            String ret = myFormat.format(profile_media);
            nbM.setText(ret);
            ret = myFormat.format(profile_followers);
            nbFr.setText(ret);
            ret = myFormat.format(profile_follows);
            nbFg.setText(ret);

            showTexts();
            // Requests the first media page, since firstMediaLoad is still true and nextMaxID
            // empty at this point.
            refreshMediaRecyclerView();
        }
    }


    /**
     * Fades the header texts to full opacity and the placeholder out; username2 is left to the
     * header collapse animation.
     */
    public void showTexts()
    {
        username.animate().alpha(1);
        caption.animate().alpha(1);
        nbM.animate().alpha(1);
        nbFr.animate().alpha(1);
        nbFg.animate().alpha(1);

        placeholder.animate().alpha(0);
    }

    /**
     * Hides the counts and the media grid by alpha only, so they still take up space, and reveals
     * the private-profile block.
     */
    public void showUnknown()
    {
        kpi.animate().alpha(0);
        medias.animate().alpha(0);

        privateProfile.setVisibility(View.VISIBLE);
        privateProfile.animate().alpha(1);
    }


    /* ------------------------------------------ */
    /* Medias */
    /* ------------------------------------------ */

    public void refreshMediaRecyclerView()
    {
        // Requests only in two states: the very first page (firstMediaLoad true, cursor empty) or
        // a later page (firstMediaLoad false, cursor set). If the first page returns cursor "X",
        // the next onLoadMore sends next_max_id=X. Once a page returns an empty cursor, the else
        // branch detaches the endless listener and paging stops.
        if ((firstMediaLoad && nextMaxID.equals("") || (!firstMediaLoad && !nextMaxID.equals(""))))
        {
            String token = IconosquareApplication.from(this).getUser_2().getToken();
            Map<String, String> params = new HashMap<String, String>();
            params.put("acc", String.valueOf(IconosquareApplication.from(this).getCompte().getIdIco()));
            params.put("tok", token);
            params.put("user_id", uid);

            // firstMediaLoad turns false as soon as the first request is sent, so an onLoadMore
            // that fires before the reply cannot send that request again.
            if (!nextMaxID.equals(""))
                params.put("next_max_id", nextMaxID);
            else
                firstMediaLoad = false;

            Requester requester = new Requester(new MediaDetailCallback(this), this);
            try
            {
                requester.run("user/media/list", params, token);
            }
            catch (Exception e)
            {
                Str.Log("Media request failed: " + e);
                // Only a failed first page resets the state: firstMediaLoad goes back to true so a
                // later call can retry, the loader is hidden and header animation is enabled. A
                // failed later page keeps its cursor.
                if (nextMaxID.equals(""))
                {
                    firstMediaLoad = true;
                    mediaLoader.setVisibility(View.GONE);
                    noAnim = false;
                }
                Toast.makeText(this, "Unable to load the medias", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Null check because this branch can run more than once; after removal, onLoadMore no
            // longer fires.
            if (endlessRecyclerOnScrollListener != null)
            {
                mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
                endlessRecyclerOnScrollListener = null;
            }
        }
    }

    public void addMediaToStore(List<Map<String, String>> toAdd, String nextMaxId)
    {
        // Stored first so that the next refreshMediaRecyclerView sees the new cursor.
        this.nextMaxID = nextMaxId;

        Str.Log("FOUND " + String.valueOf(toAdd.size()) + " MEDIAS");

        /* Add the new medias to the dataset */
        mDataset.addAll(toAdd);
        mAdapter.setDataset(mDataset);
        // The start index is the old size. With 18 items and 12 new ones the list holds 30, so
        // positions 18 to 29 are announced as inserted.
        mAdapter.notifyItemRangeInserted(mDataset.size() - toAdd.size(), toAdd.size());

        // The loader is still visible only when the first page arrives. When its fade-out ends it
        // is set GONE and noAnim is cleared, which enables the header animation.
        if (mediaLoader.getVisibility() == View.VISIBLE)
        {
            mediaLoader.animate().alpha(0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    mediaLoader.setVisibility(View.GONE);
                    noAnim = false;
                }
            });
        }
    }

    /* ------------------------------------------ */
    /* HEADER ANIMATIONS */
    /* ------------------------------------------ */

    public void showHeader()
    {
        // noAnim blocks onScrolled for 400 ms, so a running expand or collapse is not restarted
        // midway.
        noAnim = true;
        Animate.expand(toHidePart);
        Animate.collapseHorizontal(username2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            header.setElevation(0);

        /* Post change */
        changeHeaderPaddingTop(Views.convertDpToPx(20, this));
        // Takes off the 20dp that hideHeader added to the back button's top padding; headerHide
        // keeps the two calls alternating, so the padding does not drift.
        backButton.setPadding(backButton.getPaddingLeft(), backButton.getPaddingTop() - Views.convertDpToPx(20, this), backButton.getPaddingRight(), backButton.getPaddingBottom());

        Handler mH = new Handler();
        mH.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                noAnim = false;
            }
        }, 400);
    }

    public void hideHeader()
    {
        noAnim = true;
        Animate.collapse(toHidePart);
        Animate.expandHorizontal(username2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            header.setElevation(10);

        /* Post change */
        changeHeaderPaddingTop(Views.convertDpToPx(10, this));
        // Adds 20dp to the back button's top padding while the header padding shrinks from 20dp to
        // 10dp; showHeader reverses both.
        backButton.setPadding(backButton.getPaddingLeft(), backButton.getPaddingTop() + Views.convertDpToPx(20, this), backButton.getPaddingRight(), backButton.getPaddingBottom());

        Handler mH = new Handler();
        mH.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                noAnim = false;
            }
        }, 400);
    }

    /**
     * Puts the same value on the top and bottom padding and keeps the left and right padding as
     * they are.
     */
    public void changeHeaderPaddingTop(int padding)
    {
        int paddingLeft = header.getPaddingLeft();
        int paddingRight = header.getPaddingRight();

        header.setPadding(paddingLeft, padding, paddingRight, padding);
    }

}
