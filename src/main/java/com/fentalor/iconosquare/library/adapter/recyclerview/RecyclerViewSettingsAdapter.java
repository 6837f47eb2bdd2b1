/*
 * Shows the settings rows, each built from a string map with a name and optional icon and url. A
 * row's trailing icon and click behavior come from one of three cases chosen at bind time. The row
 * whose name contains the version string gets a download icon while isUpToDate is false. Rows with
 * a url open it when tapped, with an in-app web view as fallback. All other rows get no trailing
 * icon and no click handling.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.WebviewActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Weblogs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewSettingsAdapter extends RecyclerView.Adapter<RecyclerViewSettingsAdapter.ViewHolderV2BB> {

    /**
     * When set to false, the version row switches to the download case; the adapter must be
     * notified for rows already bound to change.
     */
    public boolean isUpToDate = true;
    private final Context mContext;

    public static class ViewHolderV2BB extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView icon1;
        public ImageView icon2;
        public LinearLayout layout;
        /**
         * The layout's own icon and rotation are captured once per holder so a recycled holder can
         * restore them after the download case changed them.
         */
        private final Drawable icon2Drawable;
        private final float icon2Rotation;

        public ViewHolderV2BB(View v) {
            super(v);
            name = v.findViewById(R.id.settings_item_text);
            icon1 = v.findViewById(R.id.icon1);
            icon2 = v.findViewById(R.id.icon2);
            layout = v.findViewById(R.id.settings_item_layout);
            icon2Drawable = icon2.getDrawable();
            icon2Rotation = icon2.getRotation();
        }
    }

    /**
     * The context must be an Activity, because the url fallback casts it for Router.
     */
    public RecyclerViewSettingsAdapter(Context context, List<Map<String, String>> myDataset) {
        mContext = context;
        mDataset = myDataset;
    }

    private List<Map<String, String>> mDataset;

    @Override
    public RecyclerViewSettingsAdapter.ViewHolderV2BB onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_settings, parent, false);

        return new RecyclerViewSettingsAdapter.ViewHolderV2BB(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewSettingsAdapter.ViewHolderV2BB viewHolderV2BB, int position) {

        final String name = mDataset.get(position).get("name");
        final String version = mContext.getString(R.string.version);
        final String url = mDataset.get(position).get("url");
        viewHolderV2BB.name.setText(name);

        // The icon value is parsed as a drawable resource id, so it must hold a decimal integer.
        if (mDataset.get(position).containsKey("icon")) {
            viewHolderV2BB.icon1.setImageResource(Integer.parseInt(mDataset.get(position).get("icon")));
            viewHolderV2BB.icon1.setVisibility(View.VISIBLE);
        } else {
            viewHolderV2BB.icon1.setVisibility(View.GONE);
        }

        // The check uses the translated version string, so it matches any row name containing it,
        // such as a name built from that string plus a number.
        if (!isUpToDate && name.contains(version)) {
            // The row itself is made inert here; only the download icon reacts to taps.
            viewHolderV2BB.layout.setOnClickListener(null);
            viewHolderV2BB.layout.setTag(null);
            viewHolderV2BB.icon2.setImageResource(R.drawable.v2bb_ic_download);
            viewHolderV2BB.icon2.setRotation(0);
            viewHolderV2BB.icon2.setVisibility(View.VISIBLE);
            viewHolderV2BB.icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens this app's store page; with no handler for the market scheme the
                        // tap does nothing.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                    }
                }
            });
        } else if (url != null) {
            viewHolderV2BB.icon2.setImageDrawable(viewHolderV2BB.icon2Drawable);
            viewHolderV2BB.icon2.setRotation(viewHolderV2BB.icon2Rotation);
            // setOnClickListener(null) leaves the view clickable, so setClickable(false) is also
            // needed to let taps on the icon reach the row instead.
            viewHolderV2BB.icon2.setOnClickListener(null);
            viewHolderV2BB.icon2.setClickable(false);
            viewHolderV2BB.icon2.setVisibility(View.VISIBLE);
            viewHolderV2BB.layout.setTag(url);
            viewHolderV2BB.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The url is read from the tag set at bind time rather than captured, matching
                    // what the row shows when tapped.
                    String url = (String) v.getTag();
                    Weblogs weblogs = IconosquareApplication.from(mContext).getWeblogs();
                    Map<String, String> params = new HashMap<>();
                    params.put("tag", url);
                    // The click is logged before the url check, so an empty url is logged but
                    // opens nothing.
                    weblogs.addLog(weblogs.createFullLog("Settings", "settingsClick", params));
                    if (null != url && !url.equals("")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            v.getContext().startActivity(intent);
                        } catch (SecurityException | android.content.ActivityNotFoundException anfe) {
                            Map<String, String> datas = new HashMap<>();
                            datas.put("url", url);
                            Router router = new Router((Activity) mContext);
                            router.changeActivity(WebviewActivity.class, datas);
                        }
                    }
                }
            });
        } else {
            // Listener and tag are cleared so a recycled row does not keep a previous row's url.
            viewHolderV2BB.layout.setOnClickListener(null);
            viewHolderV2BB.layout.setTag(null);
            viewHolderV2BB.icon2.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
