package unnamed

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity

/**
 * Native ads over the ads stand-in, which never loads one: there is no preloaded ad, so
 * showNativeAd hands on at once to onAllAdsFailToLoad.
 */
class NativeAdManager(activity: FragmentActivity) {

    companion object {
        private var preloadedNativeAd: View? = null

        /**
         * This returns the View typed as Any?, so callers cast it.
         */
        fun getPreloadedNativeAd(): Any? = preloadedNativeAd

        fun clearPreloadedNativeAd() {
            preloadedNativeAd = null
        }
    }

    fun showNativeAd(
        adType: AdType,
        adParentView: FrameLayout,
        isFullScreen: Boolean,
        onVisibilityChanged: (Boolean) -> Unit,
        onAllAdsFailToLoad: () -> Unit
    ) {
        // With no ad, this returns straight after onAllAdsFailToLoad.
        val ad = preloadedNativeAd ?: return onAllAdsFailToLoad()
        adParentView.removeAllViews()
        // A View can have only one parent; adding one still attached elsewhere throws.
        adParentView.addView(ad)
        onVisibilityChanged(true)
    }
}
