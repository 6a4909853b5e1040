/*
 * Shows a fullscreen splash screen, then opens Splash_MenuActivity, passing first through an
 * interstitial ad when ads are enabled and the network is up. onCreate posts one delayed Runnable
 * that starts navigation. onPause, onStop and onDestroy cancel it and set isPaused, so a later
 * onResume navigates at once. initData asks a server whether an update is required, by AsyncTask
 * or by coroutine. The answer either opens a blocking update dialog or starts the billing client.
 * isNavigating stops onResume from navigating again while an ad or the update dialog owns the next
 * step.
 */
package com.bramerel.crop.myphoto.editor.image.effects

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.bramerel.crop.myphoto.editor.image.effects.activity.Splash_MenuActivity
import com.bramerel.crop.myphoto.editor.image.effects.retrofit.model.ForceUpdateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdsConfig
import unnamed.AdsManager
import unnamed.AdsPreference
import unnamed.ApiClient
import unnamed.ApiSettings
import unnamed.ApiUrls
import unnamed.AppPreference
import unnamed.BaseActivity
import unnamed.BillingHelper
import unnamed.ForceUpdatePrefs
import unnamed.ForceUpdateTask
import unnamed.NetworkUtils
import unnamed.PlayStoreUtils
import unnamed.ResponseListener
import unnamed.AnalyticsLogger
import unnamed.UpdateDialog
import unnamed.UpdateDialogListener
import unnamed.getTestDeviceId
import kotlin.system.exitProcess

/**
 * Acts as its own billing listener: most callbacks only log, and only onBillingSetupFinished does
 * further work.
 */
class CropPhotoSplashActivity : BaseActivity(), BillingHelper.BillingListener {
    override val activity: Activity
        get() = this
    private val tag = CropPhotoSplashActivity::class.java.simpleName
    /**
     * Created while the activity is constructed, so it posts to the main thread; this one handler
     * both posts and removes pendingRunnable.
     */
    private val handler: Handler? = Handler()
    /**
     * Stays false until the first pause or stop, so the first onResume after onCreate does not
     * navigate and leaves that to the timed Runnable.
     */
    private var isPaused = false
    /**
     * Set while an interstitial is showing or the update dialog is open; only launchMenuActivity
     * clears it.
     */
    private var isNavigating = false
    /**
     * Assigned in onCreate; the non-null assertions in the lifecycle methods rely on onCreate
     * having run first.
     */
    private var pendingRunnable: Runnable? = null

    override fun onBillingStarted() {

    }

    override fun onBillingConnected() {

    }

    override fun onBillingUnavailable() {
        Log.i(tag, "onBillingUnavailable: ")
    }


    override fun onPurchasedSuccess(purchase: Purchase) {
        Log.i(tag, "onPurchasedSuccess: ")
    }

    override fun onProductAlreadyOwned() {
        Log.i(tag, "onProductAlreadyOwn: ")
    }

    override fun onBillingDisconnected() {

    }

    override fun onBillingKeyNotFound(productId: String) {
        Log.i(tag, "onBillingKeyNotFound: ")
    }

    /**
     * Purchases are queried whatever response code billingResult carries.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.i(tag, "onBillingSetupFinished: ")

        GlobalScope.launch(Dispatchers.Main) {
            BillingHelper.getInstance()!!.queryPurchases(
            )
            Log.i(tag, "IN_APP_BILLING | Done")
        }

    }


    override fun onCreate(bundle: Bundle?) {
        // A window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(bundle)
        setContentView(R.layout.activity_splash_screen)
        // One Runnable instance is kept so that removeCallbacks can match and cancel exactly what
        // was posted.
        pendingRunnable = Runnable {
            navigateToNextScreen("Runnable")
        }
        Log.i(tag,"onCreate: ")
        Log.i(tag,"onCreate: test id: "+ getTestDeviceId())
        AnalyticsLogger.logFirebase(this, tag)
        handleDeepLinkIntent()

        // Preloads the interstitial so it may be ready when navigateToNextScreen tries to show it.
        if (AdsPreference(this).isNeedToShowAds()){
            AdsManager.loadInterstitialAd(this,false)
        }
        // Online the splash waits 5000 ms before navigating, offline only 1000 ms.
        handler!!.postDelayed(pendingRunnable!!, if (NetworkUtils.isNetworkAvailable(this)) 5000 else 1000)

    }

    override fun onDestroy() {
        super.onDestroy()
        isPaused = true
        Log.e(tag, "onDestroy: ")
        if (handler != null) {
            handler?.removeCallbacks(pendingRunnable!!)
        }
    }

    override fun onPause() {
        super.onPause()
        Log.e(tag, "onPause: ")
        if (handler != null) {
            handler?.removeCallbacks(pendingRunnable!!)
        }
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        // The delayed runnable is cancelled in onPause and onStop, so a return to this screen
        // would otherwise never navigate. This moves on at once, but not while an interstitial is
        // already on screen, because its close callback navigates, nor under a required update.
        if (isPaused && !isNavigating) {
            Log.e(tag, "onResume:is_pause $isPaused")
            isPaused = false
            navigateToNextScreen("OnResume")
        }
    }

    override fun onStop() {
        super.onStop()
        Log.e(tag, "onStop: ")
        isPaused = true
        if (handler != null) {
            handler?.removeCallbacks(pendingRunnable!!)
        }
    }

    /**
     * Some callers run on the IO dispatcher or inside response callbacks, so billing setup is
     * moved onto the UI thread.
     */
    private fun setupBillingAsync() {
        runOnUiThread { setupBillingClient() }
    }

