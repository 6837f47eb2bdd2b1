/*
 * Defines integer security option constants and a helper that lists the selectable ones.
 */
package com.fentalor.iconosquare.library.models.generic;

public class SettingsOption {
    public static final int SECURITY_OPTION_NEVER = 0;
    /**
     * DEFAULT has the same value 10 as SECURITY_OPTION_10_POSTS, so the two cannot be told apart
     * at runtime.
     */
    public static final int SECURITY_OPTION_DEFAULT = 10;
    public static final int SECURITY_OPTION_20_POSTS = 20;
    public static final int SECURITY_OPTION_15_POSTS = 15;
    public static final int SECURITY_OPTION_10_POSTS = 10;
    public static final int SECURITY_OPTION_50_POSTS = 50;
    public static final int SECURITY_OPTION_5_POSTS = 5;

    /**
     * Returns a new array each call, in descending order 50, 20, 15, 10, 5, 0; the value 10
     * appears once, through DEFAULT.
     */
    public static int[] getAllSecurityOptions(){
        return new int[]{SettingsOption.SECURITY_OPTION_50_POSTS,
                SettingsOption.SECURITY_OPTION_20_POSTS,
                SettingsOption.SECURITY_OPTION_15_POSTS,
                SettingsOption.SECURITY_OPTION_DEFAULT,
                SettingsOption.SECURITY_OPTION_5_POSTS,
                SettingsOption.SECURITY_OPTION_NEVER};
    }
}
