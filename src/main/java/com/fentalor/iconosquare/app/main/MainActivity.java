/*
 * Runs the signed-in dashboard. On creation it checks the stored user and then takes one of three
 * paths: it routes to authentication, it routes to the data-refresh screen when stats are old or a
 * refresh is forced, or it builds the top bar, the left drawer menu (Instagram or Facebook
 * variant) and the right account list before showing the requested screen. loadFragment turns a
 * screen name into a numeric code and then into a fragment instance, separately for each account
 * type. It then either starts a stats refresh or commits a replace transaction into the fragment
 * container, retrying after an IllegalStateException. Menu clicks go through refreshFragment,
 * which loads the screen named by the clicked view's tag and records it in the application's
 * activeMainFragment, which the argument-less reloads reuse. The methods share the active
 * fragment, the current screen name, the account-type label used in analytics and the white bar
 * that marks the selected menu entry.
 */
package com.fentalor.iconosquare.app.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.account.RefreshDataActivity;
import com.fentalor.iconosquare.app.authentication.AuthenticationActivity;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerFragment;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerV2Fragment;
import com.fentalor.iconosquare.app.competitor.instagram.CompetitorsListFragment;
import com.fentalor.iconosquare.app.feeds.FeedsFragment;
import com.fentalor.iconosquare.app.hashtag.HashtagListFragment;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.app.schedule.SchedulerFragment;
import com.fentalor.iconosquare.app.schedule.ValidatePostFragment;
import com.fentalor.iconosquare.app.settings.SettingsActivity;
import com.fentalor.iconosquare.app.statistics.facebook.PagePerformanceFragment;
import com.fentalor.iconosquare.app.statistics.instagram.CommunityFragment;
import com.fentalor.iconosquare.app.statistics.instagram.ContentFragment;
import com.fentalor.iconosquare.app.statistics.instagram.EngagementFragment;
import com.fentalor.iconosquare.app.statistics.instagram.OverviewFragment;
import com.fentalor.iconosquare.app.statistics.instagram.ProfileActivityFragment;
import com.fentalor.iconosquare.app.statistics.instagram.ReachFragment;
import com.fentalor.iconosquare.app.statistics.instagram.StoriesFragment;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewRightMenuAdapter;
import com.fentalor.iconosquare.library.callbacks.CommentTrackerMediaListCallback;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.stats.RefreshStats;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.GlobalDatePicker;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most view fields below are assigned only on the onCreate path that builds the interface, so they
 * stay null when onCreate redirects instead.
 */
public class MainActivity extends GenericActivity {

    // fragment actif par défaut
    public static final String DEFAULT_FRAGMENT = "overview";

    // permet de savoir si l'app a déjà été lancé, comme une variable d'état
    public boolean alreadyLaunched = false;
    // permet de savoir si il y a déjé une actualisation de stats en cours,
    // comme une variable d'état
    public boolean refreshStatsIsRunnng = false;

    // permet de savoir si on charge le premier fragment ou pas
    public boolean firstFragmentLoad = true;

    // icône signalant s'il y a des nouveaux commentaires ou non
    private ImageView newComment;

    // callback iconosquare pour rendre un affichage une fois l'information
    // récupéré
    private CommentTrackerMediaListCallback commentTrackerCallback;

    // nom du fragment actif en ce moment
    private String currentActiveFragment = "";

    // type de compte : instagram, facebook, etc...
    private String mAccountType = "";

    // handler sur le fragment actif en ce moment
    GenericFragment activeFragment = null;

    // animateur pour animer le logo pendant l'actualisation des données
    private AnimatorSet pulse;

    // layout du drawer du menu de gauche
    private DrawerLayout mDrawerLayout;

    // Top Bar
    RelativeLayout mTopBar;
    // zone du titre de la page
    private TextViewCustom mTopTitle;

    // avatar de l'utilisateur & type de compte
    private ImageView activeAccountImgTopBarView;
    /**
     * Filled by refreshTopBarContent with the drawable that
     * Compte.getImageResourceForIdTypeAccount picks for the active account's type.
     */
    private ImageView activeAccountTypeImgTopBarView;

    // View où seront mis les élements du menu de gauche
    private LinearLayout mMenuContent;

    //Action Bar
    LinearLayout mActionBar;
    //Bandeau s'affichant si le token est mort
    LinearLayout mBadTokenLayout;

    // RecyclerView contenant les différents comptes
    private RecyclerView mRecyclerView;

    /**
     * A 10-pixel-wide white bar appended to the parent row of the selected left-menu entry. Each
     * click removes the previous bar from its parent before creating a new one. On a menu rebuild
     * the old bar leaves with the views removed from mMenuContent, and the layout listener then
     * puts a fresh bar on the overview row.
     */
    View mMenuIndicator=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTopTitle = (TextViewCustom) findViewById(R.id.menu_top_title);
        mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
        mActionBar = (LinearLayout) findViewById(R.id.action_bar);
        mMenuContent = (LinearLayout) findViewById(R.id.menu_content);
        mBadTokenLayout = (LinearLayout) findViewById(R.id.bad_token);

