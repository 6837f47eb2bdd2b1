/*
 * Shows a screen explaining why an account is blocked. The integer code in the fragment arguments
 * picks one of two title and HTML message string pairs, and the message is made link-clickable.
 * onCreate reads the code before onCreateView uses it.
 */
package com.fentalor.iconosquare.app.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class BlockedFragment extends Fragment {

    /**
     * Stays 0 when no arguments are given. A value matching neither blocked code leaves the
     * layout's own title and message text in place.
     */
    private int mCode = 0;

    private TextViewCustom mTitle;
    private TextViewCustom mMessage;

    public BlockedFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size check skips an empty bundle, so mCode keeps its default of 0.
        if(getArguments() != null && getArguments().size()>0) {
            this.mCode = getArguments().getInt("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blocked, container, false);
        ((MainActivity)getActivity()).setTopBarTitle("");
        mTitle = (TextViewCustom)view.findViewById(R.id.title);
        mMessage = (TextViewCustom)view.findViewById(R.id.message);

        switch (this.mCode) {
            case Compte.BLOCKED_CODE_NOT_BUSINESS:
                mTitle.setText(getString(R.string.blocked_by_none_business_title));
                // Html.fromHtml turns the markup in the string resource into styled spans,
                // including any links.
                mMessage.setText(Html.fromHtml(getString(R.string.blocked_by_none_business_message)));
                break;
            case Compte.BLOCKED_CODE_NOT_VERIFIED:
                mTitle.setText(getString(R.string.blocked_by_not_verified_title));
                mMessage.setText(Html.fromHtml(getString(R.string.blocked_by_not_verified_message)));
                break;
            default:
                break;
        }

        // Without LinkMovementMethod, links from Html.fromHtml would display but not respond to
        // taps.
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());

        return  view;
    }

}
