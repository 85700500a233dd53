/*
 * Plain stand-in for Google Mobile Ads, which is not served for this pre-AndroidX app: a request
 * that asks for nothing. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
