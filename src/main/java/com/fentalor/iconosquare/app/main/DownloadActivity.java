/*
 * Activity built on GenericActivity that fulfils DownloadActivityInterface with an afterDownload
 * callback that does nothing.
 */
package com.fentalor.iconosquare.app.main;

import com.fentalor.iconosquare.library.activity.DownloadActivityInterface;
import com.fentalor.iconosquare.library.activity.GenericActivity;

public class DownloadActivity extends GenericActivity implements DownloadActivityInterface {

    @Override
    public void afterDownload() {
    }

}
