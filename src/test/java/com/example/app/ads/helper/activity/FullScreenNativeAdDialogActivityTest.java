/*
 * Checks the full-screen native ad screen under Robolectric in two cases, with its shared state
 * held in static fields of AdPrefs, AdsConfig and NativeAdManager. With no preloaded ad, the
 * screen closes during setup, calls the registered callback once and clears the showing flag. With
 * a preloaded view and a validated network, it stays open and its close button finishes it.
 */
package com.example.app.ads.helper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import unnamed.AdPrefs;
import unnamed.AdsConfig;
import unnamed.NativeAdManager;

@RunWith(RobolectricTestRunner.class)
public class FullScreenNativeAdDialogActivityTest {
    @Test
    public void withNoPreloadedAdItClosesAtOnceAndTellsTheCallback() {
        // The counter is held in an array so the callback lambda can change it.
        int[] closed = {0};
        AdPrefs.setAdCallback(() -> closed[0]++);
        AdPrefs.setAdShowing(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullScreenNativeAdDialogActivity.Companion.start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<FullScreenNativeAdDialogActivity> controller =
                Robolectric.buildActivity(FullScreenNativeAdDialogActivity.class, started);

        // Back pressed before setup is ignored: the screen neither finishes nor calls the
        // callback.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertEquals(0, closed[0]);

        // Setup runs creation, where the missing ad makes the screen finish and call back exactly
        // once.
        controller.setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, closed[0]);
        assertFalse(AdsConfig.adShowing);
    }

    @Test
    public void aShownAdKeepsTheCloseButtonAsTheWayOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the private static preloadedNativeAd field to a plain view by reflection, so the
        // screen finds an ad ready.
        java.lang.reflect.Field preloaded = NativeAdManager.class.getDeclaredField("preloadedNativeAd");
        preloaded.setAccessible(true);
        preloaded.set(null, new View(app));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Marks the active network as validated, so the screen sees a working connection.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        AdPrefs.setAdCallback(() -> { });

        FullScreenNativeAdDialogActivity dialog = Robolectric.buildActivity(FullScreenNativeAdDialogActivity.class).setup().get();
        assertFalse(dialog.isFinishing());
        assertEquals(View.VISIBLE, dialog.mBinding.ivCloseAd.getVisibility());
        dialog.mBinding.ivCloseAd.performClick();
        assertTrue(dialog.isFinishing());
    }
}
