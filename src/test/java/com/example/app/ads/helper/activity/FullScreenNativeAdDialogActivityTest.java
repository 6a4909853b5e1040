package com.example.app.ads.helper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import unnamed.AdPrefs;
import unnamed.AdsConfig;

@RunWith(RobolectricTestRunner.class)
public class FullScreenNativeAdDialogActivityTest {
    @Test
    public void withNoPreloadedAdItClosesAtOnceAndTellsTheCallback() {
        int[] closed = {0};
        AdPrefs.setAdCallback(() -> closed[0]++);
        AdPrefs.setAdShowing(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullScreenNativeAdDialogActivity.Companion.start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<FullScreenNativeAdDialogActivity> controller =
                Robolectric.buildActivity(FullScreenNativeAdDialogActivity.class, started);

        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertEquals(0, closed[0]);

        controller.setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, closed[0]);
        assertFalse(AdsConfig.adShowing);
    }
}
