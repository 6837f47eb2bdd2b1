/*
 * Turns incoming push data messages into system notifications for scheduled posts, test pings and
 * custom messages, and reports delivery back to the server. onMessageReceived reads the notif_type
 * key, checks that the message's user_id matches the user stored in the app, and calls one of the
 * send methods. Each send method builds its text and intents, gets a builder from initNotifBuilder
 * and posts through pushNotification. The notifSubtype field is set in onMessageReceived before
 * sendTimeToPostNotification reads it. The notificationStatus field is reset for each message and
 * filled only for scheduler types. sendNotificationStatusUpdate sends it at the end of every
 * message.
 */
package com.fentalor.iconosquare.app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.schedule.SchedulerPostDetailActivity;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.notification.NotificationAPI;
import com.fentalor.iconosquare.library.exception.NotificationException;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.models.generic.NotificationStatus;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HandleNotifications extends MyFirebaseMessagingService {

    private static final String TAG = "HandleNotifications";

    /**
     * Notification types
     */
    public static final String TYPE_SCHEDULER_POST = "scheduler_time_to_post";
    /**
     * Values expected under the notif_type key. Each one selects a branch in onMessageReceived.
     * The _fb variants reuse the Instagram methods with the "fb" social type.
     */
    public static final String TYPE_SCHEDULER_CONFIRM_AUTOPOST = "confirm_auto_post";
    public static final String TYPE_SCHEDULER_POST_NOT_POSTED = "scheduler_post_not_posted";
    public static final String TYPE_SCHEDULER_POST_POSTED = "scheduler_post_posted";
    public static final String TYPE_SCHEDULER_POST_NOT_POSTED_FACEBOOK = "scheduler_post_not_posted_fb";
    public static final String TYPE_SCHEDULER_POST_POSTED_FACEBOOK = "scheduler_post_posted_fb";
    public static final String TYPE_SCHEDULER_CONFIRM_AUTOPOST_FACEBOOK = "confirm_auto_post_fb";
    public static final String TYPE_TEST_NOTIFICATION_DELIVERABILITY = "test_notifications_deliverability";
    public static final String TYPE_CUSTOM = "custom";

    /**
     * Notifications keys
     */
    private static final String NOTIFICATION_TYPE = "notif_type";
    /**
     * Optional key. When absent, notifSubtype becomes "" and sendTimeToPostNotification falls
     * through to its default text.
     */
    private static final String NOTIFICATION_SUBTYPE = "notif_subtype";
    /**
     * Social type markers passed to the send methods. Only "fb" is compared explicitly, except
     * where a branch is limited to "ig" on its own.
     */
    private static final String NOTIFICATION_SOCIAL_TYPE_FB = "fb";
    private static final String NOTIFICATION_SOCIAL_TYPE_IG = "ig";
    /**
     * Required with compte_id for every scheduler type. A message missing either key is dropped
     * without a notification or a status.
     */
    private static final String POST_ID = "post_id";
    private static final String POST_IMAGE_URL = "url_image";
    private static final String USER_ID = "user_id";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String ACCOUNT_NAME = "compte_name";
    /**
     * Must hold a decimal number, because onMessageReceived parses it with Long.parseLong.
     */
    private static final String ACCOUNT_ID = "compte_id";

    /**
     * Notifications IDs
     */
    public static final int NOTIFICATION_ID_SCHEDULER_POST = 1;
    /**
     * Ids passed to NotificationManager.notify together with a tag, usually the post id. A second
     * notification with the same id and tag replaces the first. The new-post and failed-post cases
     * share NOTIFICATION_ID_SCHEDULER_POST, so for one post the later message replaces the
     * earlier.
     */
    public static final int NOTIFICATION_ID_SCHEDULER_POST_POSTED = 2;
    public static final int NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST = 3;
    private static final int NOTIFICATION_ID_CUSTOM = 4;
    /**
     * Used untagged by the deliverability test, so each new test notification replaces the
     * previous one.
     */
    private static final int NOTIFICATION_ID_DEFAULT = 0;
    public static final String NOTIFS_GROUP = "iconosquare_notifications";


    /**
     * Store notification type for detail @onMessageReceived
     */
    private String notifType;
    /**
     * Written by onMessageReceived and read by sendTimeToPostNotification. It must be set before
     * any send method is called.
     */
    private String notifSubtype;

    /**
     * Report if the notification has been correctly received by the app
     */
    private NotificationStatus notificationStatus;

    /**
     * Catch notifications
     *
     * @param message the notification
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Logs the raw data map before any validation, so malformed messages still appear in the
        // log.
        Str.Log("Notification","Message received : " + message.getData().toString());
        // Cleared on every message so a status left over from an earlier message is never sent.
        // Only scheduler messages set it again, so test, custom and rejected messages report
        // nothing.
        notificationStatus = null;

        // Messages without a type key skip every branch and are only logged and reported to
        // Crashlytics.
        if (message.getData().size() > 0 && message.getData().containsKey(NOTIFICATION_TYPE)) {
            notifType = message.getData().get(NOTIFICATION_TYPE);
            // An absent subtype becomes "" rather than null, because sendTimeToPostNotification
            // switches on it and a switch on a null String throws.
            notifSubtype = (message.getData().containsKey(NOTIFICATION_SUBTYPE)?message.getData().get(NOTIFICATION_SUBTYPE):"");

            switch (notifType) {
                case TYPE_SCHEDULER_CONFIRM_AUTOPOST:
                case TYPE_SCHEDULER_POST:
                case TYPE_SCHEDULER_POST_NOT_POSTED:
                case TYPE_SCHEDULER_POST_POSTED:
                case TYPE_SCHEDULER_POST_POSTED_FACEBOOK:
                case TYPE_SCHEDULER_POST_NOT_POSTED_FACEBOOK:
                case TYPE_SCHEDULER_CONFIRM_AUTOPOST_FACEBOOK:
                    // Breaking here leaves notificationStatus null, so no status is sent for an
                    // incomplete scheduler message.
                    if (!message.getData().containsKey(POST_ID) || !message.getData().containsKey(ACCOUNT_ID)) {
                        break;
                    }

                    String icoId = message.getData().get(POST_ID);
                    // user_id is not checked for presence. If it is null, the user match below
                    // fails, the status gets bad_user, and the status update is then skipped
                    // because its user id is null.
                    String userId = message.getData().get(USER_ID);
                    String imageUrl = message.getData().get(POST_IMAGE_URL);
                    // Throws NumberFormatException when compte_id is not a decimal long.
                    long idCompte = Long.parseLong(message.getData().get(ACCOUNT_ID));
                    String accountName = "";
                    if (message.getData().containsKey(ACCOUNT_NAME)) {
                        accountName = message.getData().get(ACCOUNT_NAME);
                    }

                    // The status first records "arrived". Later it gains either "displayed" or
                    // "bad_user", and sendNotificationStatusUpdate sends it at the end of this
                    // method.
                    notificationStatus = new NotificationStatus(this);
                    notificationStatus.setNotifId(icoId);
                    notificationStatus.setUserId(userId);
                    notificationStatus.addStatus("arrived");

                    // Initiate the application if need be
                    IconosquareApplication app = IconosquareApplication.from(this);
                    /**
                     * If the default user can't be found, fetch it and set it as the application's user
                     */
                    if (app.getUser_2() == null) {
                        // Lazily restores the app's user from the database's default user when the
                        // process started without one. Any database error is swallowed, and only a
                        // user with a positive id is accepted.
                        User pUser = null;
                        try {
                            pUser = app.getDatabase().getUserDAO().getDefault();
                        } catch (Exception ignored) {
                        }
                        if (pUser != null && pUser.getId() > 0) {
                            app.setUser(pUser);
                        }
                    }

                    // Show notification according to the message
                    if (app.getUser_2() != null && app.getUser_2().getIdIco() != null && app.getUser_2().getIdIco().equals(userId) && app.getDatabase() != null) {
                        // This block runs only when the stored user's idIco equals the message's
                        // user_id and a database exists, so a push meant for another account is
                        // not shown. The matching account, found by compte_id, becomes the current
                        // and default account when its id is positive.
                        Compte pCompte = null;
                        pCompte = app.getDatabase().getCompteDAO().getByIdIco(idCompte);
                        if (pCompte.getId() > 0) {
                            app.setCompte(pCompte);
                            app.getDatabase().getCompteDAO().setDefaultCompteForUser(app.getUser_2().getId(), pCompte.getId());
                        }

                        // Maps each scheduler type onto three send methods. A flag and a social
                        // type pick the wording: for example, a message of type
                        // scheduler_post_not_posted_fb calls sendTimeToPostNotification with
                        // isError true and "fb".
                        switch (notifType) {
                            case TYPE_SCHEDULER_POST:
                                sendTimeToPostNotification(icoId, accountName, imageUrl, false);
                                break;
                            case TYPE_SCHEDULER_POST_NOT_POSTED:
                                sendTimeToPostNotification(icoId, accountName, imageUrl, true);
                                break;
                            case TYPE_SCHEDULER_POST_POSTED:
                                sendPostPostedNotification(icoId, accountName, imageUrl);
                                break;
                            case TYPE_SCHEDULER_CONFIRM_AUTOPOST:
                                sendConfirmAutoPostNotification(icoId, accountName, imageUrl);
                                break;
                            case TYPE_SCHEDULER_POST_NOT_POSTED_FACEBOOK:
                                sendTimeToPostNotification(icoId, accountName, imageUrl, true, NOTIFICATION_SOCIAL_TYPE_FB);
                                break;
                            case TYPE_SCHEDULER_POST_POSTED_FACEBOOK:
                                sendPostPostedNotification(icoId, accountName, imageUrl, NOTIFICATION_SOCIAL_TYPE_FB);
                                break;
                            case TYPE_SCHEDULER_CONFIRM_AUTOPOST_FACEBOOK:
                                sendConfirmAutoPostNotification(icoId, accountName, imageUrl, NOTIFICATION_SOCIAL_TYPE_FB);
                                break;
                        }
                        // Added once the send method returns. The confirm-autopost notification
                        // itself is posted later, from the image callback on the main thread.
                        notificationStatus.addStatus("displayed");
                    } else {
                        notificationStatus.addStatus("bad_user");
                    }
                    break;

                case TYPE_TEST_NOTIFICATION_DELIVERABILITY:
                    // Runs no user check and sets no status, so every device that receives it
                    // shows the notification.
                    sendTestNotificationDeliverability();
                    break;
                case TYPE_CUSTOM:
                    /**
                     * retrieve ids to be sure of recipient
                     */
                    String userIdComplement = message.getData().get(USER_ID);
                    // Title and message are used as received. Either may be null when the key is
                    // missing.
                    String titleMessage = message.getData().get(TITLE);
                    String textMessage = message.getData().get(MESSAGE);

                    // Initiate the application if need be
                    IconosquareApplication appli = IconosquareApplication.from(this);
                    /**
                     * If the default user can't be found, fetch it and set it as the application's user
                     */
                    if (appli.getUser_2() == null) {
                        // Same lazy restore of the default user as in the scheduler branch, so the
                        // recipient check below can run in a freshly started process.
                        User pUser = null;
                        try {
                            pUser = appli.getDatabase().getUserDAO().getDefault();
                        } catch (Exception ignored) {
                        }
                        if (pUser != null && pUser.getId() > 0) {
                            appli.setUser(pUser);
                        }
                    }

                    // Show notification according to the message
                    if (appli.getUser_2() != null && appli.getUser_2().getIdIco() != null && appli.getUser_2().getIdIco().equals(userIdComplement) && appli.getDatabase() != null) {
                        // Shown only to the user whose idIco matches user_id. Otherwise the
                        // message is dropped silently.
                        sendCustomNotification(titleMessage, textMessage);
                    }
                    break;
                default:
                    // Any other type is logged and reported to Crashlytics as a
                    // NotificationException, and nothing is displayed.
                    Str.Log("Notification","Unknown specified type : " + notifType);
                    Crashlytics.logException(new NotificationException("Unknown specified type : " + notifType));
                    break;
            }
        } else {
            Str.Log("Notification","Notification didn't contains enough data : " + message.getData().toString());
            Crashlytics.logException(new NotificationException("Notification didn't contains enough data : " + message.getData().toString()));
        }
        // Called on every path, including rejected messages. It returns early unless a scheduler
        // message filled in both ids.
        sendNotificationStatusUpdate();
    }

    /**
     * Send notification status update to the server
     */
    private void sendNotificationStatusUpdate() {
        // A status without a notification id or user id cannot be matched on the server, so it is
        // not sent.
        if (notificationStatus == null ||
                notificationStatus.getNotifId() == null || notificationStatus.getNotifId().equals("") ||
                notificationStatus.getUserId() == null || notificationStatus.getUserId().equals("")) {
            return;
        }
        Str.Log("Push notification status update :\n" +
                notificationStatus.toString());
        /**
         * Send update
         */
        NotificationAPI notificationAPI = new API(getApplication()).getRetrofit(new Gson()).create(NotificationAPI.class);
        // The call runs on the IO scheduler, with callbacks observed on the main thread. Nothing
        // here waits for or reads the response, so the method returns at once.
        notificationAPI.postStatus(notificationStatus.getNotifId(), notificationStatus.getUserId(), notificationStatus.getStatus(), notificationStatus.getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GenericObjectDeserializer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GenericObjectDeserializer results) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Opens MainActivity in a fresh task when tapped. The title and the expandable text come
     * straight from the message.
     */
    private void sendCustomNotification(String titleMess, String textMess) {
        Str.Log("Notification","Create notification from : sendCustomNotification");

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = initNotifBuilder(this,notificationManager);

        notificationBuilder.setContentTitle(titleMess)
                .setContentText(textMess)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textMess))
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // The current timestamp is used as the tag, so each custom message gets its own slot
        // instead of replacing the previous one.
        pushNotification(notification,NOTIFICATION_ID_CUSTOM,Date.getCurrentTimestamp()+"");
    }




    /**
     * Send notification to test your notification
     */
    private void sendTestNotificationDeliverability() {
        // Shows a fixed title and text so the user can confirm that pushes reach the device. No
        // image and no status are involved.
        Str.Log("Notification","Create notification from : sendTestNotificationDeliverability");

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0);
        String text = getString(R.string.notification_test_deliverability);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = initNotifBuilder(this,notificationManager);

        notificationBuilder.setContentTitle(getString(R.string.notification_title_test_deliverability))
                .setContentText(text)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Posted without a tag under id 0.
        pushNotification(notification,NOTIFICATION_ID_DEFAULT);
    }

    /**
     * Send notification to confirm automatic publication of a post
     *
     * @param icoPostId ICO post ID
     * @param message   notification message
     * @param imageURL  notification image (thumbnail of the post)
     */
    private void sendConfirmAutoPostNotification(final String icoPostId, final String message, final String imageURL) {
        // Defaults to the Instagram wording by passing "ig".
        sendConfirmAutoPostNotification(icoPostId, message, imageURL, NOTIFICATION_SOCIAL_TYPE_IG);
    }

    /**
     * Send notification to confirm automatic publication of a post
     *
     * @param icoPostId         ICO post ID
     * @param message           notification message
     * @param imageURL          notification image (thumbnail of the post)
     * @param notificationSocialType notification social type
     */
    private void sendConfirmAutoPostNotification(final String icoPostId, final String message, final String imageURL, String notificationSocialType) {
        // Builds a notification with two actions, allow and deny. Both send the post id to
        // NotificationIntentService under the confirm_auto_post action. It is posted only once the
        // thumbnail load succeeds or fails.
        Str.Log("Notification","Create notification from : sendConfirmAutoPostNotification");
        /**
         * Get a timestamp in a readable format to identify the notification
         */
        String timestamp = String.valueOf(Date.getCurrentTimestamp(false)).replace(".", "");
        // Takes the last six digits of the timestamp with its dot removed, to use as a base
        // request code. For example, a timestamp string "12345.678" becomes "12345678", then
        // "345678", so ii is 345678. The string must have at least six characters, or substring
        // throws.
        final int ii = Integer.parseInt(timestamp.substring(timestamp.length() - 6));

        String text = "";
        // Any social type other than "fb" gets the Instagram wording. An empty or null message
        // uses the default string, which has no account name.
        if(notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_FB)) {
            if (message != null && !message.equals("")) {
                text = getString(R.string.notification_confirm_auto_post_fb, message);
            } else {
                text = getString(R.string.notification_confirm_auto_post_fb_default);
            }
        }else {
            if (message != null && !message.equals("")) {
                text = getString(R.string.notification_confirm_auto_post, message);
            } else {
                text = getString(R.string.notification_confirm_auto_post_default);
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on top of the stack. The
        // "fragment" extra then tells it which screen to show.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fragment", "post_validate");

        Intent confirmPostIntent = new Intent(this, NotificationIntentService.class);
        confirmPostIntent.setAction(TYPE_SCHEDULER_CONFIRM_AUTOPOST);
        confirmPostIntent.putExtra("id", icoPostId);
        // type 1 marks the allow action and type 0, below, the deny action. Both intents use the
        // same action string and differ only in extras.
        confirmPostIntent.putExtra("type", 1);
        // Request code ii + 1, distinct from the deny action's ii + 2. PendingIntent matching
        // ignores extras, so equal request codes would make the two actions share one intent.
        NotificationCompat.Action confirmPostAction = new NotificationCompat.Action.Builder(R.drawable.v2bb_ic_check, getString(R.string.autopost_validate_action_notification_allow), PendingIntent.getService(this, ii + 1, confirmPostIntent, 0)).build();

        Intent refusePostIntent = new Intent(this, NotificationIntentService.class);
        refusePostIntent.setAction(TYPE_SCHEDULER_CONFIRM_AUTOPOST);
        refusePostIntent.putExtra("id", icoPostId);
        refusePostIntent.putExtra("type", 0);
        NotificationCompat.Action refusePostAction = new NotificationCompat.Action.Builder(R.drawable.v2bb_ic_close, getString(R.string.autopost_validate_action_notification_deny), PendingIntent.getService(this, ii + 2, refusePostIntent, 0)).build();

        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent with this intent's
        // extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, ii, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String title = notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_FB)?getString(R.string.notification_title_scheduler_fb):getString(R.string.notification_title_scheduler);
        final NotificationCompat.Builder notificationBuilder = initNotifBuilder(this,notificationManager);
        notificationBuilder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .addAction(confirmPostAction)
                .addAction(refusePostAction);

        // Glide is driven from the main looper because its into() and clearMemory() calls must run
        // on the main thread, while this method can run elsewhere.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(getApplicationContext()).clearMemory();
                // Loads the thumbnail as a 100 by 100 bitmap.
                Glide.with(getApplicationContext()).asBitmap().load(imageURL).into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The bitmap becomes the large icon. The tag is the post id, so a repeated
                        // confirm for the same post replaces the earlier one.
                        notificationBuilder.setLargeIcon(bitmap);
                        final Notification notification = notificationBuilder.build();
                        pushNotification(notification,NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST,icoPostId);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On load failure the same notification is posted without a large icon, so
                        // it is still shown when imageURL is null or unreachable.
                        final Notification notification = notificationBuilder.build();
                        pushNotification(notification,NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST,icoPostId);
                    }
                });
            }
        });
    }

    /**
     * Send notification indicating that is time to publish a post
     *
     * @param icoPostId ICO post ID
     * @param message   notification message
     * @param imageURL  notification image (thumbnail of the post)
     * @param isError   false
     *                  => a new post needs to be published,
     *                  true
     *                  => post has failed while trying to be published
     */
    private void sendTimeToPostNotification(final String icoPostId, final String message, final String imageURL, boolean isError) {
        // Defaults to the Instagram wording by passing "ig".
        sendTimeToPostNotification(icoPostId, message, imageURL, isError, NOTIFICATION_SOCIAL_TYPE_IG);
    }

    /**
     * Send notification indicating that is time to publish a post
     *
     * @param icoPostId         ICO post ID
     * @param message           notification message
     * @param imageURL          notification image (thumbnail of the post)
     * @param isError           false
     *                          => a new post needs to be published,
     *                          true
     *                          => post has failed while trying to be published
     * @param notificationSocialType notification social type
     */
    private void sendTimeToPostNotification(final String icoPostId, final String message, final String imageURL, boolean isError, String notificationSocialType) {
        // Either announces that a post is due or reports a failed post. Tapping opens
        // SchedulerPostDetailActivity for the post. For Instagram there is also a "post on
        // Instagram" action.
        Str.Log("Notification","Create notification from : sendTimeToPostNotification - isError : " + String.valueOf(isError));
        /**
         * Get a timestamp in a readable format to identify the notification
         */
        String timestamp = String.valueOf(Date.getCurrentTimestamp(false)).replace(".", "");
        // Same six-digit base request code as in the confirm method. The content intent uses ii
        // and the action uses ii + 1.
        final int ii = Integer.parseInt(timestamp.substring(timestamp.length() - 6));


        String text = null;
        NotificationCompat.Action doItNow = null;

        // When isError is false, text is set only for "ig". With "fb", text stays null and nothing
        // is posted.
        if (!isError) {
            // Post is ready/time to publish : ici pour IG
            if(notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_IG)) {
                // notifSubtype "sto" selects the story wording and "sli" the carousel wording. Any
                // other value, including "", selects the plain post wording.
                switch (notifSubtype) {
                    case "sto":
                        if (message != null && !message.equals("")) {
                            text = getString(R.string.notification_new_post_story, message);
                        } else {
                            text = getString(R.string.notification_new_post_story_default);
                        }
                        break;
                    case "sli":
                        if (message != null && !message.equals("")) {
                            text = getString(R.string.notification_new_post_carousel, message);
                        } else {
                            text = getString(R.string.notification_new_post_carousel_default);
                        }
                        break;
                    default:
                        if (message != null && !message.equals("")) {
                            text = getString(R.string.notification_new_post, message);
                        } else {
                            text = getString(R.string.notification_new_post_default);
                        }
                        break;
                }
            }
        } else {
            // Every subtype takes the default branch, so the error text depends only on the social
            // type and on whether the message is empty.
            switch (notifSubtype) {
                default:
                    if(notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_FB)) {
                        if (message != null && !message.equals("")) {
                            text = getString(R.string.notification_autopost_fb_error, message);
                        } else {
                            text = getString(R.string.notification_autopost_fb_error_default);
                        }
                    }else {
                        if (message != null && !message.equals("")) {
                            text = getString(R.string.notification_autopost_error, message);
                        } else {
                            text = getString(R.string.notification_autopost_error_default);
                        }
                    }
                    break;
            }
        }

        if(text != null && !text.equals("")) {
            // Opens the post detail for this post id.
            Intent intent = new Intent(getBaseContext(), SchedulerPostDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("id", icoPostId);

            Intent doItNowIntent = new Intent(getBaseContext(), SchedulerPostDetailActivity.class);
            doItNowIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            doItNowIntent.putExtra("id", icoPostId);
            // Same target as the content intent, with autopost "1" added, and given a separate
            // request code so the two PendingIntents stay distinct.
            doItNowIntent.putExtra("autopost", "1");

            // doItNow stays null for Facebook, so its notification carries no action button.
            if(notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_IG)) {
                 doItNow = new NotificationCompat.Action.Builder(R.drawable.icon_arrow_send_img, getString(R.string.post_on_instagram), PendingIntent.getActivity(this, ii + 1, doItNowIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String title = notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_FB)?getString(R.string.notification_title_scheduler_fb):getString(R.string.notification_title_scheduler);

            final NotificationCompat.Builder notificationBuilder = initNotifBuilder(this,notificationManager);

            notificationBuilder.setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(PendingIntent.getActivity(this, ii, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            if(doItNow != null) {
                notificationBuilder.addAction(doItNow);
            }
            // Starts an asynchronous thumbnail load. If it succeeds, the same notification is
            // posted again with the image under the same tag and id, replacing the text-only one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.get(getApplicationContext()).clearMemory();
                    Glide.with(getApplicationContext()).asBitmap().load(imageURL).into(new SimpleTarget<Bitmap>(100, 100) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // setOnlyAlertOnce keeps the image update from sounding or vibrating a
                            // second time.
                            notificationBuilder.setLargeIcon(bitmap).setOnlyAlertOnce(true);
                            final Notification notification = notificationBuilder.build();
                            pushNotification(notification,NOTIFICATION_ID_SCHEDULER_POST,icoPostId);
                        }
                        // On failure the text-only notification posted below stays as it is.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        }
                    });
                }
            });
            // Posted right away without an image, so the user sees the notification even if the
            // thumbnail never loads.
            final Notification notification = notificationBuilder.build();
            pushNotification(notification,NOTIFICATION_ID_SCHEDULER_POST,icoPostId);
        }
    }

    /**
     * Send notification indicating that a post has been published
     *
     * @param icoPostId ICO post ID
     * @param message   notification message
     * @param imageURL  notification image (thumbnail of the post)
     */
    private void sendPostPostedNotification(final String icoPostId, final String message, final String imageURL) {
        // Defaults to the Instagram wording by passing "ig".
        sendPostPostedNotification(icoPostId, message, imageURL, NOTIFICATION_SOCIAL_TYPE_IG);
    }

    /**
     * Send notification indicating that a post has been published
     *
     * @param icoPostId ICO post ID
     * @param message   notification message
     * @param imageURL  notification image (thumbnail of the post)
     * @param notificationSocialType notification social type
     */
    private void sendPostPostedNotification(final String icoPostId, final String message, final String imageURL, String notificationSocialType) {
        // Reports that a post was published. Tapping opens the post detail with post_done "1". As
        // with time-to-post, a text-only notification is posted at once and replaced if the
        // thumbnail loads.
        Str.Log("Notification","Create notification from : sendPostPostedNotification");
        /**
         * Get a timestamp in a readable format to identify the notification
         */
        String timestamp = String.valueOf(Date.getCurrentTimestamp(false)).replace(".", "");
        // Same six-digit base request code as in the other scheduler methods.
        final int ii = Integer.parseInt(timestamp.substring(timestamp.length() - 6));

        String text = "";
        if(notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_FB)){
            if (message != null && !message.equals("")) {
                text = getString(R.string.notification_autopost_done_fb, message);
            } else {
                text = getString(R.string.notification_autopost_done_fb_default);
            }
        }else {
            if (message != null && !message.equals("")) {
                text = getString(R.string.notification_autopost_done, message);
            } else {
                text = getString(R.string.notification_autopost_done_default);
            }
        }

        Intent intent = new Intent(this, SchedulerPostDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("id", icoPostId);
        // post_done "1" is the extra that tells SchedulerPostDetailActivity the post has been
        // published.
        intent.putExtra("post_done", "1");

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String title = notificationSocialType.equals(NOTIFICATION_SOCIAL_TYPE_FB)?getString(R.string.notification_title_scheduler_fb):getString(R.string.notification_title_scheduler);


        final NotificationCompat.Builder notificationBuilder =  initNotifBuilder(this,notificationManager);

        notificationBuilder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(PendingIntent.getActivity(this, ii, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The image arrives asynchronously on the main thread and replaces the notification under
        // the same post-id tag and posted id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(getApplicationContext()).clearMemory();
                Glide.with(getApplicationContext()).asBitmap().load(imageURL).into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The replacement with the thumbnail does not alert again.
                        notificationBuilder.setLargeIcon(bitmap).setOnlyAlertOnce(true);
                        final Notification notification = notificationBuilder.build();
                        pushNotification(notification,NOTIFICATION_ID_SCHEDULER_POST_POSTED,icoPostId);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }
                });
            }
        });
        // Immediate text-only post, kept as it is when the image load fails.
        final Notification notification = notificationBuilder.build();
        pushNotification(notification,NOTIFICATION_ID_SCHEDULER_POST_POSTED,icoPostId);
    }

    /**
     * Untagged variant: the id alone identifies the slot. Any exception from notify is sent to
     * Crashlytics instead of being thrown.
     */
    private void pushNotification (Notification notification, int notifId){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.notify(notifId, notification);
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Tagged variant: the pair of tag and id identifies the slot, so different posts coexist under
     * the same id while a repeat for one post replaces it.
     */
    private void pushNotification (Notification notification, int notifId, String tag){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.notify(tag,notifId, notification);
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Public and static so other components can build notifications on the same "global_chanel"
     * channel with the same icon, color, sound and auto-cancel.
     */
    public static NotificationCompat.Builder initNotifBuilder (Context context, NotificationManager notificationManager){
        // Channels exist only on Android O and later. The channel is created on every call, and
        // creating one that already exists under the same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.notification_channel_name);
            String description = context.getString(R.string.notification_channel_descrip);
            NotificationChannel mChannel = new NotificationChannel("global_chanel", name, android.app.NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(description);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(ContextCompat.getColor(context, R.color.v2bb_dark_grey_darker));
            mChannel.enableVibration(true);
            // The array alternates waiting and vibrating durations in milliseconds, starting with
            // a wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            try{
                // A null manager makes this throw NullPointerException. It is caught so the
                // builder is still returned, just without a channel being registered.
                notificationManager.createNotificationChannel(mChannel);
            } catch (NullPointerException nullE){

            }
        }
        // The builder always names "global_chanel". Versions before O ignore the channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "global_chanel");
        // Lollipop and later get the dedicated notification icon, and older versions get the app
        // icon.
        int icon =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.v2bb_ic_notification : R.drawable.icon_app;
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setAutoCancel removes the notification when the user taps it. The sound is the device's
        // default notification sound.
        notificationBuilder.setSmallIcon(icon)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setAutoCancel(true)

                .setSound(alarmSound, -1);
        return notificationBuilder;
    }
}
