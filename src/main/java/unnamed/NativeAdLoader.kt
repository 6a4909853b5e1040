package unnamed

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

/**
 * Fills a native ad slot. The ads stand-in has no native ads, so the slot is collapsed and the
 * failure callback runs at once.
 */
class NativeAdLoader(private val activity: Activity) {
    fun loadNativeAd(
        size: NativeAdSize,
        adParentView: FrameLayout,
        adView: View?,
        showLoader: Boolean,
        isFullScreen: Boolean,
        onAdLoaded: () -> Unit,
        onAdFailed: () -> Unit
    ) {
        // The slot is hidden before onAdFailed runs, so the callback sees it gone.
        adParentView.visibility = View.GONE
        onAdFailed()
    }
}
