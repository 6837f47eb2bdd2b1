/*
 * Shows scheduled posts that are waiting for approval and lets the user approve or reject a
 * selection of them. onCreateView inflates the layout, gets a ValidatePostViewModel and observes
 * its dataset and error LiveData; bindDataset hands the posts to a selectable adapter. Selecting
 * items adds an action bar to MainActivity whose two buttons open a confirmation dialog, and
 * confirming calls callAPI with state 1 to validate or 0 to invalidate. On a response the
 * selection and action bar are cleared, the list is requested again and a toast reports the
 * result. The refreshingData flag, shared by the observers, the swipe listener and callAPI, makes
 * a swipe do nothing while a load is pending.
 */
package com.fentalor.iconosquare.app.schedule;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewAutopostValidateAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.SelectableRecyclerView;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.scheduler.SchedulerAPI;
import com.fentalor.iconosquare.library.api.scheduler.ValidatePostViewModel;
import com.fentalor.iconosquare.library.api.security.ValidationDeserializer;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ValidatePostFragment extends GenericFragment
{
    /**
     * Captured in onCreateView and used later by the adapter, the dialog messages, the toasts and
     * the API calls.
     */
    Context mContext;
    /**
     * Action bar added to MainActivity while at least one item is selected. It is null when no bar
     * is shown, so the first selection creates it and later toggles reuse it.
     */
    LinearLayout mTopBar;

    RecyclerViewAutopostValidateAdapter mAdapter;
    LinearLayoutManager mLlm;

    RecyclerView mRecyclerView;
    TextViewCustom mError;
    ProgressBar mLoader;
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Latest list from the view model. Each map is one post, and callAPI reads its "id" entry.
     */
    ArrayList<HashMap<String, String>> mDataset;
    View inflated;

    private ValidatePostViewModel viewModel;

    /**
     * True from view creation, or from a finished validation call, until the dataset or error
     * observer fires. While it is true a swipe-to-refresh gesture requests nothing.
     */
    boolean refreshingData = false;
    /**
     * Dialog currently open for a validate or invalidate action. Its No button and a finished
     * request set it back to null, which is why validateSelection checks it first.
     */
    AlertDialog confirmDialog;
    /**
     * Subscription of the latest validatePost request, kept so onDestroyView can dispose it.
     */
    private Disposable validateDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Disposing before the view is torn down stops onNext and onError from touching the
        // dialog, adapter and swipe layout after the views are gone.
        if (validateDisposable != null) validateDisposable.dispose();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the host to be a MainActivity. The date picker is hidden and the title
        // set only while the fragment is attached.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
        {
            activity.hideGlobalDatePicker();
            activity.setTopBarTitle(getResources().getString(R.string.title_post_validate));
        }

        mContext = getContext();

        inflated = inflater.inflate(R.layout.fragment_validate_post, container, false);

        mRecyclerView = (RecyclerView) inflated.findViewById(R.id.recyclerview);
        mError = (TextViewCustom) inflated.findViewById(R.id.error);
        mLoader = (ProgressBar) inflated.findViewById(R.id.loader);
        mSwipeLayout = (SwipeRefreshLayout) inflated.findViewById(R.id.swipeToRefresh);

        // The provider is scoped to this fragment, so the same view model and its data are
        // returned when the view is created again.
        viewModel = ViewModelProviders.of(this).get(ValidatePostViewModel.class); // OBTENTION VIEW MODEL
        // Set before the observers are registered, so a swipe during the first load is ignored.
        refreshingData = true;

        viewModel.getDataset().observe(this, new Observer<ArrayList<HashMap<String, String>>>()
        {
            @Override
            public void onChanged(@Nullable ArrayList<HashMap<String, String>> dataset)
            {
                bindDataset(dataset);
            }
        });
        viewModel.getError().observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(@Nullable final String error)
            {
                // The error is shown only while the activity still exists. Loader and list are
                // hidden, the message is shown and refreshingData is cleared so a later swipe can
                // ask again.
                if (getActivity() != null && !getActivity().isDestroyed())
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mLoader.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                            mError.setText(error);
                            refreshingData = false;
                            mSwipeLayout.setRefreshing(false);
                            mError.setVisibility(View.VISIBLE);
                        }
                    });
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A swipe while a load is pending only shows the spinner; the next dataset or
                // error callback turns it off. Otherwise getDataset is called on the view model
                // again, the same call callAPI uses to reload.
                if (!refreshingData)
                {
                    viewModel.getDataset();
                }
            }
        });

        return inflated;
    }

    /**
     * Called on every dataset change. It ends the loading state, stores the list and binds it,
     * creating the adapter and its selection listener only on the first call.
     */
    private void bindDataset(ArrayList<HashMap<String, String>> dataset)
    {
        refreshingData = false;

        mLoader.setVisibility(View.GONE);
        // Posts replace an earlier error. An empty list keeps the message the view model sends
        // with it.
        if (dataset != null && dataset.size() > 0)
        {
            mError.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mDataset = dataset;

        // Because the adapter is created once, its toggle listener and selection state carry over
        // from one reload to the next, and later calls only swap the dataset.
        if (mAdapter == null)
        {
            mAdapter = new RecyclerViewAutopostValidateAdapter(mDataset, mContext);
            mAdapter.setItemToggleListener(new SelectableRecyclerView.OnItemToggle()
            {
                @Override
                public void onToggle(int position)
                {
                    if (mAdapter != null)
                    {
                        // Any selection shows the action bar and updates its text and buttons; an
                        // empty selection removes it.
                        if (mAdapter.getSelectedItemCount() > 0)
                        {
                            if (mTopBar == null)
                                mTopBar = (LinearLayout) ((MainActivity) getActivity()).addActionBar(R.layout.action_bar_validate_post);

                            if (mTopBar != null)
                            {
                                // The count picks the string: one selected item gives the single
                                // form with 1, three give the plural form with 3.
                                String confirmButtonText = mAdapter.getSelectedItemCount() < 2 ? mContext.getString(R.string.autopost_validate_action_bar_text_single, mAdapter.getSelectedItemCount())
                                                                                                : mContext.getString(R.string.autopost_validate_action_bar_text_plural, mAdapter.getSelectedItemCount());
                                ((TextViewCustom) mTopBar.findViewById(R.id.text)).setText(confirmButtonText);

                                // The button listeners are attached again on every toggle, so each
                                // dialog reads the selection count at the time of the click.
                                mTopBar.findViewById(R.id.cta_allow).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The view's context is tried first, then the fragment's,
                                        // the activity's application context and finally the
                                        // stored one; with none of them no dialog is opened.
                                        Context context = v.getContext();
                                        if (context == null)    context = getContext();
                                        if (context == null)    context = getActivity() != null ? getActivity().getApplicationContext() : null;
                                        if (context == null)    context = mContext;

                                        if (context != null)
                                        {
                                            // The buttons are created with null listeners and get
                                            // their own in onShow. This replaces the dialog's
                                            // default click handling, so a Yes click keeps the
                                            // dialog open to show the progress message.
                                            confirmDialog = new AlertDialog.Builder(context)
                                                                            .setIcon(null)
                                                                            .setTitle(context.getString(R.string.autopost_validate_title_validate))
                                                                            .setMessage(mAdapter.getSelectedItemCount() < 2 ? context.getString(R.string.autopost_validate_descrip_validate_single) : context.getString(R.string.autopost_validate_descrip_validate_plural))
                                                                            .setPositiveButton("Yes", null)
                                                                            .setNegativeButton("No", null)
                                                                            .create();

                                            // The dialog buttons can only be looked up once the
                                            // dialog has been shown, so their listeners are set
                                            // here.
                                            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener()
                                            {
                                                @Override
                                                public void onShow(DialogInterface dialog)
                                                {
                                                    confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            validateSelection();
                                                        }
                                                    });

                                                    confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            confirmDialog.dismiss();
                                                            confirmDialog = null;
                                                        }
                                                    });
                                                }
                                            });

                                            confirmDialog.show();
                                        }
                                    }
                                });

                                mTopBar.findViewById(R.id.cta_deny).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Context context = v.getContext();
                                        if (context == null)    context = getContext();
                                        if (context == null)    context = getActivity() != null ? getActivity().getApplicationContext() : null;
                                        if (context == null)    context = mContext;

                                        if (context != null)
                                        {
                                            // Same dialog as for validation, with the invalidate
                                            // title and message; Yes leads to invalidateSelection
                                            // and state 0.
                                            confirmDialog = new AlertDialog.Builder(context)
                                                                            .setIcon(null)
                                                                            .setTitle(context.getString(R.string.autopost_validate_title_invalidate))
                                                                            .setMessage(mAdapter.getSelectedItemCount() < 2 ? context.getString(R.string.autopost_validate_descrip_invalidate_single) : context.getString(R.string.autopost_validate_descrip_invalidate_plural))
                                                                            .setPositiveButton("Yes", null)
                                                                            .setNegativeButton("No", null)
                                                                            .create();

                                            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener()
                                            {
                                                @Override
                                                public void onShow(DialogInterface dialog)
                                                {
                                                    confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            invalidateSelection();
                                                        }
                                                    });

                                                    confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            confirmDialog.dismiss();
                                                            confirmDialog = null;
                                                        }
                                                    });
                                                }
                                            });

                                            confirmDialog.show();
                                        }
                                    }
                                });
                            }
                        }
                        else
                        {
                            // With nothing selected the bar is removed and mTopBar cleared, so the
                            // next selection adds a new bar.
                            if (getActivity() != null)  ((MainActivity) getActivity()).removeActionBar();
                            mTopBar = null;
                        }
                    }
                }
            });
        }

        // A new layout manager is set on each bind, and setDataset followed by
        // notifyDataSetChanged redraws the whole list with the new posts.
        mLlm = new LinearLayoutManager(mContext);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);
        mAdapter.setDataset(mDataset);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mSwipeLayout.setRefreshing(false);
    }

    /**
     * The dialog stays open as a progress display: both buttons are hidden and the message
     * replaced before the request with state 0 starts.
     */
    private void invalidateSelection()
    {
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        confirmDialog.setMessage(mContext.getString(R.string.autopost_validate_action_invalidation));

        callAPI(0);
    }

    /**
     * Like invalidateSelection, but with the validation message and state 1.
     */
    private void validateSelection()
    {
        if (confirmDialog != null)
        {
            confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            confirmDialog.setMessage(mContext.getString(R.string.autopost_validate_action_validation));
        }

        callAPI(1);
    }

    /**
     * Turns the adapter's selected positions into post ids and sends them in one request. For
     * example, selected positions 0 and 2 whose posts have ids 12 and 15 give the parameter
     * "12,15".
     */
    private void callAPI(final int state)
    {
        final List<Integer> selectedItems = mAdapter.getSelectedItems();

        final List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < selectedItems.size(); i++)
        {
            // Positions index into the adapter's dataset, the list the selection was made on.
            HashMap<String, String> hm = mAdapter.getDataset().get(selectedItems.get(i));
            ids.add(hm.get("id"));
        }

        IconosquareApplication iconosquareApplication = IconosquareApplication.from(mContext);

        API api = new API(mContext);
        // Retrofit is built with the Gson from ValidationDeserializer, and the response arrives as
        // a GenericObjectDeserializer whose state is read in onNext.
        SchedulerAPI scheduleAPI = api.getRetrofit(ValidationDeserializer.createGson()).create(SchedulerAPI.class);
        // The request carries the user token in its first two arguments, the current account's id,
        // the joined ids and the state, 1 to validate or 0 to invalidate.
        scheduleAPI.validatePost(iconosquareApplication.getUser_2().getToken(), iconosquareApplication.getUser_2().getToken(), iconosquareApplication.getCompte().getIdIco(), TextUtils.join(",", ids), state)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.Observer<GenericObjectDeserializer>()
        {
            @Override
            public void onSubscribe(Disposable d) { validateDisposable = d; }

            @Override
            public void onNext(GenericObjectDeserializer object)
            {
                // Any response closes the dialog, clears the selection and removes the action bar,
                // whether or not the server reports success.
                confirmDialog.dismiss();
                confirmDialog = null;

                mAdapter.clearSelections(true);

                if (getActivity() != null)  ((MainActivity) getActivity()).removeActionBar();
                mTopBar = null;

                // Marked as refreshing before the reload, so a swipe is ignored until the
                // observers receive the new list or an error.
                refreshingData = true;
                mSwipeLayout.setRefreshing(true);
                viewModel.getDataset();

                // A false state gives an error toast, otherwise state picks the validate or
                // invalidate confirmation; more than one id selects the plural string. For
                // example, three posts validated with state true show the plural validate
                // confirmation.
                String toastText = (!object.isState() ? (ids.size() > 1 ? mContext.getString(R.string.autopost_validate_error_plural) : mContext.getString(R.string.autopost_validate_error)) :
                                   (state == 1 ? (ids.size() > 1 ? mContext.getString(R.string.autopost_validate_validate_confirm_plural) : mContext.getString(R.string.autopost_validate_validate_confirm)) :
                                   (ids.size() > 1 ? mContext.getString(R.string.autopost_validate_invalidate_confirm_plural) : mContext.getString(R.string.autopost_validate_invalidate_confirm))));
                Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable t)
            {
                // On failure the dialog stays open with an unknown error message and is closed
                // 2500 ms later.
                confirmDialog.setMessage(mContext.getString(R.string.unknown_error));

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Closed only if the fragment is still attached when the delay ends.
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }
                            });
                        }
                    }
                }, 2500);
            }

            @Override
            public void onComplete() { }
        });
    }
}
