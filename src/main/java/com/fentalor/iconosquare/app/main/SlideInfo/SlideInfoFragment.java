/*
 * Builds one slideshow page from its argument bundle. Each optional "img", "title", "txt" and
 * "btn" string entry fills its matching view, and an absent entry leaves that view as the layout
 * defines it. When a button label is given, the button is shown and tapping it closes the hosting
 * activity.
 */
package com.fentalor.iconosquare.app.main.SlideInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.SquareImageView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class SlideInfoFragment extends Fragment {

    /**
     * Set directly by newInstance rather than stored in the argument bundle.
     */
    private int mposition;

    public static SlideInfoFragment newInstance(int position) {
        SlideInfoFragment myFragment = new SlideInfoFragment();

        myFragment.mposition = position;

        return  myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide_info, container, false);

        AppCompatButton btn = (AppCompatButton) view.findViewById(R.id.button);

        // The arguments bundle must be set before this runs, because every key is read from it
        // without a null check.
        if(getArguments().get("img") != null) {
            SquareImageView img = (SquareImageView) view.findViewById(R.id.squareImageView);
            // The "img" value is a drawable resource name, resolved to its id at runtime. An
            // unknown name yields id 0.
            int id = getResources().getIdentifier((String) getArguments().get("img"), "drawable", getContext().getPackageName());
            img.setImageResource(id);
        }
        if(getArguments().get("title") != null) {
            TextViewCustom title = (TextViewCustom) view.findViewById(R.id.title);
            title.setText((String) getArguments().get("title") );
        }
        if(getArguments().get("txt") != null) {
            TextViewCustom txt = (TextViewCustom) view.findViewById(R.id.text);
            txt.setText((String) getArguments().get("txt"));
        }
        if(getArguments().get("btn") != null) {
            AppCompatButton mbtn = (AppCompatButton) view.findViewById(R.id.button);
            mbtn.setText((String) getArguments().get("btn") );
            // Made visible only here, so the close button is turned on only for pages that carry a
            // "btn" label.
            mbtn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        return  view;
    }

}
