package unnamed

import android.app.Activity
import com.bramerel.crop.myphoto.editor.image.effects.MainApplication
import com.google.android.gms.ads.AdListener

/**
 * The menu's interstitial step over the application's interstitial. With no ad loaded the flow goes
 * on at once; with one, it goes on when the ad is closed.
 */
object InterstitialAdHelper {
    fun loadInterstitial(activity: Activity, reload: Boolean, onDone: () -> Unit) {
        val app = MainApplication.getInstance()
        // A new load starts only on request or when no ad exists. onDone runs without waiting for
        // the load.
        if (reload || app.interstitialAd == null) app.loadInterstitialAd()
        onDone()
    }

    fun showInterstitial(activity: Activity, reload: Boolean, onDone: () -> Unit) {
        val ad = MainApplication.getInstance().interstitialAd
        // If no ad is ready, the flow goes on at once.
        if (ad == null || !ad.isLoaded) {
            onDone()
            return
        }
        ad.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                // The listener is cleared and a new ad requested on close, so the next show has
                // one.
                ad.setAdListener(null)
                MainApplication.getInstance().loadInterstitialAd()
                onDone()
            }
        })
        ad.show()
    }
}
