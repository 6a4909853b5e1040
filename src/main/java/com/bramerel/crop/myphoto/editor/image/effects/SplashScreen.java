/*
 * Runs a full-screen launch screen that schedules a repeating reminder, opens any store link
 * passed in the launch extras, and starts billing setup; the billing callbacks then decide when to
 * leave for Splash_MenuActivity. Leaving goes through redirectToNextActivity, checkAdsRemoved, a
 * delayed redirectRunnable on handler, and then openNextScreen, which may first show the
 * application's loaded interstitial ad. The stopped flag and redirectRunnable are shared with the
 * lifecycle methods: pausing cancels the pending redirect, and the next onResume calls
 * openNextScreen directly. Each onResume also starts DatabaseCopyTask, which copies the bundled
 * database from assets when no local copy exists.
 */
package com.bramerel.crop.myphoto.editor.image.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.InputStream;

import unnamed.AdsConfig;
import unnamed.AdsRemovalChecker;
import unnamed.BillingManager;
import unnamed.BillingResponse;
import unnamed.DatabaseAccess;
import unnamed.DatabaseHelper;
import unnamed.NetworkUtils;
import unnamed.NotificationScheduler;
import unnamed.PrefUtils;
import unnamed.PurchaseState;
import unnamed.ThreadUtils;

public class SplashScreen extends Activity implements BillingManager.BillingListener {
	/**
	 * Holds this screen so anonymous Runnables and listeners can pass it as a Context without
	 * writing SplashScreen.this.
	 */
	public SplashScreen activity;
	public Handler handler = new Handler();

	public ProgressBar progressBar;
	public LoadingDots loadingDots;

	public String logTag = "TAG";
	/**
	 * Set by onPause, onStop and onDestroy, and cleared by onResume, which then opens the next
	 * screen at once instead of waiting for billing.
	 */
	public boolean stopped = false;
	/**
	 * Holds the most recently scheduled redirect; each schedule method replaces it, so the
	 * lifecycle methods can only cancel the latest one.
	 */
	public Runnable redirectRunnable;

	public final DatabaseHelper databaseHelper = new DatabaseHelper(this);
	/**
	 * Static so it outlives this activity; DatabaseCopyTask assigns the asset stream to it right
	 * before copyDatabase is called.
	 */
	public static InputStream databaseStream;

