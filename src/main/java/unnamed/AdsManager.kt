package unnamed

import android.app.Activity
import com.bramerel.crop.myphoto.editor.image.effects.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/** The splash's interstitial. With no ad loaded, showInterstitialAd hands on to its callback at once. */
object AdsManager {
    private var interstitialAd: InterstitialAd? = null

    /** Requests an interstitial, unless one is loaded already and [reload] is false. */
    fun loadInterstitialAd(activity: Activity, reload: Boolean) {
        // An ad that is already loaded is kept. Passing reload = true always replaces it with a
        // fresh request.
        if (!reload && interstitialAd?.isLoaded == true) return
        // The ad is built on the application context, not the activity.
        val ad = InterstitialAd(activity.applicationContext)
        ad.setAdUnitId(activity.getString(R.string.interstitial_add))
        ad.loadAd(AdRequest.Builder().addTestDevice(activity.getTestDeviceId()).build())
        // The ad is stored before it has loaded. Until it loads, isLoaded is false and
        // showInterstitialAd hands straight to onDone(false).
        interstitialAd = ad
    }

    /** Shows the loaded ad, then calls [onDone] (true: an ad was shown); [reloadAfter] requests the next one. */
    fun showInterstitialAd(activity: Activity, reloadAfter: Boolean, onDone: (Boolean?) -> Unit) {
        val ad = interstitialAd
        if (ad == null || !ad.isLoaded) {
            // With nothing to show, the caller's flow continues at once. onDone receives only true
            // or false, never null.
            onDone(false)
            return
        }
        // The listener is set on each show, so onDone belongs to this call.
        ad.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                // The flag is cleared before onDone runs, so the callback sees no ad showing.
                AdsConfig.adShowing = false
                if (reloadAfter) loadInterstitialAd(activity, true)
                onDone(true)
            }
        })
        // The flag is set before show() so it is already true while the ad is up.
        AdsConfig.adShowing = true
        ad.show()
    }
}
