/*
 * Opens the URL from the "url" intent extra in a JavaScript-enabled WebView with a progress bar.
 * On KitKat and newer, the WebChromeClient's real progress drives the bar and hides it at 100.
 * Below KitKat, page start resets the bar and launches a randomised fake progress that creeps
 * toward 90, and page finish sets 100 and hides the bar 300 ms later. There, requests other than
 * file: URLs are fetched through the application's OkHttp client. The first load is posted 100 ms
 * after setup.
 */
package com.fentalor.iconosquare.app.main;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;

import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebviewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Final so the anonymous Runnable and WebViewClient can capture it.
        final String URL = getIntent().getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView1);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    setValue(100);
                    // The 300 ms delay keeps the full bar visible briefly before it is hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    }, 300);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    setValue(0);
                    // Fake progress begins 500 ms after the page starts, so the bar sits at 0
                    // until then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFakeProgress();
                        }
                    }, 500);

                    super.onPageStarted(view, url, favicon);
                }

                // for below Kitkat
                @Override
                public WebResourceResponse shouldInterceptRequest(@NonNull WebView view,
                                                                  @NonNull String url) {
                    // file: URLs are left to the WebView itself
                    if (urlShouldBeHandledByWebView(url)) {
                        return super.shouldInterceptRequest(view, url);
                    }

                    // WebView calls shouldInterceptRequest off the UI thread, so the blocking
                    // OkHttp call does not stall the screen.
                    return handleRequestViaOkHttp(url);
                }

                // for Lollipop and above
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(@NonNull WebView view,
                                                                  @NonNull WebResourceRequest request) {
                    // file: URLs are left to the WebView itself
                    if (urlShouldBeHandledByWebView(URL)) {
                        return super.shouldInterceptRequest(view, request);
                    }

                    return handleRequestViaOkHttp(URL);
                }
            });
        }
        else {
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new MyWebViewClient());
        }

        progress = (ProgressBar) findViewById(R.id.webviewProgressBar);
        progress.setMax(100);
        Drawable draw = ContextCompat.getDrawable(this, R.drawable.v2bb_custom_progress_bar);
        progress.setProgressDrawable(draw);

        webView.getSettings().setJavaScriptEnabled(true);
        // Posting the load lets onCreate finish, including the progress bar setup below, before
        // any page callbacks arrive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebviewActivity.this.webView.loadUrl(URL);
            }
        }, 100);

        progress.setProgress(0);
    }

    /**
     * Static so it needs no activity instance. It only matches the lowercase "file:" prefix.
     */
    static boolean urlShouldBeHandledByWebView(@NonNull String url) {
        return url.startsWith("file:");
    }

    @NonNull
    private WebResourceResponse handleRequestViaOkHttp(@NonNull String url) {
        try {
            IconosquareApplication application = IconosquareApplication.from(WebviewActivity.this);
            final OkHttpClient httpRequest = application.getOkClient();

            final Request httpRequestBuilder	  = new Request.Builder()
                    .url(url)
                    .header("Accept", "text/html")
                    .build();

            // execute() blocks until the response arrives. The body stream is handed to the
            // WebView still unread.
            final Response httpResponse = httpRequest.newCall(httpRequestBuilder).execute();

            final MediaType contentType = httpResponse.body().contentType();
            // Drops content-type parameters, so "text/html; charset=utf-8" becomes "text/html".
            // Falls back to text/html when the response has no content type.
            final String mimeType = contentType != null ? contentType.type() + "/" + contentType.subtype() : "text/html";
            // Passes the charset name, such as "UTF-8", separately. It is null when the response
            // declares no charset.
            final String encoding = contentType != null && contentType.charset() != null ? contentType.charset().name() : null;

            return new WebResourceResponse(mimeType, encoding, httpResponse.body().byteStream());

        } catch (Exception e) {
            // Any failure yields null, and for shouldInterceptRequest null means the WebView loads
            // the resource itself.
            return null;
        }
    }

    /**
     * Adds a random step of 1 to 10 and reschedules itself until the 90 cap is reached, leaving
     * the last stretch for onPageFinished. For example, at 85 a step of 8 gives 93, which is
     * clamped to 90, and no further call is posted.
     */
    public void updateFakeProgress() {
        int total = this.getValue();
        total += (new Random().nextInt(10)) + 1;

        if (total > 90) total = 90;

        this.setValue(total);

        if (total < 90) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    WebviewActivity.this.updateFakeProgress();
                }
            };

            // nextInt(600)+300 spans 300 to 899 ms, and the clamp folds everything above 600 down
            // to 600. A draw giving 750 therefore waits 600 ms.
            int time = new Random().nextInt(600) + 300;
            if (time > 600) time = 600;

            handler.postDelayed(runnable, time);
        }
    }

    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    public int getValue() {
        return this.progress.getProgress();
    }

    public void hideProgressBar() {
        this.progress.setVisibility(View.GONE);
    }


    /**
     * WebChromeClient used on KitKat and newer that copies the WebView's reported load progress, 0
     * to 100, onto the bar.
     */
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            // Once hidden, the bar is never made visible again here, so later page loads show no
            // progress.
            if (newProgress >= 100) {
                hideProgressBar();
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
