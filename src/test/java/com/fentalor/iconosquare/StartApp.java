package com.fentalor.iconosquare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.fentalor.iconosquare.app.authentication.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the server stand-in with a data file, then runs the app in
 * Robolectric from its launcher intent, following each screen that the app opens. It prints each
 * screen (activity and visible texts) and saves a screenshot of it in target/screens.
 * With start.login and start.password set, it taps "Log in" on the sign-in screen and signs in on the form.
 * Not a test: surefire only runs it when asked by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.startServer(new File(System.getProperty("start.data", "stubs/server-data.json")));
        String login = System.getProperty("start.login");
        String password = System.getProperty("start.password", "");
        File screens = new File("target/screens");
        screens.mkdirs();
        try {
            Activity activity = host.start(host.launcherIntent());
            for (int n = 1; activity != null && n < 20; n++) {
                host.idle();
                System.out.println("SCREEN " + n + ": " + activity.getClass().getSimpleName()
                        + " " + AppHost.visibleTexts(activity)
                        + (ShadowToast.getLatestToast() != null ? " toast: " + ShadowToast.getTextOfLatestToast() : ""));
                save(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
                if (activity instanceof AuthenticationActivity && login != null) {
                    host.openSignInForm(activity);
                    System.out.println("SCREEN " + n + " after Log in: " + AppHost.visibleTexts(activity));
                    ((EditText) activity.findViewById(R.id.login)).setText(login);
                    ((EditText) activity.findViewById(R.id.password)).setText(password);
                    activity.findViewById(R.id.btn_login).performClick();
                    login = null;
                }
                activity = host.followIfAny(5000);
            }
        } finally {
            host.stop();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