	@Override
	@SuppressLint("WrongViewCast")
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these two calls stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);
		this.activity = this;

		try {
			// Failures while scheduling the reminder are only printed, so the splash flow still
			// reaches initViews.
			NotificationScheduler.Companion.getInstance( this).setInterval(3).setHour(10).setMinute(0).setRepeating(true)

					.setSmallIcon(R.drawable.appicon)// Set Small Icon of Notification
					.setTitle(getString(R.string.app_name))// Set Title of Notification
					.setMessage("Hey dude! Use Amazing Crop Photo App And Recreate Your Memories!!!")// Set Description of Notification
					.setDestinationClass(SplashScreen.class)// Set Destination Class of Notification
					.schedule();


		}
		catch (Exception e){
			e.printStackTrace();
		}

		initViews();
	}

	public final void initViews() {
		progressBar = findViewById(R.id.progressBar);
		loadingDots = findViewById(R.id.process_dots);

		// The store link is opened before billing starts, and the splash flow carries on behind
		// it.
		handleMarketIntent();
		initBillingClient();
	}

	public final void initBillingClient() {
		// Called from onCreate on the main thread, so runOnUiThread runs this block immediately
		// rather than posting it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					BillingManager billingManager = BillingManager.Companion.getInstance();
					// The second argument is this screen as BillingListener, so onBillingReady or
					// onBillingError is where the flow resumes.
					billingManager.setup(activity, activity);
				} catch (Exception e) {
					Log.e(logTag, "initBillingClient: " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onPurchaseCanceled() {

	}

	@Override
	public void onBillingReady(BillingResponse result) {
		// The lambda returns null only to satisfy runOnMain's function type; the redirect itself
		// runs on the main thread.
		ThreadUtils.runOnMain(() -> {
			redirectToNextActivity();
			return null;
		});
	}

	@Override
	public void onPurchaseStateChanged(PurchaseState state) {

	}

	@Override
	public void onBillingError() {
		// A billing failure leads to the same redirect, so the app still leaves the splash screen.
		redirectToNextActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdsConfig.adRequested = false;

		// Runs on every resume; the task only copies when the database file is missing.
		new DatabaseCopyTask().execute("");

		// If a pause cancelled the pending redirect, resuming skips billing and the delay and
		// opens the next screen directly.
		if (stopped) {
			stopped = false;
			openNextScreen();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeCallbacks(redirectRunnable);
		}
		stopped = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
		if (handler != null) {
			handler.removeCallbacks(redirectRunnable);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
		if (handler != null) {
			handler.removeCallbacks(redirectRunnable);
		}
	}

	public final void redirectToNextActivity() {
		AdsRemovalChecker removedAdsChecker = new AdsRemovalChecker(activity);
		boolean isRemovedAds = removedAdsChecker.isRemovedAds();
		Log.e("mTag", "redirectToNextActivity: isRemovedAds -> " + isRemovedAds);

		// Stores the inverse of isRemovedAds, and checkAdsRemoved branches on that stored value: a
		// checker result of false stores true and leads to the one-second delay.
		PrefUtils.putBoolean(getApplicationContext(), "is_ads_removed", !isRemovedAds);
		// While the screen is paused or gone, no redirect is scheduled: onResume moves on itself.
		if (!stopped) {
			checkAdsRemoved();
		}
	}

	public final void checkAdsRemoved() {
		PrefUtils.contains(getApplicationContext(), "is_ads_removed");
		if (PrefUtils.getBoolean(getApplicationContext(), "is_ads_removed")) {
			scheduleSplashDelay();
		} else {
			scheduleNextScreen();
		}
	}

	public final void scheduleSplashDelay() {
		redirectRunnable = new Runnable() {
			@Override
			public void run() {
				openNextScreen();
			}
		};
		// One second later the runnable opens the next screen, unless a lifecycle method removed
		// it first.
		handler.postDelayed(redirectRunnable, 1000L);
	}

	public final void scheduleNextScreen() {
		redirectRunnable = new Runnable() {
			@Override
			public void run() {
				openNextScreen();
			}
		};
		// Online the wait is 5000 ms, offline 1000 ms; after either delay, openNextScreen decides
		// whether an ad appears.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			handler.postDelayed(redirectRunnable, 5000L);
		} else {
			handler.postDelayed(redirectRunnable, 1000L);
		}
	}

	public final void openNextScreen() {
		if (AdsConfig.isAdsEnabled(getApplicationContext())) {
			// When an ad is ready, it is shown and navigation happens only in onAdClosed. Offline
			// no ad can show, though isAdLoaded() reports true then, so the menu opens at once.
			if (NetworkUtils.isNetworkAvailable(activity) && MainApplication.getInstance().isAdLoaded()) {
				// adShowing stays true until onAdClosed clears it, marking the interstitial as on
				// screen.
				AdsConfig.adRequested = false;
				AdsConfig.adShowing = true;

				// The listener is set before show() so that closing the ad is caught; on this path
				// navigation happens only in onAdClosed.
				MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						AdsConfig.adShowing = false;
						// Detaches the listener, drops the shown ad and its request, and starts
						// loading a fresh one before moving on to the menu.
						MainApplication.getInstance().interstitialAd.setAdListener(null);
						MainApplication.getInstance().interstitialAd = null;
						MainApplication.getInstance().adRequest = null;
						MainApplication.getInstance().loadInterstitialAd();
						startActivity(new Intent(activity, Splash_MenuActivity.class));
						finish();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						Log.e(logTag, "onAdFailedToLoad: ");
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						Log.e(logTag, "onAdLoaded: ");
					}
				});
				MainApplication.getInstance().interstitialAd.show();
			} else {
				startActivity(new Intent(activity, Splash_MenuActivity.class));
				finish();
			}
		} else {
			// With ads disabled the menu opens directly and adShowing is cleared.
			startActivity(new Intent(activity, Splash_MenuActivity.class));
			finish();
			AdsConfig.adShowing = false;
		}
	}

	public final void handleMarketIntent() {
		Intent intent;
		Bundle extras = getIntent().getExtras();
		// Acts only when the launching intent carries a non-empty "packageName" extra; otherwise
		// nothing is opened.
		if (extras != null && extras.containsKey("packageName")) {
			String packageName = extras.getString("packageName");
			if (packageName != null && !packageName.equals("")) {
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No store app installed: open the store page in a browser
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * onPreExecute runs on the main thread before doInBackground, so the file check and the copy
	 * happen there, not in the background.
	 */
	public class DatabaseCopyTask extends AsyncTask<String, Void, Boolean> {
		@SuppressLint("SdCardPath")
		@Override
		public void onPreExecute() {
			try {
				File db = getDatabasePath("FlowerCrowndb.sql");
				Log.e("File of Local DataBase", "f  : " + db);
				// Only a missing file triggers createDatabase, the asset copy and
				// DatabaseAccess.open; an existing file is left as is.
				if (!db.exists()) {
					try {
						databaseHelper.createDatabase();
						System.out.println("Database is copying.....");

						// The asset stream is stored in the static field before copyDatabase is
						// called; keep that order if either step moves.
						databaseStream = getAssets().open("FlowerCrowndb.sql");
						databaseHelper.copyDatabase();
						DatabaseAccess.open();

					} catch (Exception ex) {
						// A failed copy is only printed, and the splash flow continues without it.
						ex.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Boolean doInBackground(String... params) {

			Boolean res = Boolean.FALSE;

			try {
				res = Boolean.TRUE;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
}
