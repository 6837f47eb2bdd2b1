/*
 * Shows tag usage statistics for one period by handing the layout's RecyclerView to
 * WidgetTagUsage, and shows an error message instead of the list when the widget reports no total.
 */
package com.fentalor.iconosquare.app.statistics.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetTagUsage;

public class TagUsageActivity extends GenericActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag_usage);

        Intent intent = getIntent();
        // Default period, replaced whenever a "period" extra is present.
        String period = "30D";

        if(intent.hasExtra("period")) {
            period = intent.getStringExtra("period");
        }

        WidgetTagUsage mWidget = new WidgetTagUsage(this);

        mWidget.setPeriod(period);
        mWidget.run((RecyclerView)findViewById(R.id.recyclerview));

        // getTotal is read as soon as run returns; a total of zero or less hides the list and
        // shows the error message.
        if(mWidget.getTotal() <= 0) {
            findViewById(R.id.recyclerview).setVisibility(View.GONE);

            findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
        }

        // Close
        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagUsageActivity.this.onBackPressed();
            }
        });
    }
}
