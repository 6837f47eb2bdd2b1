/*
 * Splash screen that records a "splash" screen-tracking event. After 250 ms it hands off to
 * MainActivity through Router, passing an empty parameter map.
 */
package com.fentalor.iconosquare.app.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;

import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracking.doScreenTracking(SplashActivity.this, "splash");

        // This Handler is created on the UI thread in onCreate, so the delayed activity change
        // also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                new Router(SplashActivity.this).changeActivity(MainActivity.class, true, false, new HashMap<String, String>(), false);

            }
        }, 250);
    }

}
