/*
 * Plain stand-in for the maker's reader library, written from its callers in this app
 * (LaunchActivity). It is named only by LaunchActivity.setUnicodeToList, which nothing calls, so
 * this is the plainest body that compiles.
 */
package com.whiture.apps.reader.utils;

public class UnicodeUtil {

    /**
     * Returns the text unchanged.
     */
    public static String unicode2tsc(String text) {
        return text;
    }
}