    /**
     * A failure is only logged: billing then stays unset, but navigation goes on as usual.
     */
    private fun setupBillingClient() {
        try {

            BillingHelper.getInstance()!!.initBillingClient(
                    getActivityContext(), this)
        } catch (e: Exception) {
            Log.e(tag, "initBillingClient: " + e.message)
        }
    }

    /**
     * finish removes the splash from the back stack, so pressing back in the menu does not return
     * here.
     */
    private fun launchMenuActivity() {
        isNavigating = false
        startActivity(Intent(this, Splash_MenuActivity::class.java))
        finish()
    }


    override fun initData() {
        Log.i(tag,"initData: ")
        // Clears the first-launch flag the first time initData runs; later runs leave it
        // unchanged.
        if (AppPreference(getActivityContext()).isFirstTime()) {
            AppPreference(getActivityContext()).setFirstTime(false)
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            // Both branches end in either handleForceUpdateModel or setupBillingAsync.
            if (ApiSettings.useAsyncTask()) {

                val apiUrl = ApiUrls.getBaseUrl(getActivityContext()) + "ApkVersion";
                val packageName = this.getPackageName();
                // A Double, so the value is sent to the task as the string "6.1".
                val versionCode = 6.1;
                ForceUpdateTask(object : ResponseListener {
                    override fun onSuccess(response: String) {// Handle success response
                        Log.i(tag, response)
                        ForceUpdatePrefs.saveResponse(this@CropPhotoSplashActivity, response)
                        // The response is saved first and then read back as a model; the assertion
                        // throws if the stored response yields no model.
                        handleForceUpdateModel(ForceUpdatePrefs.getForceUpdateModel(this@CropPhotoSplashActivity)!!);
                    }

                    override fun onFailure(message: String) { // Handle error
                        Log.e(tag, message)
                        setupBillingAsync()
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiUrl, packageName, versionCode.toString());

            } else {
                launch {
                    checkForceUpdateStatus()
                }
            }

        } else {
            Log.i(tag,"offline")
            setupBillingAsync()
        }


    }

    /**
     * Runs its body on the IO dispatcher, so handleForceUpdateModel is called off the main thread
     * here. Any non-successful response, empty body or thrown exception falls back to billing
     * setup.
     */
    private suspend fun checkForceUpdateStatus() {
        withContext(Dispatchers.IO) {
            val apiService = ApiClient().getApiService(getActivityContext())
            try {
                val response = apiService
                    .getForceUpdateStatus(packageName, 6.1).await()
                if (response.isSuccessful && (response.body() != null)) {
                    handleForceUpdateModel(response.body()!!)
                } else {
                    Log.e(tag, "isSuccessful: false")
                    setupBillingAsync()
                }
            } catch (e: Exception) {
                Log.e(tag, e.toString())
                setupBillingAsync()
            }
        }
    }

    private fun handleForceUpdateModel(model: ForceUpdateModel) {
        Log.e(tag, "message: " + model.message)
        // When an update is required, billing is never set up and the update dialog takes over the
        // flow.
        if ((model.is_need_to_update)) {
            Log.i(tag, "is_need_to_update: true")
            runOnUiThread { showUpdateRequiredDialog() }
        } else {
            Log.e(tag, "is_need_to_update: false")
            setupBillingAsync()
        }
    }

    private fun showUpdateRequiredDialog() {
        // A required update stops the timed move to the menu, and the move on a return to this
        // screen.
        handler?.removeCallbacks(pendingRunnable!!)
        isNavigating = true
        UpdateDialog.show(this, getString(R.string.mah_update_required), getString(R.string.mah_update_message), getString(R.string.mah_update_positive), getString(R.string.mah_update_negative), "fonts/Nexa Regular.otf", object : UpdateDialogListener {
            override fun onNegativeClick() {
                super.onNegativeClick()
                // Finishes every activity in the task, so the app closes instead of reaching the
                // menu.
                finishAffinity()
            }

            override fun onPositiveClick() {
                // Opens the store listing and closes the splash; the menu is never opened on this
                // path.
                PlayStoreUtils.openAppInStore(this@CropPhotoSplashActivity)
                finish()
            }
        })
    }

    /**
     * super already finishes the activity; exitProcess(0) then ends the whole process, dropping
     * any pending navigation or network work.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Log.i(tag,"onBackPressed")
        exitProcess(0)
    }


    private fun navigateToNextScreen(from: String) {
        // AdsConfig gets the current preference value before the ad decision below is made.
        AdsConfig.setNeedToShowAds(AdsPreference(this).isNeedToShowAds())

        Log.e(tag, "nextScreen:from $from")
        if (AdsPreference(this).isNeedToShowAds() && NetworkUtils.isNetworkAvailable(this)) {
            isNavigating = true
            // The lambda ignores isShow and opens the menu whenever it is called, whether or not
            // an ad was displayed.
            AdsManager.showInterstitialAd(this, false) { isShow: Boolean? -> launchMenuActivity() }
        } else {
            launchMenuActivity()
        }
    }



    /**
     * A non-empty "packageName" extra opens that app's store page. It tries the market: scheme
     * first and falls back to the web page when no app handles it. The splash's own timed
     * navigation still goes ahead.
     */
    private fun handleDeepLinkIntent() {
        val intentData = intent.extras
        if (intentData != null && intentData.containsKey("packageName")) {
            val packName = intentData.getString("packageName")
            if (packName != null && packName != "") {
                var loadUrl: Intent
                try {
                    loadUrl = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packName"))
                    startActivity(loadUrl)
                } catch (anf: ActivityNotFoundException) {
                    // No store app available, fall back to the web page
                    loadUrl = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packName"))
                    startActivity(loadUrl)
                }
            }
        }
    }
}
