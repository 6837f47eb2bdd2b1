/*
 * Static first slide of the info slideshow: it only inflates its fixed layout, with no arguments,
 * state or click handling.
 */
package com.fentalor.iconosquare.app.main.SlideInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;

public class SlideInfoFirstFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slide_info_first, container, false);
    }
}
