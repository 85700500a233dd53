/*
 * Plain stand-in for Google Mobile Ads, which is not served for this pre-AndroidX app. The reader
 * reserves room under its pages from the banner height: a banner is 50dp high here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightInDp;

    private AdSize(int heightInDp) {
        this.heightInDp = heightInDp;
    }

    public int getHeightInPixels(Context context) {
        return (int) (heightInDp * context.getResources().getDisplayMetrics().density);
    }
}
