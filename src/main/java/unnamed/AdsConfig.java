package unnamed;

import android.content.Context;

/**
 * Whether ads are shown, and the interstitial's state. Ads are on until billing finds the purchase
 * that removes them (setAdsRemoved); the splash copies that into needToShowAds for the session.
 */
public class AdsConfig {
    private static final String KEY_ADS_REMOVED = "ads_removed";
    /**
     * This starts as true, so ads show until the splash decides otherwise for the session.
     */
    private static boolean needToShowAds = true;
    public static boolean adRequested;
    public static boolean adShowing;

    public static void setNeedToShowAds(boolean needToShowAds) {
        AdsConfig.needToShowAds = needToShowAds;
    }

    public static boolean isAdsEnabled(Context context) {
        // Ads show only if the session flag allows them and no purchase has removed them.
        return needToShowAds && !isAdsRemoved(context);
    }

    public static boolean isAdsRemoved(Context context) {
        return PrefUtils.getBoolean(context, KEY_ADS_REMOVED);
    }

    public static void setAdsRemoved(Context context, boolean removed) {
        // This is stored in preferences, so it survives restarts, unlike needToShowAds.
        PrefUtils.putBoolean(context, KEY_ADS_REMOVED, removed);
    }
}