        // The user counts as signed in only when it is non-null, has a non-zero id and has a
        // non-zero validity flag; anything else takes the final else branch to
        // AuthenticationActivity.
        User mUser = IconosquareApplication.from(MainActivity.this).getUser_2();
        // on vérifie si l'utilisateur est connecté ou pas
        if(mUser != null && mUser.getId() != 0 && mUser.getIsValid() != 0) {

            Intent mIntent=getIntent();
            // on change le compte actif par défaut
            IconosquareApplication.from(MainActivity.this).changeActiveCompteFromDefault();
            IconosquareApplication mApp = IconosquareApplication.from(MainActivity.this);
            mApp.setUser(mUser);
            // The redirect below fires when forceDataRefresh is set. It also fires when all of
            // these hold: the intent lacks dialog_congratz equal to "1", alreadyLaunched is false,
            // and the user's last update is more than 30*60 = 1800 seconds old. For example, a
            // last update 2000 seconds ago with no dialog_congratz extra redirects, while one 1000
            // seconds ago builds the screen.
            IconosquareApplication.from(MainActivity.this).CrashlyticsLogUser();
            /// si les données sont trop anciennes ou si c'est le premier
            // lancement de l'application
            if( (
                    mApp.forceDataRefresh == true) ||
                    (!(mIntent.hasExtra("dialog_congratz") && mIntent.getStringExtra("dialog_congratz").equals("1")) && !alreadyLaunched &&
                    (Date.getCurrentTimestamp() - mUser.getLastUpdate() > 30 * 60))) {
                // on remet le forçage de l'actualisation à false
                mApp.forceDataRefresh= false;
                // on redirige vers l'actualisation des données
                alreadyLaunched=true;
                // After this redirect nothing below runs, so this instance never sets the drawer,
                // menus or listeners. The requested screen is handed on to open after the refresh.
                HashMap<String,String> extras=new HashMap<String,String>();
                if(mIntent.hasExtra("fragment")) extras.put("fragment",mIntent.getStringExtra("fragment"));
                new Router(this).changeActivity(RefreshDataActivity.class, true, false,extras,false);
            }else{
                activeAccountImgTopBarView = (ImageView) findViewById(R.id.menu_top_avatar);
                newComment=(ImageView)findViewById(R.id.new_comment);
                activeAccountTypeImgTopBarView = (ImageView) findViewById(R.id.avatar_compte_type);
                mRecyclerView = (RecyclerView)findViewById(R.id.right_menu_recycler);
                // Tells the RecyclerView that adapter content changes do not alter its own size,
                // so it can skip re-measuring itself.
                mRecyclerView.setHasFixedSize(true);

                //On charge le chargement appliqué à l'avatar de l'utilisateur et on l'applique
                pulse = (AnimatorSet) AnimatorInflater.loadAnimator(this,R.animator.pulse);
                // The pulse set is only prepared here; showRefreshLayout starts it and
                // hideRefreshLayout ends and cancels it.
                pulse.setTarget((ImageView) findViewById(R.id.stats_progress_icon));

                // refreshMenusContent returns false only after it has logged the user out and
                // routed to authentication, so no drawer is bound and no screen is loaded in that
                // case. The click listeners below are attached either way.
                if(refreshMenusContent()) {
                    // Assigned after the first refreshMenusContent call, so that call skips its
                    // drawer-unlock step because mDrawerLayout is still null then.
                    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

                    String fragment="";
                    //vérification de la présence d'une intention
                    Intent intent = getIntent();
                    if(intent.hasExtra("fragment")){
                        fragment=getIntent().getStringExtra("fragment");
                    }
                    // When the extra is absent the empty string is passed, and loadFragment
                    // replaces it with DEFAULT_FRAGMENT.
                    loadFragment(fragment);
                }
                // on active le listener du boutton burger
                findViewById(R.id.menu_top_burger).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLeftMenu(v);
                    }
                });
                // on active le listener sur le menu de droite
                findViewById(R.id.menu_top_avatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRightMenu(v);
                    }
                });
                // on active le listener sur le boutton d'actualisation
                // des stats
                findViewById(R.id.refreshStatsBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshStats(v);
                    }
                });
            }
        }else{
            // on redirige vers l'authentification si aucun utilisateur n'est connecté
            alreadyLaunched=true;
            new Router(this).changeActivity(AuthenticationActivity.class, true, true,new HashMap<String,String>(),false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including the refresh-redirect
        // checks, see the new extras.
        setIntent(intent);
        if(intent.hasExtra("fragment")){
            // Only an intent carrying a fragment extra changes the screen; without it the current
            // screen stays and only the menus are rebuilt.
            loadFragment(intent.getStringExtra("fragment"));
        }
        // This may log out and route to authentication when no account with a positive id can be
        // found.
        refreshMenusContent();
    }

    /**
     * La vérification necessaire à effetuer pour ne pas avoir de bug d'affichage
     * @return true si un compte actif a été trouvé
     */
    public boolean refreshMenusContent() {
        IconosquareApplication mApp = IconosquareApplication.from(MainActivity.this);
        // Restores the normal top bar that showBlockedFragment changes: settings button hidden,
        // burger shown and drawer unlocked.
        findViewById(R.id.menu_top_settings).setVisibility(View.GONE);
        findViewById(R.id.menu_top_burger).setVisibility(View.VISIBLE);
        if(mDrawerLayout!=null)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // si on a pu trouver le compte actif, on actualise les menus autour
        if(mApp.getCompte()==null || mApp.getCompte().getId() == 0) {
            // A missing account or an id of 0 triggers a fallback to the default account before
            // the test below. Only an id above 0 counts as found, so a negative id still leads to
            // logout.
            IconosquareApplication.from(MainActivity.this).changeActiveCompteFromDefault();
        }
        if(mApp.getCompte() != null && mApp.getCompte().getId() > 0) {
            Str.Log("Account found for refresh : " + mApp.getCompte().getName());

            // Rebuilds the left menu, the account list, the top bar and the update-time label, in
            // that order, all from the same active account.
            refreshLeftMenuContent(mApp.getCompte().getName(), mApp.getCompte().getPhoto());
            refreshRightMenuContent();
            refreshTopBarContent(mApp.getCompte().getPhoto());
            refreshUpdatedTime();
            // Only the value 1 shows the expired-token banner; every other value hides it.
            if(mApp.getCompte().getBadToken()==1){
                mBadTokenLayout.setVisibility(View.VISIBLE);
            }else{
                mBadTokenLayout.setVisibility(View.GONE);
            }
            return true;
        }else{
            // The same map carries the "no accounts" message both to User.logout and as extras to
            // the authentication screen.
            HashMap<String,String> customMessage=new HashMap<String,String>();
            customMessage.put("customMessage",getString(R.string.custom_message_noaccounts));
            // on deconnecte la personne si aucun compte n'est trouvé
            User.logout(MainActivity.this, customMessage);
            new Router(this).changeActivity(AuthenticationActivity.class, true, true,customMessage,false);
        }
        return false;
    }

    public void refreshTopBarContent(String photoUrl) {

        // Applying centerCrop and then circleCrop fills the avatar view and clips it to a circle.
        Glide.with(MainActivity.this)
                .load(photoUrl)
                .apply(new RequestOptions()
                        .centerCrop()
                        .circleCrop())
                .into(activeAccountImgTopBarView);

        // The type icon is read from the application's active account rather than from a
        // parameter, so an active account must exist when this runs.
        int resId = Compte.getImageResourceForIdTypeAccount(IconosquareApplication.from(MainActivity.this).getCompte().getTypeAccount());
        activeAccountTypeImgTopBarView.setImageResource(resId);
    }

    /**
     * La méthode générale pour actualiser les menus de gauche en fonction du type de compte actif
     *
     * @param name
     * @param photo
     */
    public void refreshLeftMenuContent(String name, String photo) {
        IconosquareApplication mApp = IconosquareApplication.from(MainActivity.this);
        // MENU
        if(mApp.getCompte() != null) {
            // on enleve tout ce qui a pu exister avant
            mMenuContent.removeAllViews();
            // on actualise selon le type de compte actif
            // instagram
            if(mApp.getCompte().getTypeAccount() != Compte.TYPE_FACEBOOK) {
                // Every account type other than TYPE_FACEBOOK, including the business variant,
                // gets the Instagram menu.
                refreshInstagramMenu();
            }
            // facebook
            else {
                refreshFacebookMenu();
            }
        }
    }

    /**
     * Refresh du menu AVEC les spécificités instagram
     */
    public void refreshInstagramMenu() {
        // Inflating with mMenuContent as root attaches the menu layout to it, which is why the
        // activity-wide findViewById calls below find its links.
        IconosquareApplication mApp = IconosquareApplication.from(MainActivity.this);
        // on cumule le menu commun et le menu Instagram
        LayoutInflater.from(this).inflate(R.layout.menu_instagram, mMenuContent);

        // Row heights are 0 until layout has run. The listener therefore waits for the first
        // global layout, removes itself so it fires once, and then sizes the default indicator to
        // the overview row's parent.
        mMenuContent.findViewById(R.id.link_overview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mMenuContent.findViewById(R.id.link_overview).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View v = mMenuContent.findViewById(R.id.link_overview);
                mMenuIndicator=null;
                mMenuIndicator=new View(MainActivity.this);
                // LinearLayout.LayoutParams takes pixels: the bar is 10 px wide and as tall as the
                // row's parent.
                mMenuIndicator.setLayoutParams(new LinearLayout.LayoutParams(10,((LinearLayout) v.getParent()).getHeight()));
                mMenuIndicator.setBackgroundColor(ContextCompat.getColor(v.getContext(),R.color.colorWhite));
                ((LinearLayout) v.getParent()).addView(mMenuIndicator);
            }
        });
        // icône des nouveaux commentaires
        newComment=(ImageView)findViewById(R.id.new_comment);
        // on associe le rafraichissement du fragment sur chaque menu
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaches the previous bar before a new one is made, so only one marker shows
                // after a click.
                if(mMenuIndicator!=null){
                    ((ViewGroup)mMenuIndicator.getParent()).removeView(mMenuIndicator);
                    mMenuIndicator=null;
                }
                mMenuIndicator=new View(v.getContext());
                // The bar matches the clicked row's parent height; a parent 120 px tall, for
                // example, gets a 10×120 px bar.
                mMenuIndicator.setLayoutParams(new LinearLayout.LayoutParams(10,((LinearLayout) v.getParent()).getHeight()));
                mMenuIndicator.setBackgroundColor(ContextCompat.getColor(v.getContext(),R.color.colorWhite));
                ((LinearLayout) v.getParent()).addView(mMenuIndicator);
                // refreshFragment uses the clicked view's tag as the screen name and also toggles
                // the left drawer closed.
                refreshFragment(v);

            }
        };
        // les menus communs
        findViewById(R.id.link_overview).setOnClickListener(menuClick);
        // Every link shares one listener, so each link's tag must hold a screen name that
        // loadFragment recognises; unknown names fall back to overview.
        findViewById(R.id.link_community).setOnClickListener(menuClick);
        findViewById(R.id.link_content).setOnClickListener(menuClick);
        findViewById(R.id.link_engagement).setOnClickListener(menuClick);
        findViewById(R.id.link_hashtags).setOnClickListener(menuClick);
        findViewById(R.id.link_competitors).setOnClickListener(menuClick);
        findViewById(R.id.link_postplaner).setOnClickListener(menuClick);
        findViewById(R.id.link_validate_post).setOnClickListener(menuClick);
        findViewById(R.id.link_commenttracker).setOnClickListener(menuClick);
        findViewById(R.id.link_media_library).setOnClickListener(menuClick);
        findViewById(R.id.link_my_feeds).setOnClickListener(menuClick);
        // les menus Instagram
        findViewById(R.id.link_reach).setOnClickListener(menuClick);
        findViewById(R.id.link_profilactivity).setOnClickListener(menuClick);
        findViewById(R.id.link_stories).setOnClickListener(menuClick);
        // settings
        findViewById(R.id.link_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSettings(v);
            }
        });


        // Juste si le compte est un compte business
        if (mApp.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
            // The business branch sets the spacers first; the reach and profile-activity checks
            // further down set them again, and those later calls decide what is finally shown.
            findViewById(R.id.space_reach).setVisibility(View.VISIBLE);
            findViewById(R.id.space_profile_activity).setVisibility(View.VISIBLE);
            //on vérifie si le compte à  accès à la 'Stories'
            String plan = mApp.getCompte().getPlan();
            // Stories is shown only when ACL.isAllowedByOrder accepts the account's plan against
            // "pro".
            if(ACL.isAllowedByOrder("pro", plan)) {
                findViewById(R.id.space_stories).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.space_stories).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.space_reach).setVisibility(View.GONE);
            findViewById(R.id.space_profile_activity).setVisibility(View.GONE);
            findViewById(R.id.space_stories).setVisibility(View.GONE);
        }

        //on vérifie si on peut afficher le lien hashtag
        if(!ACL.isAllowed(MainActivity.this, "hashtags")){
            // The hashtags link and its spacer follow the ACL "hashtags" permission alone,
            // whatever the account type.
            findViewById(R.id.link_hashtags).setVisibility(View.GONE);
            findViewById(R.id.space_hashtag).setVisibility(View.GONE);

        }else{
            findViewById(R.id.link_hashtags).setVisibility(View.VISIBLE);
            findViewById(R.id.space_hashtag).setVisibility(View.VISIBLE);
        }
        //on vérifie si on peut afficher le lien competitor
        if(!ACL.isAllowed(MainActivity.this, "competitors") || (mApp.getCompte().getTypeAccount() != 3)){
            // Competitors is hidden unless ACL allows "competitors" and the account type equals 3;
            // either condition failing hides both the link and its spacer.
            findViewById(R.id.link_competitors).setVisibility(View.GONE);
            findViewById(R.id.space_competitor).setVisibility(View.GONE);;
        }else{
            findViewById(R.id.link_competitors).setVisibility(View.VISIBLE);
            findViewById(R.id.space_competitor).setVisibility(View.VISIBLE);
        }
        //on vérifie si on peut afficher le lien reach
        if(mApp.getCompte() != null && mApp.getCompte().getTypeAccount() == 3 && ACL.isAllowed(MainActivity.this, "analytics_reach")){
            // This overrides the space_reach visibility set in the business branch above, because
            // it runs later. For example, a business account without "analytics_reach" permission
            // ends with reach hidden.
            findViewById(R.id.link_reach).setVisibility(View.VISIBLE);
            findViewById(R.id.space_reach).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.link_reach).setVisibility(View.GONE);
            findViewById(R.id.space_reach).setVisibility(View.GONE);
        }
        
        //on vérifie si on peut afficher le lien profil actvitity
        if(mApp.getCompte() != null && mApp.getCompte().getTypeAccount() == 3 && ACL.isAllowed(MainActivity.this, "analytics_profile_activity")){
            // Same rule as reach, using the "analytics_profile_activity" permission together with
            // account type 3.
            findViewById(R.id.link_profilactivity).setVisibility(View.VISIBLE);
            findViewById(R.id.space_profile_activity).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.link_profilactivity).setVisibility(View.GONE);
            findViewById(R.id.space_profile_activity).setVisibility(View.GONE);
        }

        // Starts an asynchronous request whose response later shows or hides the new-comment icon.
        checkNewCommentsInstagram();
    }

    /**
     * Refresh du menu AVEC les spécificités facebook
     */
    public void refreshFacebookMenu() {
        // on cumule le menu commun et le menu Facebook
        getLayoutInflater().inflate(R.layout.menu_facebook, mMenuContent);
        // Fetched here but only referenced by the competitor ACL check below through
        // ACL.isAllowed.
        IconosquareApplication mApp = IconosquareApplication.from(MainActivity.this);

        // Same one-time layout wait as in the Instagram menu, placing the default indicator on the
        // overview row once heights are known.
        mMenuContent.findViewById(R.id.link_overview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                mMenuContent.findViewById(R.id.link_overview).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View v = mMenuContent.findViewById(R.id.link_overview);
                mMenuIndicator=null;
                mMenuIndicator=new View(MainActivity.this);
                mMenuIndicator.setLayoutParams(new LinearLayout.LayoutParams(10,((LinearLayout) v.getParent()).getHeight()));
                mMenuIndicator.setBackgroundColor(ContextCompat.getColor(v.getContext(),R.color.colorWhite));
                ((LinearLayout) v.getParent()).addView(mMenuIndicator);
            }
        });
        // on associe le rafraichissement du fragment sur chaque menu
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The indicator is moved 1000 ms after the click, while refreshFragment below runs
                // at once. The delayed runnable keeps a reference to the clicked view until it
                // runs.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mMenuIndicator!=null){
                            ((ViewGroup)mMenuIndicator.getParent()).removeView(mMenuIndicator);
                            mMenuIndicator=null;
                        }
                        mMenuIndicator=new View(v.getContext());
                        mMenuIndicator.setLayoutParams(new LinearLayout.LayoutParams(10,((LinearLayout) v.getParent()).getHeight()));
                        mMenuIndicator.setBackgroundColor(ContextCompat.getColor(v.getContext(),R.color.colorWhite));
                        ((LinearLayout) v.getParent()).addView(mMenuIndicator);

                    }
                }, 1000);

                // Loads the screen named by the view's tag and toggles the left drawer.
                refreshFragment(v);
            }
        };
        // les menus communs
        findViewById(R.id.link_overview).setOnClickListener(menuClick);
        findViewById(R.id.link_community).setOnClickListener(menuClick);
        findViewById(R.id.link_content).setOnClickListener(menuClick);
        findViewById(R.id.link_reach).setOnClickListener(menuClick);
        findViewById(R.id.link_engagement).setOnClickListener(menuClick);
        findViewById(R.id.link_page_perf).setOnClickListener(menuClick);
        findViewById(R.id.link_competitors).setOnClickListener(menuClick);
        findViewById(R.id.link_commenttracker).setOnClickListener(menuClick);
        findViewById(R.id.link_my_feeds).setOnClickListener(menuClick);
        findViewById(R.id.link_postplaner).setOnClickListener(menuClick);
        findViewById(R.id.link_validate_post).setOnClickListener(menuClick);
        findViewById(R.id.link_media_library).setOnClickListener(menuClick);

        //on vérifie si on peut afficher le lien competitor
        if(!ACL.isAllowed(MainActivity.this, "competitors")){
            // Unlike the Instagram menu, Facebook shows competitors based on the ACL permission
            // alone, with no account-type test.
            findViewById(R.id.link_competitors).setVisibility(View.GONE);
            findViewById(R.id.space_competitor).setVisibility(View.GONE);
        }else{
            findViewById(R.id.link_competitors).setVisibility(View.VISIBLE);
            findViewById(R.id.space_competitor).setVisibility(View.VISIBLE);
        }

        // settings
        findViewById(R.id.link_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings gets its own listener rather than menuClick, so it neither moves the
                // indicator nor loads a fragment.
                redirectToSettings(v);
            }
        });


    }

    /**
     * Fonction permettant d'actualiser le menu de droite pour changer de compte, etc...
     */
    public void refreshRightMenuContent() {

        // utilise un recycler view pour afficher les différents comptes
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // A new LinearLayoutManager and adapter are created on each rebuild, replacing the
        // previous ones.
        mRecyclerView.setLayoutManager(llm);
        IconosquareApplication mApp = IconosquareApplication.from(MainActivity.this);
        // récupère la liste des différents comptes
        List mComptes = new ArrayList<>();
        // Without a user the list stays empty and the adapter gets an empty list. With a user,
        // "plan_version DESC" is passed as the ordering for the account query.
        if (mApp.getUser_2() != null)
            mComptes = IconosquareApplication.from(MainActivity.this).getDatabase().getCompteDAO().getComptesMapForUser(mApp.getUser_2().getId(), "plan_version DESC");
        // crée un adapter pour le RecyclerView du menu de droite
        RecyclerViewRightMenuAdapter mRecyclerViewRightMenuAdapter = new RecyclerViewRightMenuAdapter(mComptes, this);

        // The adapter receives this activity so account entries can call back into it.
        mRecyclerView.setAdapter(mRecyclerViewRightMenuAdapter);

    }

    /**
     * Le comportement d'ouverture du menu de gauche
     *
     * @param v
     */
    public void openLeftMenu(View v) {
        // Toggles the start drawer: it closes it when open and opens it otherwise. refreshFragment
        // relies on this to close the menu after a pick.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Le comportement d'ouverture du menu de droite
     *
     * @param v
     */
    public void openRightMenu(View v) {
        // Same toggle for the end-side drawer that holds the account list.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }



    /**
     * La méthode général pour afficher le fragment lié au menu sélectionné
     * @param fragmentName
     */
    public void loadFragment(String fragmentName) { loadFragment(fragmentName,true,0); }
    /**
     * The shorter overloads default to adding the transaction to the back stack and to attempt 0.
     */
    public void loadFragment(String fragmentName, boolean addToBackStack) { loadFragment(fragmentName,addToBackStack,0); }
    /**
     * loadAttempt counts retries after a failed commit; attempt 0 uses commit and later attempts
     * use commitAllowingStateLoss.
     */
    public void loadFragment(String fragmentName, boolean addToBackStack, int loadAttempt) {
        // on charge le fragment par défaut si rien n'a été indiqué
        if(fragmentName.equals("")) fragmentName = DEFAULT_FRAGMENT;

        // An empty name becomes "overview" above; unknown names are mapped to overview by the
        // switch defaults below.
        IconosquareApplication mApp = IconosquareApplication.from(MainActivity.this);

        // is user exist ?
        if(mApp.getUser_2()==null){
            // Without a user the method logs out and returns without touching the current screen.
            User.logout(MainActivity.this);
            return;
        }

        // is compte exist ?
        else if(mApp.getCompte()==null){
            // Without an active account it routes to the account-refresh flow and returns.
            User.gotoRefreshAccount(MainActivity.this);
            return;
        }

        /**
         * -----------------------------
         *   ACCOUNT_TYPE_INSTAGRAM
         * -----------------------------
         */
        mAccountType = "";
        // Stays false for Facebook accounts, so Facebook screens never start refreshStats from
        // this method.
        boolean newDataRequired = false;
        if(mApp.getCompte().getTypeAccount() != Compte.TYPE_FACEBOOK) {
            /* type de compte pour analytics */
            mAccountType = "instagram";
            int nFragment;

            // on passe sur un switch sur une chaine de manière à rendre la
            // maintenance plus aisée
            switch (fragmentName) {
                case "community":
                    nFragment = 2;
                    break;
                case "content":
                    nFragment = 3;
                    break;
                case "engagement":
                    nFragment = 4;
                    break;
                case "hashtags":
                    nFragment = 5;
                    break;
                case "competitors":
                    nFragment = 6;
                    break;
                case "comment_tracker":
                    nFragment = 7;
                    break;
                case "my_feeds":
                    nFragment = 8;
                    break;
                case "media_library":
                    nFragment = 9;
                    break;
                case "post_planer":
                    nFragment = 10;
                    break;
                case "post_validate":
                    nFragment = 11;
                    break;
                case "reach":
                    nFragment = 12;
                    break;
                case "profile_activity":
                    nFragment = 13;
                    break;
                case "stories":
                    nFragment = 14;
                    break;
                // default sits directly above case "overview", so any unknown name falls through
                // to code 1. For example, "page_perf" on an Instagram account loads the Instagram
                // overview.
                default:
                case "overview":
                    nFragment = 1;
                    break;
            }

            // Codes map one-to-one onto fragments. Some fragments are configured right after
            // creation, before the transaction below attaches them.
            switch (nFragment) {
                case 2:
                    activeFragment = new CommunityFragment();
                    break;
                case 3:
                    activeFragment = new ContentFragment();
                    break;
                case 4:
                    activeFragment = new EngagementFragment();
                    break;
                case 5:
                    activeFragment = new HashtagListFragment();
                    break;
                case 6:
                    activeFragment = new CompetitorsListFragment();
                    break;
                case 7:
                    // The comment tracker needs its type set to TYPE_INSTAGRAM before it is
                    // attached.
                    activeFragment = new CommentTrackerV2Fragment();
                    ((CommentTrackerV2Fragment)activeFragment).setType(CommentTrackerFragment.TYPE_INSTAGRAM);
                    break;
                case 8:
                    activeFragment = new FeedsFragment();
                    break;
                case 9:
                    activeFragment = new MediaLibraryFragment();
                    ((MediaLibraryFragment)activeFragment).setEditMode(true);
                    break;
                case 10:
                    activeFragment = new SchedulerFragment();
                    break;
                case 11:
                    activeFragment = new ValidatePostFragment();
                    break;
                case 12:
                    activeFragment = new ReachFragment();
                    break;
                case 13:
                    activeFragment = new ProfileActivityFragment();
                    break;
                case 14:
                    activeFragment = new StoriesFragment();
                    break;
                default:
                    activeFragment = new OverviewFragment();
                    // After this switch, newDataRequired becomes true for codes 1–6 and 12–14 and
                    // false for 7–11. For example, reach (12) may trigger a refresh, while
                    // post_planer (10) never does.
                    break;
            }
            // le comment tracker, les feeds, la médiathèque et le planning n'ont pas besoin de stats à jour
            newDataRequired = nFragment < 7 || nFragment > 11;
        }


        /**
         * -----------------------------
         *   ACCOUNT_TYPE_FACEBOOK
         * -----------------------------
         */
        else {
            /* type de compte pour analytics */
            mAccountType = "facebook";
            int nFragment;

            // on passe sur un switch sur une chaine de manière à rendre la
            // maintenance plus aisée
            switch (fragmentName) {
                case "community":
                    nFragment = 2;
                    break;
                case "content":
                    nFragment = 3;
                    break;
                case "reach":
                    nFragment = 4;
                    break;
                case "engagement":
                    nFragment = 5;
                    break;
                case "page_perf":
                    nFragment = 6;
                    break;
                case "competitors":
                    nFragment = 7;
                    break;
                case "comment_tracker":
                    nFragment = 8;
                    break;
                case "my_feeds":
                    nFragment = 9;
                    break;
                case "post_planer":
                    nFragment = 10;
                    break;
                case "post_validate":
                    nFragment = 11;
                    break;
                case "media_library":
                    nFragment = 12;
                    break;
                // As in the Instagram map, unknown names fall through to code 1, the Facebook
                // overview.
                default:
                case "overview":
                    nFragment = 1;
                    break;
            }

            switch (nFragment) {
                case 2:
                    activeFragment = new com.fentalor.iconosquare.app.statistics.facebook.CommunityFragment();
                    break;
                case 3:
                    activeFragment = new com.fentalor.iconosquare.app.statistics.facebook.ContentFragment();
                    break;
                case 4:
                    activeFragment = new com.fentalor.iconosquare.app.statistics.facebook.ReachFragment();
                    break;
                case 5:
                    activeFragment = new com.fentalor.iconosquare.app.statistics.facebook.EngagementFragment();
                    break;
                case 6:
                    activeFragment = new PagePerformanceFragment();
                    break;
                case 7:
                    activeFragment = new com.fentalor.iconosquare.app.competitor.facebook.CompetitorsListFragment();
                    break;
                case 8:
                    activeFragment = new CommentTrackerV2Fragment();
                    ((CommentTrackerV2Fragment)activeFragment).setType(CommentTrackerFragment.TYPE_FACEBOOK);
                    break;
                case 9:
                    activeFragment = new FeedsFragment();
                    ((FeedsFragment)activeFragment).setType(FeedsFragment.TYPE_FACEBOOK);
                    break;
                case 10:
                    activeFragment = new SchedulerFragment();
                    ((SchedulerFragment)activeFragment).setType(2);
                    break;
                case 11:
                    activeFragment = new ValidatePostFragment();
                    break;
                case 12:
                    activeFragment = new MediaLibraryFragment();
                    ((MediaLibraryFragment)activeFragment).setType(2);
                    ((MediaLibraryFragment)activeFragment).setEditMode(true);
                    break;
                default:
                    activeFragment = new com.fentalor.iconosquare.app.statistics.facebook.OverviewFragment();
                    break;
            }
        }

        // on execute la transaction du fragment
        if (activeFragment != null) {
            // si la dernière actualisation date de plus de 10 minutes, on lance l'actualisation des stats
            if(newDataRequired && (Date.getCurrentTimestamp() - mApp.getCompte().getLastUpdate()) > 60*10 && !refreshStatsIsRunnng){
                // Stats count as stale after 60*10 = 600 seconds. For example, a last update 700 s
                // old on overview runs refreshStats instead of showing the screen. In that case no
                // transaction is committed and currentActiveFragment keeps its old value. The flag
                // blocks further refreshes from this method while it is set.
                refreshStatsIsRunnng=true;
                refreshStats();
            }
            // sinon on affiche l'écran
            else {
                // Showing the screen: the analytics and log calls run before the replace, and they
                // run again on every retry.
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // envoi les données de page pour analytics
                Tracking.doScreenTracking(MainActivity.this, mAccountType + " - " + fragmentName);
                Weblogs mWeblogs = IconosquareApplication.from(MainActivity.this).getWeblogs();
                mWeblogs.addLog(mWeblogs.createFullLog(mAccountType+"-"+fragmentName,"launchScreen", null));
                // replace removes whatever fragment currently sits in the container before adding
                // the new one.
                transaction.replace(R.id.fragment_container, activeFragment);
                // on ajoute la transation à la liste des backStacks
                if(firstFragmentLoad || !addToBackStack){
                    // Only the first load ever clears firstFragmentLoad. Keeping the first screen
                    // off the back stack means Back from it is not spent returning to an empty
                    // container.
                    firstFragmentLoad=false;
                }else{
                    transaction.addToBackStack(null);
                }

                try {
                    // commit throws IllegalStateException once the activity has saved its state;
                    // that exception is what triggers the retry below.
                    if(loadAttempt == 0) {
                        transaction.commit();
                    }else {
                        transaction.commitAllowingStateLoss();
                    }
                    // Set only after a commit that did not throw, so onResume and
                    // refreshStats(View) see the last screen actually committed.
                    currentActiveFragment = fragmentName;
                }catch (IllegalStateException exception) {
                    // At most two retries, each 50 ms after the failure: attempt 0 fails, then 1
                    // runs, then 2 runs; a failure on attempt 2 is dropped silently.
                    if(loadAttempt < 2) {
                        // Copied into final locals so the anonymous Runnable can capture them.
                        final String fragmentNameFinal = fragmentName;
                        final int loadAttemptFinal = loadAttempt + 1;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadFragment(fragmentNameFinal,addToBackStack, loadAttemptFinal);
                            }
                        }, 50);
                    }
                }
            }

        }
    }

    /**
     * Permet de changer le titre du fragment
     *
     * @param title
     */
    public void setTopBarTitle(String title) {
        mTopTitle.setText(title);
    }

    /**
     * Rafraichissement du fragment lié à un menu
     *
     * @param v
     */
    public void refreshFragment(View v) {
        // The view's tag must be a String holding a screen name such as "reach"; a non-String tag
        // would make this cast throw ClassCastException.
        String tag = (String) v.getTag();
        Str.Log("Analytics - change fragment for : " + tag);
        loadFragment(tag);
        // Because openLeftMenu toggles, a click made from the open drawer closes it.
        openLeftMenu(v);
        // on enregistre le dernier fragment chargé par défaut
        IconosquareApplication.from(MainActivity.this).activeMainFragment = tag;
    }


    /**
     * Rafraichissement du fragment actif actuellement
     */
    public void refreshFragment(boolean historise) {
        // historise is passed as addToBackStack, so false reloads the remembered screen without
        // adding a back-stack entry.
        Str.Log("Analytics - refresh fragment : " + IconosquareApplication.from(MainActivity.this).activeMainFragment);
        loadFragment(IconosquareApplication.from(MainActivity.this).activeMainFragment,historise);
    }

    public void refreshFragment() {
        Str.Log("Analytics - refresh fragment : " + IconosquareApplication.from(MainActivity.this).activeMainFragment);
        loadFragment(IconosquareApplication.from(MainActivity.this).activeMainFragment);
    }


    public void redirectToSettings(View v) {
        final Handler handler = new Handler();
        // The drawer closes 300 ms later while the settings screen starts at once, so the closing
        // happens behind the new activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }, 300);
        new Router(this).changeActivity(SettingsActivity.class);
        // overridePendingTransition takes effect only when called right after starting the
        // activity, giving a left-slide entry.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Instagram staleness is forced by setting the last update to 0. Facebook staleness is forced
     * by resetting its six stats caches to "0". The refresh screen then returns to the current
     * screen, and an empty name there loads the default.
     */
    public void refreshStats(View v) {
        // Requires an active account; the branch below depends on its type.
        Compte mCompte = IconosquareApplication.from(MainActivity.this).getCompte();
        if (mCompte.getTypeAccount() != Compte.TYPE_FACEBOOK) {
            // A last update of 0 makes the refresh screen and refreshUpdatedTime treat the
            // Instagram stats as never updated.
            mCompte.setLastUpdate(0);
            IconosquareApplication.from(MainActivity.this).getDatabase().getCompteDAO().update(mCompte);
        }else{
            RefreshStatsFacebook refreshStatsFacebook= new RefreshStatsFacebook(MainActivity.this);
            refreshStatsFacebook.setStatsDateCrawl(mCompte.getId(), RefreshStatsFacebook.STATS_CACHE_FANS, "0");
            refreshStatsFacebook.setStatsDateCrawl(mCompte.getId(), RefreshStatsFacebook.STATS_CACHE_PAGE, "0");
            refreshStatsFacebook.setStatsDateCrawl(mCompte.getId(), RefreshStatsFacebook.STATS_CACHE_MEDIA, "0");
            refreshStatsFacebook.setStatsDateCrawl(mCompte.getId(), RefreshStatsFacebook.STATS_CACHE_ENGAGEMENT, "0");
            refreshStatsFacebook.setStatsDateCrawl(mCompte.getId(), RefreshStatsFacebook.STATS_CACHE_REACH, "0");
            refreshStatsFacebook.setStatsDateCrawl(mCompte.getId(), RefreshStatsFacebook.STATS_CACHE_PAGE_PERF, "0");

        }
        // on relance l'actualisation en revenant ensuite sur le fragment courant
        HashMap extras=new HashMap();

        // When no screen has been committed yet this is the empty string.
        extras.put("fragment",currentActiveFragment);
        new Router(this).changeActivity(RefreshDataActivity.class, true, true,extras,true);
    }

    public void refreshStats() {
        ImageView mRefreshStatsBtn = (ImageView)findViewById(R.id.refreshStatsBtn);

        // INVISIBLE hides the button but keeps its space, so the top bar layout does not shift.
        mRefreshStatsBtn.setVisibility(View.INVISIBLE);
        // For Facebook accounts only the button is hidden; no refresh runs here.
        if(IconosquareApplication.from(MainActivity.this).getCompte().getTypeAccount() != Compte.TYPE_FACEBOOK) {
            // RefreshStats receives the hidden button along with this activity.
            RefreshStats rs = new RefreshStats(MainActivity.this, mRefreshStatsBtn);
            rs.run();
        }
    }

    /**
     * Les actions à  effectuer pour bloquer l'interfaçage le temps de l'actualisation des stats
     */
    public void showRefreshLayout() {
        RelativeLayout mProgressBar=(RelativeLayout)findViewById(R.id.stats_progress_container);

        // Acts only when the overlay is GONE, so repeated calls during one refresh neither restart
        // the pulse nor reload the image.
        if(mProgressBar.getVisibility()==View.GONE) {
            //On applique la photo de profil
            ImageView mProgressImg = (ImageView) findViewById(R.id.stats_progress_icon);
            // on démarre l'animateur
            pulse.start();
            // on affiche l'image de placeholder en attendant que celle du compte
            // courant soit chargé
            Glide.with(MainActivity.this)
                    .load(IconosquareApplication.from(MainActivity.this).getCompte().getPhoto())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.v2bb_ic_placeholder_avatar)
                            .centerCrop()
                            .circleCrop())
                    .into(mProgressImg);

            // Alpha is reset to 1 because hideRefreshLayout fades the overlay to 0 and leaves it
            // there.
            mProgressBar.setAlpha(1);
            mProgressBar.setVisibility(View.VISIBLE);
            // The left drawer is closed so it does not stay open over the overlay.
            if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * La logique pour pouvoir réafficher la page
     */
    public void hideRefreshLayout() {
        final RelativeLayout mProgressBar=(RelativeLayout)findViewById(R.id.stats_progress_container);

        // Acts only while the overlay is not GONE, so a second call during or after the fade adds
        // nothing.
        if(mProgressBar.getVisibility()!=mProgressBar.GONE) {
            ImageView mProgressImg = (ImageView) findViewById(R.id.stats_progress_icon);
            // The view fades to alpha 0 first, and only when that animation ends is it set to
            // GONE.
            mProgressBar.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressBar.setVisibility(View.GONE);
                    // on supprime l'animation de chargement du bonhomme
                    pulse.removeAllListeners();
                    pulse.end();
                    pulse.cancel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void refreshUpdatedTime() {
        // This text stays when no account exists or no usable timestamp is found.
        String final_text = getString(R.string.no_stats_refreshed);
        if(IconosquareApplication.from(MainActivity.this).getCompte() != null) {
            Compte mCompte = IconosquareApplication.from(MainActivity.this).getCompte();
            if (mCompte.getTypeAccount() != Compte.TYPE_FACEBOOK) {
                // Values of 0, such as the one set by refreshStats(View), and 1 both keep the "no
                // stats refreshed" text.
                if (IconosquareApplication.from(MainActivity.this).getCompte().getLastUpdate() > 1) {
                    // The label has two lines, date as dd/MM/yyyy above time as HH:mm, both taken
                    // from the same timestamp.
                    final_text = getString(R.string.updated_on) + " " + Date.convertTimestampLongToDateString(IconosquareApplication.from(MainActivity.this).getCompte().getLastUpdate(), "dd/MM/yyyy",MainActivity.this) + "\n" + Date.convertTimestampLongToDateString(IconosquareApplication.from(MainActivity.this).getCompte().getLastUpdate(), "HH:mm",MainActivity.this);
                }
            } else {
                // The Facebook lookup uses getByNameEndLike with the account id followed by
                // STATS_CACHE_PREFIX, plus "1". A result whose name is null or empty means nothing
                // was found.
                AppParams mAppParam = IconosquareApplication.from(MainActivity.this).getDatabase().getAppParamsDAO().getByNameEndLike(mCompte.getId() + RefreshStatsFacebook.STATS_CACHE_PREFIX,"1");
                if(mAppParam.getName() != null && !mAppParam.getName().equals("")) {
                    // The stored value is parsed as a long timestamp; Long.parseLong throws
                    // NumberFormatException if the value is not numeric.
                    final_text = getString(R.string.updated_on) + " " + Date.convertTimestampLongToDateString(Long.parseLong(mAppParam.getValue()), "dd/MM/yyyy",MainActivity.this) + "\n" + Date.convertTimestampLongToDateString(Long.parseLong(mAppParam.getValue()), "HH:mm",MainActivity.this);
                }
            }
        }
        ((TextViewCustom) findViewById(R.id.compte_updated_time)).setText(final_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging happens only once a screen has been committed; the tracked name looks like
        // "resumeMethod : instagram-overview".
        if(!currentActiveFragment.equals("")){
            Tracking.doScreenTracking(this,"resumeMethod : "+mAccountType+"-"+currentActiveFragment);
            Weblogs mWeblogs = IconosquareApplication.from(MainActivity.this).getWeblogs();
            mWeblogs.addLog(mWeblogs.createFullLog(currentActiveFragment,"resumeScreen", null));
        }
    }


    public View addActionBar(int resourceId){
       // Inflates only while the bar is hidden. Otherwise it returns null, so a second action bar
       // is refused until removeActionBar runs.
       if(mActionBar.getVisibility() != View.VISIBLE){
           mActionBar.setVisibility(View.VISIBLE);
           // inflate with a root attaches the layout and returns the root, so callers get
           // mActionBar itself rather than the inflated layout's top view.
           return  getLayoutInflater().inflate(resourceId, mActionBar);
       }
       return null;
    }

    public void removeActionBar(){
        // Hides and clears the bar together, letting the next addActionBar inflate into an empty
        // container.
        if(mActionBar.getVisibility() != View.GONE){
            mActionBar.setVisibility(View.GONE);
            mActionBar.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        // The active fragment decides: when it returns true, default back handling runs and pops
        // the back stack or finishes the activity. When it returns false, the press is consumed.
        if(activeFragment.onBackPressed()){
            super.onBackPressed();
        }
    }

    public void redirectToDefaultFragment() {
        // Goes through the normal load path, so a stale account may start a stats refresh instead
        // of showing overview.
        loadFragment(DEFAULT_FRAGMENT);
    }

    public GlobalDatePicker getDatePicker(){
        // Returns the picker in this activity's layout cast to GlobalDatePicker.
        return (GlobalDatePicker) findViewById(R.id.global_date_picker);
    }

    public void hideGlobalDatePicker(){
        getDatePicker().setVisibility(View.GONE);
    }

    public void showGlobalDatePicker(){
        getDatePicker().setVisibility(View.VISIBLE);
    }

    public void hideMainTopBar(){
        // Hides the whole top-bar container, not only the title.
        findViewById(R.id.container_top_bar).setVisibility(View.GONE);
    }

    public void showMainTopBar(){
        findViewById(R.id.container_top_bar).setVisibility(View.VISIBLE);
    }

    public void showBlockedFragment(int code) {

        // Swaps the burger for the settings button and locks the drawer closed;
        // refreshMenusContent reverses both.
        findViewById(R.id.menu_top_burger).setVisibility(View.GONE);
        findViewById(R.id.menu_top_settings).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_top_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> mMap=new HashMap<>();
                mMap.put("blocked_account","1");
                // The blocked_account=1 extra is sent to settings, with the same slide transition
                // as redirectToSettings.
                new Router(MainActivity.this).changeActivity(SettingsActivity.class,mMap);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        Fragment fragment = new BlockedFragment();
        // The picker is hidden now and again after 500 ms if it is visible at that point.
        hideGlobalDatePicker();
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if(getDatePicker() != null && getDatePicker().getVisibility() != View.GONE){
                   getDatePicker().setVisibility(View.GONE);
               }
            }
        }, 500);

        Bundle mBundle = new Bundle();
        // The block code reaches BlockedFragment through its arguments bundle under the key
        // "code".
        mBundle.putInt("code", code);
        fragment.setArguments(mBundle);

        Tracking.doScreenTracking(this, mAccountType+" - blockedFragment");
        Weblogs mWeblogs = IconosquareApplication.from(MainActivity.this).getWeblogs();
        mWeblogs.addLog(mWeblogs.createFullLog(mAccountType+"-blockedFragment","launchScreen", null));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // Committed without a back-stack entry and without updating activeFragment or
        // currentActiveFragment. Back presses are therefore still handled by the previously loaded
        // fragment.
        transaction.commitAllowingStateLoss();
    }

    public void checkNewCommentsInstagram(){
        // Requires both a user and an active account; either being null throws before any request
        // starts.
        String currentToken = IconosquareApplication.from(MainActivity.this).getUser_2().getToken();
        // paramètres de la requête à l'API
        Map<String, String> params = new HashMap<String, String>();
        // The request sends the account's getIdIco value as "acc" and the user token as "tok"; the
        // token is also passed separately to run.
        params.put("acc", String.valueOf(IconosquareApplication.from(MainActivity.this).getCompte().getIdIco()));
        params.put("tok", currentToken);

        // A new callback replaces the field on each menu rebuild, and the handler below reads the
        // field when the response arrives.
        commentTrackerCallback=new CommentTrackerMediaListCallback(this);

        commentTrackerCallback.setCallback(new Handler.Callback(){

            @Override
            public boolean handleMessage(Message msg) {
                // The icon is shown only when the returned dataset has at least one entry; a null
                // or empty dataset hides it.
                if(commentTrackerCallback!=null && commentTrackerCallback.mDataset!=null && commentTrackerCallback.mDataset.size()>0){
                    newComment.setVisibility(View.VISIBLE);
                }else{
                    newComment.setVisibility(View.GONE);
                }
                // Returning true marks the message as handled.
                return true;
            }
        });

        Requester mRequester = new Requester(commentTrackerCallback, MainActivity.this);
        // Any exception thrown while starting the request is caught and ignored, leaving the icon
        // in its current state.
        try {

            mRequester.run("comments-tracker/media", params, currentToken);
        }catch (Exception e){

        }

    }
}
