/*
 * Handles the "confirm_auto_post" intent for a scheduled post. It first shows an indeterminate
 * progress notification, then calls the scheduler API's validatePost. On success it removes the
 * notification; on failure it replaces it with an error notification. All three notifications use
 * the post id as the tag and NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST as the id, so each step
 * replaces or cancels the same one. Both the progress and error notifications open MainActivity
 * with the extra fragment="post_validate". Any other action is only logged.
 */
package com.fentalor.iconosquare.app.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.scheduler.SchedulerAPI;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.utils.Str;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        final String action = intent.getAction();
        int actionSelected = -1;
        // The hash comparison only shortcuts the check; equals decides. "confirm_auto_post" maps
        // to case 0, and any other action keeps -1 and falls to default.
        if (action.hashCode() == 1259608689 && action.equals("confirm_auto_post")) {
            actionSelected = 0;
        }

        switch (actionSelected)
        {
            case 0:


                final String postID = intent.getStringExtra("id");
                // A missing "type" extra reads as 0, which picks the invalidation text; any other
                // value picks the validation text. The same number is sent to validatePost.
                int type = intent.getIntExtra("type",0);

                Intent intentRedirect = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought
                // forward and receives this intent, instead of a new instance being stacked.
                intentRedirect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentRedirect.putExtra("fragment", "post_validate");

                String text;

                if (type == 0)
                {
                    text =  getString(R.string.autopost_validate_action_invalidation);
                }
                else
                {
                    text = getString(R.string.autopost_validate_action_validation);
                }

                final NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder1 = HandleNotifications.initNotifBuilder(getApplicationContext(), mNM);
                // setProgress(0, 0, true) shows an indeterminate bar while the request is pending.
                builder1
                        .setContentTitle(getString(R.string.notification_title_scheduler))
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intentRedirect, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setProgress(0, 0, true);

                try {
                    // Removes an earlier notification for the same post before the progress one is
                    // posted.
                    mNM.cancel(postID, HandleNotifications.NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST);
                } catch (NullPointerException ignored) {
                }
                try {
                    // A failure to post is reported to Crashlytics, and the API call still goes
                    // ahead.
                    mNM.notify(postID, HandleNotifications.NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST, builder1.build());
                }
                catch (Exception e)
                {
                    Crashlytics.logException(e);
                }

                IconosquareApplication application = IconosquareApplication.from(getApplicationContext());
                API api = new API(this.getApplicationContext());
                Retrofit retrofit = api.getRetrofit(new Gson());
                Observable<GenericObjectDeserializer> observableScheduler = null;

                try
                {
                    SchedulerAPI api_posts = retrofit.create(SchedulerAPI.class);
                    // If the user or the current account is missing, the chained getters throw.
                    // The error notification is then shown and observableScheduler stays null, so
                    // no request is subscribed.
                    observableScheduler = api_posts.validatePost(application.getUser_2().getToken(), application.getUser_2().getToken(), application.getCompte().getIdIco(),postID, type);
                }
                catch (NullPointerException ignored) {
                    sendErrorNotif(mNM,postID,intentRedirect);
                }

                if (observableScheduler != null)
                {
                    // The request runs on the io scheduler and its callbacks on the main thread.
                    // onHandleIntent returns right after subscribing, without waiting for the
                    // response.
                    observableScheduler.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GenericObjectDeserializer>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(GenericObjectDeserializer models) {

                            try
                            {
                                // Any emitted response counts as success; the progress
                                // notification is just removed, and no success notification
                                // follows.
                                mNM.cancel(postID,HandleNotifications.NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST);
                            }
                            catch (NullPointerException ignored) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The network or parsing failure replaces the progress notification
                            // with the error one; onComplete does nothing.
                            sendErrorNotif(mNM,postID,intentRedirect);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }

                break;
            default:
                Str.Log("NOTIFICATION ERROR : no action specified",true);
        }
    }

    /**
     * Cancels the progress notification, then posts the error text under the same tag and id,
     * without a progress bar. It reuses the caller's redirect intent. A failure to post is
     * ignored.
     */
    private void sendErrorNotif(NotificationManager mNM, String postID, Intent intentRedirect) {

        try
        {
            mNM.cancel(postID,HandleNotifications.NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST);
        }
        catch (NullPointerException ignored) {

        }


        String text =  getString(R.string.autopost_validate_action_notification_error);

        NotificationCompat.Builder builder1 = HandleNotifications.initNotifBuilder(getApplicationContext(), mNM);
        builder1
                .setContentTitle(getString(R.string.notification_title_scheduler))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intentRedirect, PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            mNM.notify(postID, HandleNotifications.NOTIFICATION_ID_SCHEDULER_CONFIRM_AUTOPOST, builder1.build());
        }
        catch (Exception ignored) { }

    }
}
