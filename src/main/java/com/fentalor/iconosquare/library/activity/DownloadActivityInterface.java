/*
 * Callback contract with one hook run after a download, allowed to throw UnknownServiceException.
 */
package com.fentalor.iconosquare.library.activity;

import java.net.UnknownServiceException;

public interface DownloadActivityInterface {
    public void afterDownload() throws UnknownServiceException;
}
