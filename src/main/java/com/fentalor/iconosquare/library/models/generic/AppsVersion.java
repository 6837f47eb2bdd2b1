/*
 * Holds the current and minimum app versions for Android and iOS as plain strings, and compares
 * two dotted version strings part by part in isUpToDate.
 */
package com.fentalor.iconosquare.library.models.generic;

public class AppsVersion {
    private String currentAndroidVersion;
    private String currentIosVersion;
    private String minAndroidVersion;
    private String minIosVersion;

    public String getCurrentAndroidVersion() {
        return currentAndroidVersion;
    }

    public void setCurrentAndroidVersion(String currentAndroidVersion) {
        this.currentAndroidVersion = currentAndroidVersion;
    }

    public String getCurrentIosVersion() {
        return currentIosVersion;
    }

    public void setCurrentIosVersion(String currentIosVersion) {
        this.currentIosVersion = currentIosVersion;
    }

    public String getMinAndroidVersion() {
        return minAndroidVersion;
    }

    public void setMinAndroidVersion(String minAndroidVersion) {
        this.minAndroidVersion = minAndroidVersion;
    }

    public String getMinIosVersion() {
        return minIosVersion;
    }

    public void setMinIosVersion(String minIosVersion) {
        this.minIosVersion = minIosVersion;
    }

    /**
     * Returns false only when standard is ahead of app at the first part where they differ,
     * checking major, then minor, then the third part; equal or newer app versions give true. For
     * example app 2.3.1 against standard 2.4.0 has equal majors and minor 4 > 3, so it returns
     * false; app 3.0.0 against 2.9.9 returns true without reading the minors.
     */
    public static boolean isUpToDate(String app, String standard){
        String [] appVersion = app.split("\\.");
        String [] standardVersion = standard.split("\\.");
        int appMajor;
        int stdMajor;
        appMajor = Integer.parseInt(appVersion[0]);
        stdMajor = Integer.parseInt(standardVersion[0]);

        if(stdMajor >= appMajor){
            if(stdMajor > appMajor){
                return false;
            }
            int appMinor = Integer.parseInt(appVersion[1]);
            int stdMinor = Integer.parseInt(standardVersion[1]);

            if(stdMinor >= appMinor){
                if(stdMinor > appMinor){
                    return false;
                }

                // Third parts are read only when majors and minors both match, so in that case
                // each string needs at least three numeric parts or the array access throws; parts
                // past the third are ignored.
                int appSub = Integer.parseInt(appVersion[2]);
                int stdSub = Integer.parseInt(standardVersion[2]);

                if(stdSub > appSub){
                    return false;
                }
            }
        }

        return true;
    }
}
