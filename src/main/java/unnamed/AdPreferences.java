package unnamed;

import android.content.Context;

/** The menu's "are ads on?" question, answered by AdsConfig. */
public class AdPreferences {
    private final Context context;

    public AdPreferences(Context context) {
        this.context = context;
    }

    public boolean shouldShowAds() {
        // This gives the same answer as AdsConfig.isAdsEnabled.
        return AdsConfig.isAdsEnabled(context);
    }
}
