package unnamed;

import android.content.Context;

/** Whether this install should show ads: yes until a purchase has removed them (AdsConfig). */
public class AdsPreference {
    private final Context context;

    public AdsPreference(Context context) {
        this.context = context;
    }

    public boolean isNeedToShowAds() {
        // This ignores AdsConfig's session flag and checks only the stored purchase.
        return !AdsConfig.isAdsRemoved(context);
    }
}
