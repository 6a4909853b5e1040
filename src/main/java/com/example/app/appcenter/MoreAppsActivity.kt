/*
 * Shows a themed screen listing apps from a remote app center, styled by colors, icons and a
 * package name passed as intent extras. initView reads those extras and tints the views.
 * initViewAction shows the progress bar, then either fetches the data, reuses a cached model when
 * offline, or shows the offline panel. A successful result is cached and turned into pager pages,
 * one per category plus an optional home page. A failed fetch shows a retry panel, and both retry
 * buttons run initViewAction again.
 */
package com.example.app.appcenter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.example.app.appcenter.model.MoreAppMainModel
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MoreAppsActivity : BaseActivity<MoreAppsBinding>() {

    private var tabAdapter: TabAdapter? = null

    override fun onInitWindow() {
        super.onInitWindow()
        changeStatusBarColor()
    }

    private fun changeStatusBarColor() {
        // Setting statusBarColor needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            // The status bar color only takes effect when the window draws the system bar
            // backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // A missing or malformed "theme_color" extra makes parseColor throw, so the status bar
            // falls back to colorPrimary.
            val color = try {
                Color.parseColor(intent.getStringExtra("theme_color"))
            } catch (t: Exception) {
                Log.e(tag(), "changeStatusBarColor: ThemeColor: ${t.toString()}")
                ContextCompat.getColor(mActivity, R.color.colorPrimary)
            }

            window.statusBarColor = color
        }
    }


    override fun asPresenter(): AppCompatActivity = this
    override fun inflateBinding(): MoreAppsBinding = MoreAppsBinding.inflate(layoutInflater)

    override fun onClick(v: View) {
        // The back button is handled here only, without the base click handling
        if (v != mBinding.maIvBack) {
            // Every other registered view passes through the base click handling before the cases
            // below run.
            super.onClick(v)
        }
        when (v) {
            mBinding.layoutNoInternet.tvNoInternetRetry, mBinding.layoutWentWrong.tvWentWrongRetry -> {
                // Connectivity is checked again first, so a retry while offline only shows a toast
                // and leaves the current panel in place.
                if (checkInternetConnection()) {
                    initViewAction()
                } else {
                    Toaster.show(mActivity, getStringRes(R.string.mah_label_check_internet))
                }
            }
            mBinding.maIvBack -> {
                finish()
            }
            mBinding.maIvShare -> {
                shareApp()
            }
        }
    }

    private fun checkInternetConnection(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and up, the capabilities of the active network are used; with no active
        // network or no capabilities the result is false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.getNetworkCapabilities(manager.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        } else {
            // Older APIs require the active NetworkInfo to be both connected and available, and
            // any exception counts as offline.
            try {
                val networkInfo = manager.activeNetworkInfo
                networkInfo != null && networkInfo.isConnected && networkInfo.isAvailable
            } catch (e: java.lang.Exception) {
                false
            }
        }
    }

    private fun shareApp() {
        // Without a "share_msg" extra nothing happens; otherwise the button is disabled so
        // repeated taps cannot start a second share before onResume enables it again.
        intent.getStringExtra("share_msg")?.let {
            mBinding.maIvShare.isEnabled = false
            share(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the job that is handed to AppCenterFetcher.fetch, tying the fetch to this
        // activity's lifetime.
        activityJob().cancel()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables sharing when the user comes back, for example after the share target closes.
        mBinding.maIvShare.isEnabled = true
    }

    override fun initClickListeners() {
        super.initClickListeners()
        // Registers the back, share and both retry views so that taps reach onClick.
        setClickListeners(
            mBinding.maIvBack,
            mBinding.maIvShare,
            mBinding.layoutNoInternet.tvNoInternetRetry,
            mBinding.layoutWentWrong.tvWentWrongRetry
        )
    }

    override fun initView() {
        super.initView()
        // An explicit "app_package_name" extra replaces the stored package; without it, the value
        // from AppPackage.get() is kept.
        AppPackage.set(intent.getStringExtra("app_package_name") ?: AppPackage.get())
        Log.e(tag(), "initView: PKG_NAME::${AppPackage.get()}")

        // getIntExtra returns 0 when the extra is absent, and 0 keeps the layout's default icon.
        intent.getIntExtra("share_icon", 0).let {
            if (it != 0)
                mBinding.maIvShare.setImageDrawable(mActivity.getDrawableRes(it))
        }

        intent.getIntExtra("back_icon", 0).let {
            if (it != 0)
                mBinding.maIvBack.setImageDrawable(mActivity.getDrawableRes(it))
        }

        // The theme color falls back to colorPrimary and the text color to white when their extras
        // are missing or cannot be parsed.
        ThemeColors.setThemeColor( try {
            Color.parseColor(intent.getStringExtra("theme_color"))
        } catch (t: Exception) {
            Log.e(tag(), "initView: ThemeColor: ${t.toString()}")
            ContextCompat.getColor(mActivity, R.color.colorPrimary)
        })
        ThemeColors.setTextColor(try {
            Color.parseColor(intent.getStringExtra("text_color"))
        } catch (t: Exception) {
            Log.e(tag(), "initView: TextColor: ${t.toString()}")
            ContextCompat.getColor(mActivity, android.R.color.white)
        })

        // If getThemeColor yields null, none of the views below are tinted.
        ThemeColors.getThemeColor()?.let {
            mBinding.maRoot.setBackgroundColor(it)
            mBinding.maTabs.setBackgroundColor(it)
            mBinding.layoutProgress.layoutProgressbar.indeterminateDrawable.colorFilter =
                PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)
            // Each retry button gets its own wrapped copy of the selected-category shape, tinted
            // with the theme color; if the drawable cannot be loaded, the background becomes null.
            mBinding.layoutNoInternet.tvNoInternetRetry.background =
                mActivity.getDrawableRes(R.drawable.shape_category_selected)?.let { drawable ->
                    ThemeColors.getThemeColor()?.let { pColor ->
                        DrawableCompat.wrap(drawable).apply { DrawableCompat.setTint(this, pColor) }
                    } ?: drawable
                }
            mBinding.layoutWentWrong.tvWentWrongRetry.background =
                mActivity.getDrawableRes(R.drawable.shape_category_selected)?.let { drawable ->
                    ThemeColors.getThemeColor()?.let { pColor ->
                        DrawableCompat.wrap(drawable).apply { DrawableCompat.setTint(this, pColor) }
                    } ?: drawable
                }
        }
    }

    override fun initViewAction() {
        super.initViewAction()

        // Resets the screen to a loading state: both error panels are hidden and the progress bar
        // is shown.
        if (!mBinding.layoutNoInternet.layoutClNoInternet.isGone) {
            mBinding.layoutNoInternet.layoutClNoInternet.isGone = true
        }

        if (!mBinding.layoutWentWrong.layoutWentWrong.isGone) {
            mBinding.layoutWentWrong.layoutWentWrong.isGone = true
        }

        if (!mBinding.layoutProgress.layoutProgressbar.isVisible) {
            mBinding.layoutProgress.layoutProgressbar.isVisible = true
        }

        // Online always triggers a fresh fetch. Offline with a saved model shows that model.
        // Offline with no saved model shows the no-internet panel.
        if (checkInternetConnection()) {
            MainScope().launch(lifecycleContext()) {
                AppCenterFetcher.fetch(mActivity, activityJob(), object : FetchListener<MoreAppMainModel> {
                    override fun onSuccess(fResponse: MoreAppMainModel) {
                        Log.e(tag(), "onSuccess: response::$fResponse")
                        successOnFetchData(fResponse)
                    }

                    override fun logError(error: String?) {
                        Log.e(tag(), "onError: $error")
                        errorOnFetchData()
                    }
                })
            }
        } else if (ModelCache.load(this) != null) {
            successOnFetchData(ModelCache.load(this)!!)
        } else {
            errorNoInternet()
        }
    }

    /** ***********************************************************************************************
     * Dynamic View Pager Setup
     ************************************************************************************************/
    private fun setupViewPager(model: MoreAppMainModel) {
        // One adapter per load; calling this again replaces the pager's adapter with a new one.
        val manager = supportFragmentManager

        val viewPagerAdapter = ViewPagerAdapter(manager)

        Log.i(tag(), "setupViewPager: isHomeEnable::${model.isHomeEnable}")
        // The home page is added first, so it becomes the leftmost tab, titled "HOME".
        if (model.isHomeEnable) {
            viewPagerAdapter.addFragment(HomeFragment.newInstance(model.home), "HOME")
        }

        if (model.appCenter.isNotEmpty()) {
            // Each category becomes one page showing its subcategories, titled with the category
            // name.
            model.appCenter.forEach {
                viewPagerAdapter.addFragment(SubCategoryFragment.newInstance(it.subCategory), it.name)
            }
        }

        mBinding.maViewPager.adapter = viewPagerAdapter
        // The limit is one more than the category count, so every page stays alive. For example,
        // home plus 3 categories gives 4 pages and a limit of 4.
        mBinding.maViewPager.offscreenPageLimit = model.appCenter.size + 1

        // Tabs are hidden first and shown again only when there are at least two pages, so a
        // single page has no tab bar.
        if (!mBinding.maTabs.isGone) {
            mBinding.maTabs.isGone = true
        }

        if (viewPagerAdapter.count > 1) {
            if (!mBinding.maTabs.isVisible) {
                mBinding.maTabs.isVisible = true
            }
        }

        // Three or more pages use scrollable tabs; one or two pages use fixed-width tabs. For
        // example, home plus 2 categories gives 3 pages, so the tabs scroll.
        mBinding.maTabs.tabMode = if (viewPagerAdapter.count > 2) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
    }

    override fun onBackPressed() {
        // Back closes the screen directly, without any base back handling.
        finish()
    }

    /** ***********************************************************************************************
     * Handling No Internet and Response Errors
    ************************************************************************************************/
    private fun errorNoInternet() {
        Log.i(tag(), getStringRes(R.string.mah_label_offline))
        // Shows only the offline panel and hides the error panel and the progress bar.
        MainScope().launch(lifecycleContext()) {
            if (!mBinding.layoutNoInternet.layoutClNoInternet.isVisible) {
                mBinding.layoutNoInternet.layoutClNoInternet.isVisible = true
            }
            if (!mBinding.layoutWentWrong.layoutWentWrong.isGone) {
                mBinding.layoutWentWrong.layoutWentWrong.isGone = true
            }
            if (!mBinding.layoutProgress.layoutProgressbar.isGone) {
                mBinding.layoutProgress.layoutProgressbar.isGone = true
            }
        }
    }

    private fun errorOnFetchData() {
        // Shows only the went-wrong panel with its retry button and hides the offline panel and
        // the progress bar.
        MainScope().launch(lifecycleContext()) {
            if (!mBinding.layoutNoInternet.layoutClNoInternet.isGone) {
                mBinding.layoutNoInternet.layoutClNoInternet.isGone = true
            }
            if (!mBinding.layoutWentWrong.layoutWentWrong.isVisible) {
                mBinding.layoutWentWrong.layoutWentWrong.isVisible = true
            }
            if (!mBinding.layoutProgress.layoutProgressbar.isGone) {
                mBinding.layoutProgress.layoutProgressbar.isGone = true
            }
        }
    }

    private fun successOnFetchData(model: MoreAppMainModel) {
        /** Saving cache data */
        ModelCache.save(this, model)

        MainScope().launch(lifecycleContext()) {
            Log.e(tag(), getStringRes(R.string.mah_label_success))
            if (!mBinding.layoutNoInternet.layoutClNoInternet.isGone) {
                mBinding.layoutNoInternet.layoutClNoInternet.isGone = true
            }
            if (!mBinding.layoutWentWrong.layoutWentWrong.isGone) {
                mBinding.layoutWentWrong.layoutWentWrong.isGone = true
            }
            if (!mBinding.layoutProgress.layoutProgressbar.isGone) {
                mBinding.layoutProgress.layoutProgressbar.isGone = true
            }
            // The no-package text is hidden first and shown again only when the response message
            // equals the mah_pkg_not_exist string; in that case no pages are built.
            if (!mBinding.tvNoPackage.isGone) {
                mBinding.tvNoPackage.isGone = true
            }
            if (model.message == getStringRes(R.string.mah_pkg_not_exist)) {
                if (!mBinding.tvNoPackage.isVisible) {
                    mBinding.tvNoPackage.isVisible = true
                }
            } else {
                // The adapter receives callbacks, so its views can share the app or close this
                // screen.
                tabAdapter = TabAdapter(
                    mContext = mActivity,
                    tabs = model.data,
                    shareApp = { shareApp() },
                    goBack = { finish() }
                )
                setupViewPager(model)

                // Linking the tabs after the adapter is set lets the tab titles come from the page
                // titles added in setupViewPager.
                mBinding.maTabs.setupWithViewPager(mBinding.maViewPager)
            }
        }
    }
}
