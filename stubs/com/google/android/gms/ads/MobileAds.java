// Stand-in for Google Mobile Ads (not served on Maven Central): the SDK is never reached, no ad is
// ever loaded. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * This does nothing here, while the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
