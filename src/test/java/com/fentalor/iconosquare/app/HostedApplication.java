package com.fentalor.iconosquare.app;

import android.arch.lifecycle.ViewModelProvider;
import android.provider.Settings;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

/**
 * The application as Robolectric hosts it. On a device each start is a fresh process and the push
 * library's init provider runs before Application.onCreate. Robolectric keeps the libraries'
 * singletons from one test's application to the next and starts no providers, so this drops those
 * singletons, gives the device its id and does the provider's step first.
 */
public class HostedApplication extends IconosquareApplication {
    @Override
    public void onCreate() {
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
