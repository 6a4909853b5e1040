/*
 * One eagerly created instance builds a fresh InterstitialAd on every call, sets its unit id from
 * a string resource, relays three listener events to the AdCallback and starts loading. The ad is
 * returned before it has loaded, so callers keep it and show it after onAdLoaded. The error code
 * of a failed load is not passed on.
 */
package unnamed;

import android.app.Activity;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Requests an interstitial for the video screens and passes on what becomes of it. */
public class InterstitialAdLoader {
    public interface AdCallback {
        void onAdLoaded();

        void onAdClosed();

        void onAdFailedToLoad();
    }

    private static final InterstitialAdLoader instance = new InterstitialAdLoader();

    public static InterstitialAdLoader getInstance() {
        return instance;
    }

    public InterstitialAd loadInterstitialAd(Activity activity, AdCallback callback) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(activity.getString(R.string.interstitial_add));
        // The listener is set before loadAd so the load's outcome reaches the callback.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onAdFailedToLoad();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }
}
