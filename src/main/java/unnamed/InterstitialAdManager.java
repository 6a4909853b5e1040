package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/** VideoActivity's name for InterstitialAdLoader. */
public class InterstitialAdManager {
    public interface InterstitialCallback {
        void onAdLoaded();

        void onAdClosed();

        void onAdFailed();
    }

    private static final InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public InterstitialAd loadInterstitialAd(Activity activity, InterstitialCallback callback) {
        return InterstitialAdLoader.getInstance().loadInterstitialAd(activity, new InterstitialAdLoader.AdCallback() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad() {
                callback.onAdFailed();
            }
        });
    }
}
