/*
 * Collects app activity logs in memory and posts them in batches to the "weblogs" API endpoint.
 * createFullLog builds one flat string map with a timestamp, account fields and "pData_"-prefixed
 * custom data. addLog appends it to the pool and triggers sendLogs once 20 entries have built up.
 * sendLogs swaps in an empty pool, then URL-encodes each entry on a background thread and posts
 * the batch with the user's token. setContext must be called before the account fields, the
 * account ID and any sending become available.
 */
package com.fentalor.iconosquare.library.logs;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Weblogs {
    private static final int MAX_REQUEST_IN_POOL = 20;
    private static final String PLATFORM = "android";

    private List<Map<String, String>> logsPool;
    private Context mContext = null;
    /**
     * Account ID seen at the most recent addLog. The whole batch is sent under this ID, even if
     * its entries came from different accounts.
     */
    private long lastAccountID = 0;

    public Weblogs()
    {
        logsPool = new ArrayList<>();
    }

    public Map<String, String> createFullLog(String controller, String action, Map<String, String> customData)
    {
        Map<String, String> logLine = new HashMap<>();
        logLine.put("date", String.valueOf(Date.getCurrentTimestamp(false)));

        if (mContext != null)
        {
            IconosquareApplication iapp = IconosquareApplication.from(mContext);
            // typeAcc is "2" for a Facebook account and "1" in every other case, including when no
            // account is loaded. account falls back to "0" when there is no positive Icono ID.
            logLine.put("typeAcc", (iapp.getCompte() != null && iapp.getCompte().getTypeAccount() == Compte.TYPE_FACEBOOK ? "2" : "1"));
            logLine.put("account", String.valueOf(iapp.getCompte() != null && iapp.getCompte().getIdIco() > 0 ? iapp.getCompte().getIdIco() : 0));
        }

        if (controller != null)
            logLine.put("controller", controller);
        if (action != null)
            logLine.put("action", action);

        if (customData != null && customData.size() > 0)
        {
            Iterator it = customData.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry pairs = (Map.Entry) it.next();
                // The prefix keeps custom keys from overwriting the fixed fields. A custom key
                // "state" becomes "pData_state".
                logLine.put("pData_" + (String) pairs.getKey(), (String) pairs.getValue());
            }
        }

        return logLine;
    }

    public void addLog(Map<String, String> logData)
    {
        logsPool.add(logData);
        Str.Log("WebLogs", "Add log : " + logData.get("controller") + " -- " + logData.get("action") + "\n" + convertLogLineToHTMLData(logData) + "\nLogs count : " + logsPool.size());

        if (IconosquareApplication.from(mContext) != null && IconosquareApplication.from(mContext).getCompte() != null)
            lastAccountID = IconosquareApplication.from(mContext).getCompte().getIdIco();

        if (needToSendLogs())
            sendLogs();
    }

    /**
     * We need to send logs only if we have at least MAX_REQUEST_IN_POOL items to send.
     */

    private boolean needToSendLogs()
    {
        return (logsPool != null && logsPool.size() >= MAX_REQUEST_IN_POOL);
    }

    public void sendLogs()
    {
        // The pool is replaced before the thread starts, so logs added while the request is
        // running go into the new list and are neither sent twice nor lost from the copy.
        final List<Map<String, String>> poolCopy =  logsPool;
        logsPool = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty copy, or a missing context, ends the thread without a request. A null
                // token also drops the copy's logs, because they have already left the pool.
                if (mContext != null && poolCopy != null && poolCopy.size() > 0) {
                    String token = IconosquareApplication.from(mContext).getUser_2().getToken();
                    Map<String, String> data = new HashMap<>();

                    if (token != null) {
                        Crashlytics.log("Send weblogs ("+poolCopy.size()+" in pool)");
                        data.put("acc", String.valueOf(lastAccountID));
                        data.put("tok", token);
                        data.put("platform", Weblogs.PLATFORM);

                        for (int i = 0;i < poolCopy.size();i++) {
                            try {
                                // Each entry becomes its own form field, data[0], data[1] and so
                                // on, holding that entry's encoded query string.
                                data.put("data[" + i + "]", convertLogLineToHTMLData(poolCopy.get(i)));
                            }
                            catch (IndexOutOfBoundsException e)
                            {
                                return;
                            }
                        }

                        Requester req = new Requester(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Crashlytics.logException(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Str.Log("Icono Requester - API respond : " + String.valueOf(response.body().string()).trim());
                            }
                        }, mContext);

                        try {
                            req.run("weblogs", data, token, Requester.METHOD_POST);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } else {
                        Str.Log("Token is null for weblogs ...");
                    }
                }
            }
        }).start();
    }

    /**
     * Joins the pairs as key=value with "&" between them, for example
     * "controller=app&action=status", in HashMap order. Only the values are URL-encoded, as UTF-8,
     * and a null value becomes an empty string.
     */
    private String convertLogLineToHTMLData(Map<String, String>logLineData)
    {
        StringBuilder requestString = new StringBuilder();

        Iterator it = logLineData.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry)it.next();
            try {
                requestString.append((!requestString.toString().equals("") ? "&" : "") + pairs.getKey() + "=" + (pairs.getValue() != null ? URLEncoder.encode((String) pairs.getValue(), "utf-8") : ""));
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
            }
        }

        return requestString.toString();
    }

    /**
     * Until this is set, createFullLog leaves out the account fields and sendLogs sends nothing.
     */
    public void setContext(Context c)
    {
        mContext = c;
    }
}
