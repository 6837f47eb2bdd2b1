package com.fentalor.iconosquare.app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.logs.Tracking;

/**
 * Shown when this version is below the server's minimum: the app cannot be used further, the only
 * way out is the store page of the app.
 */
public class UpdateAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        Tracking.doScreenTracking(this, "updateApp");

        findViewById(R.id.update_app_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                }
            }
        });
    }

    @Override
    public void onBackPressed(){}
}
