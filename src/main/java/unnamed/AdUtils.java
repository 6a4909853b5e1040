/*
 * Holds two static flags, false until set, and an ads check delegated to AdsConfig.isAdsEnabled.
 */
package unnamed;

import android.content.Context;

/** VideoActivity's ad switches. */
public class AdUtils {
    public static boolean isInterstitialShowing;
    public static boolean isAppOpenAdAllowed;

    public static boolean isAdEnabled(Context context) {
        return AdsConfig.isAdsEnabled(context);
    }
}
