/*
 * Sets up process-wide services when the app process starts and exposes them to the rest of the
 * app through a static instance. onCreate initializes the mobile ads SDK, ServiceSdk, the Facebook
 * SDK with two trackers, Fresco and the image loader, then starts loading one interstitial ad.
 * Callers reach that ad through getInstance(), check it with isAdLoaded and show it with
 * showInterstitialAd. onTerminate stops both trackers that onCreate created.
 */
package com.bramerel.crop.myphoto.editor.image.effects;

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

import androidx.multidex.MultiDex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.app.Application;

import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.ServiceSdk;

public class MainApplication extends Application {
    public AdRequest adRequest;
    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    public static MainApplication instance;
    public InterstitialAd interstitialAd;
    public AccessTokenTracker accessTokenTracker;
    public ProfileTracker profileTracker;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Each call builds a new ad object and request and replaces the previous ones. Any failure is
     * swallowed, which leaves the fields as they were or half set.
     */
    public void loadInterstitialAd() {
        try {
            this.interstitialAd = new InterstitialAd(this);
            // The ad unit id must be set before loadAd is called on the same object.
            this.interstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.interstitial_add));
            // Requests from any of these device ids are served test ads.
            this.adRequest = new AdRequest.Builder().addTestDevice("4644017B6AFD9753045D3424C3833754").addTestDevice("6427A96BF3516D1669B30A2C72560DED").addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382").addTestDevice("41C7500B51539A9F5CB0AD3B3A41AD16").addTestDevice("646FBA6DCE0A2D59552E7E72610DE593").addTestDevice("51DA1E0EF04EE367C6F04190042028AC").addTestDevice("F9701196F3115D65D5AFA961BDCE26EE").addTestDevice("FB18274CE95D76AD79CBA10F7B5EB865").addTestDevice("DA56B91EA3FE633E629FC72947269D6C").addTestDevice("A7AECF43063412B5CCA58A5432CBB0FA").addTestDevice("786649AFBC9C50DABDBB1EF6A20E9DAA").addTestDevice("2933DBE94C1A1995A585E3CFD633477E").addTestDevice("56A97CB92682EF8B74475A240BF15B5D").addTestDevice("BE141496BC4055E2E7FB626069B35953").addTestDevice("74787213CBDC03CEFED445EF306E7E85").addTestDevice("BBC106D11EEBE0A936D497469F085C62").addTestDevice("E5C66857DC9A61C466D570475B2E8A23").addTestDevice("399E196F9A4DF7D3C04C6B894470453E").addTestDevice("AC17DF86093EDE2F327F3061ED385AEF").addTestDevice("8681FBA75C1D70011FED35F833588AAA").addTestDevice("CF1C7A56F28447E37333F91589A9E56A").addTestDevice("517048997101BE4535828AC2360582C2").addTestDevice("8B3A16A31B8D393817AD36D20B3EE170").addTestDevice("BFBCE6D6AFA583640EC661D6EEC95E11").addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4").addTestDevice("CE4BF08FF7DD10A9C36F2F98AC55C13F").addTestDevice("BBC106D11EEBE0A936D497469F085C62").addTestDevice("DDC422D88ACF61BD81E9295F24402181").addTestDevice("B06AFB9BDE24C387721D9143CC3ECEF3").addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382").addTestDevice("193CC0D6677ADA1AC83B2C7B04768599").addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4").addTestDevice("BE141496BC4055E2E7FB626069B35953").addTestDevice("FB18274CE95D76AD79CBA10F7B5EB865").build();
            this.interstitialAd.loadAd(this.adRequest);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // The installer reads the application info through the base context, so it runs after
        // super.attachBaseContext.
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    public AccessTokenTracker getAccessTokenTracker() {
        return this.accessTokenTracker;
    }

    public ProfileTracker getProfileTracker() {
        return this.profileTracker;
    }

    /**
     * Returns false only when the network is up and no loaded ad is present.
     */
    public boolean isAdLoaded() {
        // Also reports true when the network check fails or the ad check throws.
        boolean loaded = true;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                if (!(!this.interstitialAd.isLoaded() || this.interstitialAd == null)) {
                    return true;
                }
                loaded = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }

    /**
     * Shows the ad only if it has finished loading. Nothing here requests a new ad after one is
     * shown, so later calls return false until loadInterstitialAd runs again.
     */
    public boolean showInterstitialAd() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                if (this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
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
        // The ads SDK is initialized before loadInterstitialAd runs below.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        // Replaces the VM policy with an empty one, so no VM-level violations are detected or
        // penalized.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Set before the ad load and SDK setup below, so code running during that setup can
        // already use getInstance.
        instance = this;
        // ServiceSdk is called as init, prepare, attach, start, in the order this code uses.
        ServiceSdk.init(this, "YOUR_SDK_KEY", false);
        ServiceSdk.prepare();
        ServiceSdk.attach(this);
        ServiceSdk.start();
        loadInterstitialAd();
        try {
            // The Facebook SDK is initialized first in this block, before its trackers are created
            // below.
            FacebookSdk.sdkInitialize(getApplicationContext());
            Fresco.initialize(this);
            // GET_SIGNATURES fills in packageInfo.signatures for the loop below.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // Logs a Base64 SHA-1 digest of each signing certificate. Base64.DEFAULT ends each
                // logged value with a newline.
                Log.e("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
            CallbackManager.Factory.create();
            // This tracker reacts to nothing, because its callback has an empty body.
            this.accessTokenTracker = new AccessTokenTracker() {
                @Override
                public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                }
            };
            this.profileTracker = new ProfileTracker() {
                @Override
                public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // A logout yields a null profile, which leaves the last stored ProfileId in
                    // place.
                    if (currentProfile != null) {
                        PrefUtils.putString(MainApplication.this.getApplicationContext(), "ProfileId", currentProfile.getId());
                    }
                }
            };
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
        // Image loader setup sits outside the try block, so it runs even when the Facebook setup
        // fails.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Images written to the disk cache are limited to 480 by 800 pixels, and the null argument
        // means no bitmap processor is applied.
        builder.diskCacheExtraOptions(480, 800, null);
        // 104857600 bytes is 100 × 1024 × 1024, which is 100 MB.
        builder.diskCacheSize(104857600);
        // The disk cache also stops at 100 files, whichever of the two limits is reached first.
        builder.diskCacheFileCount(100);
        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on real devices the
     * trackers are not stopped here.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        getProfileTracker().stopTracking();
        getAccessTokenTracker().stopTracking();
    }
}
