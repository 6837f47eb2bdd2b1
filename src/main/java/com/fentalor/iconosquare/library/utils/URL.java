package com.fentalor.iconosquare.library.utils;

public class URL {

    /**
     * Media URLs from the server may be scheme-relative ("//host/path"); they get "https:".
     * Any other value, full http(s) URLs included, is returned unchanged.
     */
    public static String getFinalURL(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
