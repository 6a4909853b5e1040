/*
 * Holds two static flags, false until set, and a check that defers to AdsConfig.isAdsEnabled.
 */
package unnamed;

import android.content.Context;

/** VideoCropActivity's ad switches. */
public class AdHelper {
    public static boolean showAdAfterSave;
    public static boolean shouldShowInterstitial;

    public static boolean isAdEnabled(Context context) {
        return AdsConfig.isAdsEnabled(context);
    }
}
