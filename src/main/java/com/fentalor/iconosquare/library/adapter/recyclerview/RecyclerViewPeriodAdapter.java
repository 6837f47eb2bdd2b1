/*
 * Lists selectable statistics periods for one page and widget inside a dialog, and highlights the
 * period currently stored for that pair. A tap stores the chosen tag when it differs from the
 * current one. Shortly afterwards it copies the dialog's slider position into the statistics
 * adapter and asks the dialog to refresh. The dialog is dismissed on every tap.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.views.dialog.DialogFromRecycler;
import com.fentalor.iconosquare.library.views.dialog.DialogPeriod;

import java.util.List;
import java.util.Map;

public class RecyclerViewPeriodAdapter extends RecyclerView.Adapter<RecyclerViewPeriodAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView		name;
        public LinearLayout layout;
        /**
         * Captured from the freshly inflated view before any recoloring, so unselected rows can
         * return to the layout's own colors after a reused holder was highlighted.
         */
        private final ColorStateList defaultTextColors;

        public ViewHolder(View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.settings_item_text);
            layout = (LinearLayout) v.findViewById(R.id.settings_item_layout);
            defaultTextColors = name.getTextColors();
        }
    }

    private List<Map<String, String>>	mDataset;
    private DialogFromRecycler          mDialog;
    private String                      mPage;
    private String                      mWidget;
    private StatsConfig                 mSC;
    private final Context 				mContext;

    public RecyclerViewPeriodAdapter(Context context, List<Map<String, String>> myDataset, DialogFromRecycler dialog, String page, String widget) {
        mContext = context;
        mDataset = myDataset;
        mDialog = dialog;
        mPage = page;
        mWidget = widget;
        mSC = new StatsConfig(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_settings, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(mDataset.get(position).get("text"));
        // The row's "tag" is kept on the layout, so the click handler reads the period id from the
        // clicked view rather than from a position that may have changed.
        holder.layout.setTag(mDataset.get(position).get("tag"));

        // Each entry needs a non-null "tag". The row turns accent-colored when its tag equals the
        // period returned for mPage and mWidget.
        if(mDataset.get(position).get("tag").equals(mSC.getStatisticsPeriods(mContext, mPage, mWidget))) {
            holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            holder.name.setTextColor(holder.defaultTextColors);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();

                Context cont = v.getContext();
                IconosquareApplication app = IconosquareApplication.from(cont);

                // Picking the already-current period writes nothing and schedules no refresh; only
                // the dismissal below runs.
                if(!mSC.getStatisticsPeriods(mContext, mPage, mWidget).equals(tag)) {
                    mSC.setStatisticsPeriodsWidget(IconosquareApplication.from(mContext).getStatisticsPeriods(), mPage, mWidget, tag);

                    // The refresh runs 50 ms later on a Handler created in the click callback.
                    // mDialog must be a DialogPeriod whose mRvAdapter is a
                    // RecyclerViewStatisticsBaseAdapter, or the casts throw.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(((RecyclerViewStatisticsBaseAdapter) mDialog.mRvAdapter) != null) {
                                ((RecyclerViewStatisticsBaseAdapter) mDialog.mRvAdapter).mSliderPosition = ((DialogPeriod) mDialog).mSliderPos;
                                mDialog.notifyRecyclerItemChanged();
                            }
                        }
                    }, 50);

                }

                // Dismissal happens whether or not the period changed.
                if(mDialog != null && mDialog.mDialog != null) {
                    mDialog.mDialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
