/*
 * Builds and immediately shows a dialog that lists statistics periods for the user to pick from.
 * Each constructor fills mDataset with one map per period, holding a localized "text" label and
 * the period id as "tag". initDialog then hands that list, this dialog, and the page and widget
 * strings to RecyclerViewPeriodAdapter. Periods come from StatsConfig.PERIOD_ALL, or from
 * PERIOD_ALL_HASHTAG for the hashtag set, minus any excluded ids. When the dialog is dismissed,
 * the callback registered through setCallback, if any, receives an empty Message.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewPeriodAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsBaseAdapter;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogPeriod extends DialogFromRecycler
{
    // Special period set
    public static final String PERIOD_SPECIAL_HASHTAG = "hashtag";

    // Views
    private RecyclerView mRecyclerView;
    // Adapter
    private RecyclerViewPeriodAdapter mAdapter;
    // Layout Manager
    private LinearLayoutManager mLlm;
    // Dataset
    private List<Map<String, String>> mDataset;
    // Callback
    Handler.Callback          mCallback;

    /**
     * Slider Position
     */
    public int mSliderPos = -1;

    /**
     * Constructor
     * @param context (Context)
     * @param page (String)
     * @param widget (String)
     */
    public DialogPeriod(Context context, String page, String widget)
    {
        // The inherited fields and mDataset must be set before the init methods run, since
        // initDataset appends to mDataset and initDialog reads mContext, mPage and mWidget; this
        // constructor leaves mRvAdapter and mItemPosition at their inherited values.
        mContext = context;
        mDataset = new ArrayList<>();
        mPage = page;
        mWidget = widget;
        // An empty exclude list removes nothing, so this shows the full hashtag period list.
        initDatasetHashtag(new ArrayList<String>());
        initDialog();
    }

    /**
     * Constructor
     * @param context (Context)
     * @param page (String)
     * @param widget (String)
     */
    public DialogPeriod(Context context, String page, String widget, RecyclerViewStatisticsBaseAdapter rvAdapter, int itemPosition)
    {
        mContext = context;
        mDataset = new ArrayList<>();
        mPage = page;
        mWidget = widget;
        mRvAdapter = rvAdapter;
        mItemPosition = itemPosition;
        // A null exclude keeps every period in PERIOD_ALL.
        initDataset(null);
        initDialog();
    }

    /**
     * Constructor With Exclude
     * @param context (Context)
     * @param page (String)
     * @param widget (String)
     */
    public DialogPeriod(Context context, String page, String widget, RecyclerViewStatisticsBaseAdapter rvAdapter, int itemPosition, ArrayList<String> exclude)
    {
        mContext = context;
        mDataset = new ArrayList<>();
        mPage = page;
        mWidget = widget;
        mRvAdapter = rvAdapter;
        mItemPosition = itemPosition;
        // Ids found in exclude are skipped; an empty list behaves like null.
        initDataset(exclude);
        initDialog();
    }

    /**
     * Constructor With Exclude and slider position
     * @param context (Context)
     * @param page (String)
     * @param widget (String)
     */
    public DialogPeriod(Context context, String page, String widget, RecyclerViewStatisticsBaseAdapter rvAdapter, int itemPosition, ArrayList<String> exclude, int sliderPos)
    {
        mContext = context;
        mDataset = new ArrayList<>();
        mPage = page;
        mWidget = widget;
        mRvAdapter = rvAdapter;
        mItemPosition = itemPosition;
        // mSliderPos stays -1 in every other constructor; only this one stores a value, and it
        // does so before the dialog is built.
        mSliderPos = sliderPos;
        initDataset(exclude);
        initDialog();
    }

    /**
     * Constructor With Exclude and special
     * @param context (Context)
     * @param page (String)
     * @param widget (String)
     */
    public DialogPeriod(Context context, String page, String widget, RecyclerViewStatisticsBaseAdapter rvAdapter, int itemPosition, ArrayList<String> exclude, final String special)
    {
        mContext = context;
        mDataset = new ArrayList<>();
        mPage = page;
        mWidget = widget;
        mRvAdapter = rvAdapter;
        mItemPosition = itemPosition;

        // special must not be null, because switching on a null String throws
        // NullPointerException; only the exact string "hashtag" picks the hashtag list.
        switch (special) {
            case PERIOD_SPECIAL_HASHTAG:
                initDatasetHashtag(exclude);
                break;
            default:
                initDataset(exclude);
        }
        initDialog();
    }

    /**
     * setCallback
     * @param callback
     */
    public void setCallback(Handler.Callback callback)
    {
        // mCallback is read only when the dialog is dismissed, so setting it after construction,
        // while the dialog is already showing, still takes effect.
        mCallback = callback;
    }

    /**
     * Init dataset
     * @param exclude (ArrayList<String>) Entry to exclude for choices
     */
    private void initDataset(ArrayList<String> exclude)
    {
        Map<String, String> data;
        // Entries keep the order of PERIOD_ALL; with three ids in the array and one of them in
        // exclude, two maps are added in array order. Both branches build the same map, and the
        // null check only decides whether exclusion applies.
        for (int i = 0; i < StatsConfig.PERIOD_ALL.length; i++) {
            if (exclude != null) {
                if (! exclude.contains(StatsConfig.PERIOD_ALL[i])) {
                    data = new HashMap<>();
                    data.put("text", StatsConfig.getPeriodText(mContext, StatsConfig.PERIOD_ALL[i]));
                    data.put("tag",  StatsConfig.PERIOD_ALL[i]);
                    mDataset.add(data);
                }
            } else {
                data = new HashMap<>();
                data.put("text", StatsConfig.getPeriodText(mContext, StatsConfig.PERIOD_ALL[i]));
                data.put("tag",  StatsConfig.PERIOD_ALL[i]);
                mDataset.add(data);
            }
        }
    }

    /**
     * Init hashtag dataset
     * @param exclude (ArrayList<String>) Entry to exclude for choices
     */
    private void initDatasetHashtag(ArrayList<String> exclude)
    {
        Map<String, String> data;
        // Mirrors initDataset over PERIOD_ALL_HASHTAG and produces maps with the same "text" and
        // "tag" keys.
        for (int i = 0; i < StatsConfig.PERIOD_ALL_HASHTAG.length; i++) {
            if (exclude != null) {
                if (! exclude.contains(StatsConfig.PERIOD_ALL_HASHTAG[i])) {
                    data = new HashMap<>();
                    data.put("text", StatsConfig.getPeriodText(mContext, StatsConfig.PERIOD_ALL_HASHTAG[i]));
                    data.put("tag",  StatsConfig.PERIOD_ALL_HASHTAG[i]);
                    mDataset.add(data);
                }
            } else {
                data = new HashMap<>();
                data.put("text", StatsConfig.getPeriodText(mContext, StatsConfig.PERIOD_ALL_HASHTAG[i]));
                data.put("tag",  StatsConfig.PERIOD_ALL_HASHTAG[i]);
                mDataset.add(data);
            }
        }
    }

    /**
     * Init dialog
     */
    private void initDialog()
    {
        mDialog = new Dialog(mContext);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_generic);
        // With the title feature removed, the heading text is shown through the layout's own title
        // view on the next line.
        mDialog.setTitle(mContext.getResources().getString(R.string.change_period_title));
        ((TextViewCustom) mDialog.findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.change_period_title));

        // Recycler View
        mLlm          = new LinearLayoutManager(mContext);
        mRecyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);
        // The adapter receives this dialog, the page and widget strings, and the same mDataset
        // list built by the constructor.
        mAdapter = new RecyclerViewPeriodAdapter(mContext, mDataset, this, mPage, mWidget);
        mRecyclerView.setAdapter(mAdapter);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCallback != null) {
                    // The Handler binds to the looper of the thread running onDismiss, so the
                    // callback runs in a later message rather than inside this call; the Message
                    // is empty, with what equal to 0.
                    Handler handler = new Handler(mCallback);
                    handler.sendMessage(new Message());
                }
            }
        });
        // The action row of the shared dialog_generic layout is hidden, so the dialog offers only
        // the list.
        mDialog.findViewById(R.id.actions).setVisibility(View.GONE);
        // Every constructor ends here, so creating a DialogPeriod displays it at once.
        mDialog.show();
    }
}
