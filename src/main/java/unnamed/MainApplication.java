/*
 * Process-wide Application that, at startup, sets up ads, Facebook login tracking, Fresco and an
 * image loader, and exposes itself through a static instance for interstitial ad handling.
 * onCreate stores instance and starts the first interstitial load, so getInstance returns null and
 * the ad fields are unset until onCreate has run. loadInterstitialAd creates and loads the ad,
 * isInterstitialLoaded and showInterstitial read it, and onTerminate stops the two trackers
 * created in onCreate.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bramerel.crop.myphoto.editor.image.effects.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainApplication extends BaseApplication {

    public AdRequest adRequest;
    public InterstitialAd interstitialAd;
    public AccessTokenTracker accessTokenTracker;
    public ProfileTracker profileTracker;

    public static MainApplication getInstance() {
        return instance;
    }

    public static MainApplication instance;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDexHelper.install(this);

    }

    /**
     * Replaces any previous interstitial with a new one on each call. Any exception, including one
     * from the resource lookup, is swallowed, which can leave the ad created but not loaded.
     */
    public void loadInterstitialAd() {
        try {

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.interstitial_add));

            adRequest = new AdRequest.Builder()
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .addTestDevice("")
                    .build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception ex) {
        }
    }


    public AccessTokenTracker getAccessTokenTracker() {
        return accessTokenTracker;
    }

    public ProfileTracker getProfileTracker() {
        return profileTracker;
    }


    // Reports true when offline or when the check fails; false only if online and no ad is loaded
    public boolean isInterstitialLoaded() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            try {
                if (this.interstitialAd.isLoaded() && this.interstitialAd != null) {
                    return true;
                } else
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns true only when ads are enabled, the device is connected and the ad has finished
     * loading, in which case show() has been called. A null interstitialAd or any exception from
     * show ends in false.
     */
    public boolean showInterstitial() {
        if (NetworkUtils.adsEnabled && NetworkUtils.isConnected(getApplicationContext())) {
            try {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Mobile Ads is initialized with the app id before loadInterstitialAd below requests an
        // ad.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        // Installs a VM policy with no checks enabled, replacing whatever VM policy was active
        // before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        instance = this;
        loadInterstitialAd();

        try {
            FacebookSdk.sdkInitialize(this.getApplicationContext());
            Fresco.initialize(this);

            // Logs a Base64 SHA digest of each signing certificate at error level under the tag
            // KeyHash:. If the package lookup or the digest algorithm fails, the rest of this
            // block is skipped, so neither tracker is created.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

            CallbackManager.Factory.create();

            accessTokenTracker = new AccessTokenTracker() {
                @Override
                public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                }
            };

            profileTracker = new ProfileTracker() {
                @Override
                public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // A null profile leaves the last stored ProfileId in preferences untouched.
                    if (currentProfile != null) {
                        PrefsUtils.putString(getApplicationContext(), "ProfileId", currentProfile.getId());
                    }
                }
            };
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

        // Sets the max image size to 480 by 800, the disk cache size to 100 * 1024 * 1024 =
        // 104857600 and the disk file count to 100. The built config is passed once to the shared
        // ImageLoaderManager.
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(getApplicationContext());
        builder.setMaxImageSize(480, 800, null);
        builder.setDiskCacheSize(100 * 1024 * 1024);
        builder.setDiskCacheFileCount(100);
        final ImageLoaderConfig build = builder.build();
        ImageLoaderManager.getInstance().init(build);
    }




    @Override
    public void onTerminate() {
        super.onTerminate();
        getProfileTracker().stopTracking();
        getAccessTokenTracker().stopTracking();
    }
}
