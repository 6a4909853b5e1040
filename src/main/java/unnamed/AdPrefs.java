package unnamed;

/**
 * The ads helper's state: whether a full-screen ad is showing (the one AdsConfig.adShowing flag)
 * and the callback of whoever opened it, told when it closes.
 */
public class AdPrefs {
    public interface AdCallback {
        void onAdClosed();
    }

    /**
     * This starts as a no-op, so getAdCallback() returns null only after set(null).
     */
    private static AdCallback adCallback = () -> { };

    public static void setAdShowing(boolean showing) {
        // This writes the same flag that AdsManager sets around its interstitial.
        AdsConfig.adShowing = showing;
    }

    public static AdCallback getAdCallback() {
        return adCallback;
    }

    public static void setAdCallback(AdCallback callback) {
        adCallback = callback;
    }
}
