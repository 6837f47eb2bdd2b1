/*
 * Base fragment that checks session state on resume. If the activity, application, user or account
 * is missing, it routes to RefreshDataActivity. Otherwise, a blocked code of not-business or
 * not-verified makes the host MainActivity show the matching blocked screen. If the host is not a
 * MainActivity, the failed cast instead launches a new MainActivity. Back presses report true by
 * default.
 */
package com.fentalor.iconosquare.library.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.account.RefreshDataActivity;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.models.base.Compte;

import java.util.HashMap;

public class GenericFragment extends Fragment implements GenericFragmentInterface {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();

        IconosquareApplication app = IconosquareApplication.from(getContext());
        if (getActivity() == null || app == null || app.getUser_2() == null || app.getCompte() == null) {
            Router router = new Router(getContext());
                router.changeActivity(RefreshDataActivity.class, true, true, new HashMap<>(), false);
        } else {
            try {
                // The cast to MainActivity happens only when a blocked code matches, so a host of
                // another type is redirected only in those two cases.
                if (app.getCompte().getBlockedCode() == Compte.BLOCKED_CODE_NOT_BUSINESS)
                    ((MainActivity) getActivity()).showBlockedFragment(Compte.BLOCKED_CODE_NOT_BUSINESS);
                else if (app.getCompte().getBlockedCode() == Compte.BLOCKED_CODE_NOT_VERIFIED)
                    ((MainActivity) getActivity()).showBlockedFragment(Compte.BLOCKED_CODE_NOT_VERIFIED);
            }catch (ClassCastException e){
                //if activity not instance of MainActivity create a new MainActivity
                Router router = new Router(getContext());
                router.changeActivity(MainActivity.class, true, true, new HashMap<>(), true);
            }

        }
    }

    /**
     * Always reports true; subclasses override this to give their own answer.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
