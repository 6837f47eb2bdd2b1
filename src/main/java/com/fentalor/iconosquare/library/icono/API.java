package com.fentalor.iconosquare.library.icono;

import android.content.Context;

import com.google.gson.Gson;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.DefaultCallback;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the server API. Every call goes through the application's shared
 * OkHttp client, so it gets the device headers, the ts parameter and the signature.
 */
public class API {

    /**
     * Values of a scheduled post's "state", as sent in the form and read back from the server.
     */
    public static final String SCHEDULER_STATE_DRAFT = "draft";
    public static final String SCHEDULER_STATE_REGULAR = "normal";

    /**
     * System property that overrides the server's base URL (the string resource api_base_url).
     */
    private static final String BASE_URL_PROPERTY = "iconosquare.api.url";

    private Context ctx;

    public API(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The server's base URL, ending in "/". Paths are appended to it without a leading slash.
     * Shared by the Retrofit client and Requester.
     */
    public static String getBaseUrl(Context ctx) {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url != null && !url.equals(""))
            return url;
        return ctx.getString(R.string.api_base_url);
    }

    /**
     * Replies are parsed with the given Gson; each interface method returns an Observable.
     */
    public Retrofit getRetrofit(Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl(ctx))
                .client(IconosquareApplication.from(ctx).getOkClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Tells the server that the draft postIdIco is now a regular post, with the same form the
     * post editor sends (POST scheduler with post_id and state). The answer is not awaited.
     */
    public static void schedulerMarkDraftAsNormal(Context ctx, String postIdIco) {
        IconosquareApplication app = IconosquareApplication.from(ctx);
        String token = app.getUser_2().getToken();
        Map<String, String> args = new HashMap<>();
        args.put("acc", String.valueOf(app.getCompte().getIdIco()));
        args.put("tok", token);
        args.put("device_id", IconosquareApplication.DEVICE_ID);
        args.put("post_id", postIdIco);
        args.put("state", SCHEDULER_STATE_REGULAR);
        try {
            new Requester(new DefaultCallback(), ctx).run("scheduler", args, token, Requester.METHOD_POST);
        } catch (Exception e) {
            Str.Log("schedulerMarkDraftAsNormal", String.valueOf(e.getMessage()));
        }
    }
}
