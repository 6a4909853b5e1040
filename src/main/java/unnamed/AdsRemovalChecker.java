package unnamed;

import android.app.Activity;

/** Whether the "remove ads" purchase has been made (AdsConfig's persistent flag). */
public class AdsRemovalChecker {
    private final Activity activity;

    public AdsRemovalChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isRemovedAds() {
        // This checks only the stored purchase flag, not the session flag.
        return AdsConfig.isAdsRemoved(activity);
    }
}
