/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (not served here): there is nothing to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ads SDK.
 */
public abstract class MobileAds {

    /**
     * Unlike the SDK's initialize, this starts nothing.
     */
    public static void initialize(Context context) {
        // Nothing to start: ads are plain placeholders (see AdView).
    }
}
