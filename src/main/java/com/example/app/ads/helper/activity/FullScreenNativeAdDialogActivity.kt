/*
 * Shows a preloaded native ad full screen in a translucent, edge-to-edge activity, with a spinning
 * loading icon and a close button. onCreate inflates the binding and passes its root to the
 * overridden setContentView, which then runs initViews, so all view setup happens right after the
 * layout is attached. loadNativeAd closes at once when there is no preloaded ad, when the activity
 * is finishing or when the network check fails. Otherwise it hands the placeholder to
 * NativeAdManager. Every close path ends in closeDialog, which clears the preloaded ad, resets the
 * showing flag, notifies the stored callback and finishes with a fade.
 */
package com.example.app.ads.helper.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.example.app.R
import unnamed.AdPrefs
import unnamed.AdType
import unnamed.NativeAdDialogBinding
import unnamed.NativeAdManager

class FullScreenNativeAdDialogActivity : AppCompatActivity() {

    lateinit var mBinding: NativeAdDialogBinding

    companion object {
        /**
         * Launches with a plain intent that carries no extras.
         */
        fun start(fContext: FragmentActivity) {
            fContext.startActivity(
                Intent(fContext, FullScreenNativeAdDialogActivity::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means no saved state is restored, so a
        // recreated screen starts fresh.
        super.onCreate(null)

        // Set fullscreen and translucent system bar flags
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )

            // Let the content extend into the display cutout area
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // mBinding must be assigned before setContentView, because the override calls initViews,
        // which reads mBinding; swapping these lines would throw
        // UninitializedPropertyAccessException.
        mBinding = NativeAdDialogBinding.inflate(layoutInflater)

        setContentView(mBinding.root)
    }

    /**
     * Only this View overload runs initViews; the layout-id overloads do not.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)
        initViews()
    }

    fun initViews() {
        startLoadingAnimation()

        setupCloseButton()

        loadNativeAd()

        setupEmptyPlaceholder()
    }

    fun startLoadingAnimation() {
        val value = TypedValue()
        // With resolveRefs set to true, references are followed, so value.data holds the final
        // color that tints the spinner.
        activityContext.theme.resolveAttribute(
            R.attr.native_ads_main_color,
            value,
            true
        )

        // A pivot of 0.5 relative to itself turns the icon around its center, one full turn per
        // 1000 ms, with no easing between loops.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            repeatCount = Animation.INFINITE
            duration = 1000
            interpolator = LinearInterpolator()
        }

        mBinding.ivLoading.apply {
            setColorFilter(value.data)
            startAnimation(rotateAnimation)
        }
    }

    fun setupEmptyPlaceholder() {
    }

    fun setupCloseButton() {
        mBinding.ivCloseAd.setOnClickListener {
            closeDialog()

        }
    }

    fun loadNativeAd() {
        // Each failing condition goes through performClick, so the same closeDialog cleanup runs
        // as for a user tap; the return keeps showNativeAd from being called.
        if (NativeAdManager.getPreloadedNativeAd() == null || activityContext.isFinishing || !hasNetworkConnection()) {
            mBinding.ivCloseAd.performClick()
            return
        }
        NativeAdManager(activityContext).showNativeAd(
            AdType.FullScreen,
            adParentView = mBinding.flNativeAdPlaceHolder,
            isFullScreen = true,
            onVisibilityChanged = { adIsVisible ->

                when (adIsVisible) {
                    // While the ad is visible the close button stays, as back is disabled. The
                    // placeholder stays visible in both branches.
                    true -> {
                        // Visibility is written only when it differs, so repeated callbacks leave
                        // views that are already visible untouched.
                        with(mBinding) {
                            if (ivCloseAd.visibility != View.VISIBLE) ivCloseAd.visibility = View.VISIBLE
                            if (flNativeAdPlaceHolder.visibility != View.VISIBLE) {
                                flNativeAdPlaceHolder.visibility = View.VISIBLE
                            }
                        }
                    }

                    else -> {
                        with(mBinding) {
                            if (ivCloseAd.visibility != View.VISIBLE) ivCloseAd.visibility = View.VISIBLE
                            if (flNativeAdPlaceHolder.visibility != View.VISIBLE) {
                                flNativeAdPlaceHolder.visibility = View.VISIBLE
                            }
                        }
                    }
                }

            },
            onAllAdsFailToLoad = { mBinding.ivCloseAd.performClick() }
        )
    }

    fun closeDialog() {
        // Once cleared, the next launch finds no preloaded ad and closes immediately unless
        // another ad has been preloaded.
        NativeAdManager.clearPreloadedNativeAd()
        AdPrefs.setAdShowing(false)
        AdPrefs.getAdCallback().onAdClosed()
        finishAfterTransition()

    }

    private fun hasNetworkConnection(): Boolean {
        val connectivityManager = activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For API 23+
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // Only a validated network counts; with no active network the capabilities are null
            // and the result is false.
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        } else {
            // For API 22 and below
            try {
                @Suppress("DEPRECATION")
                val networkInfo = connectivityManager.activeNetworkInfo
                // Older APIs need the network to be both connected and available; any exception
                // counts as offline.
                networkInfo != null && networkInfo.isConnected && networkInfo.isAvailable
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Not calling super leaves the close button as the only way out.
     */
    override fun onBackPressed() {
        // Do nothing - back button is disabled during the ad
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so that the fade animations replace the default exit transition.
        activityContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Returns this activity itself.
     */
    val activityContext: FragmentActivity
        get() = this
}
