package com.fentalor.iconosquare.app;

import com.google.firebase.FirebaseApp;

/**
 * The application as Robolectric hosts it. On a device the push library's init provider runs
 * before Application.onCreate; Robolectric starts no providers, so this does that step first.
 */
public class HostedApplication extends IconosquareApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
