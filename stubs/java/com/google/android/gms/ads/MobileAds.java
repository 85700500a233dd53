/*
 * Plain stand-in for Google Mobile Ads, which is not served for this pre-AndroidX app: it shows no
 * ad. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
