/*
 * Checks the splash screen's start-up paths against a local stub server; each test chooses the
 * server's answer with the stub.data system property. launch clears the log and sets
 * ApiSettings.useAsyncTask, so both request paths are run. await then lets the request thread
 * answer, and the main looper's clock is moved forward to see when the menu starts. The cases are
 * no newer version, an unreadable data file, a newer version and its dialog, no network, and a
 * packageName extra.
 */
package com.bramerel.crop.myphoto.editor.image.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import unnamed.ApiSettings;

@RunWith(RobolectricTestRunner.class)
public class CropPhotoSplashActivityTest {
    /**
     * Class name the splash must start once its delay ends.
     */
    private static final String MENU = "com.bramerel.crop.myphoto.editor.image.effects.activity.Splash_MenuActivity";
    private static final String TAG = "CropPhotoSplashActivity";
    private Context app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Other test runs on this machine may hold the port for a while: wait for it.
        for (int i = 0; ; i++) {
            try {
                StubServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
                return;
            } catch (java.net.BindException e) {
                // Gives up after 121 tries, about a minute of 500 ms waits.
                if (i == 120) throw e;
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        // Cleared so later test classes in the same JVM do not see this class's file.
        System.clearProperty("stub.data");
    }

    /** The server's newest version of this app; the app asks as version 6.1. */
    private void serverNewest(String version) throws Exception {
        File data = File.createTempFile("server-data", ".json");
        data.deleteOnExit();
        // serverNewest("6.2") writes {"apk_versions":{"<package>":"6.2"},"app_center":{}}, which
        // is newer than the app's 6.1.
        Files.write(data.toPath(), ("{\"apk_versions\":{\"" + app.getPackageName() + "\":\"" + version
                + "\"},\"app_center\":{}}").getBytes(StandardCharsets.UTF_8));
        // Pointed at the file before launch, so the splash's request gets this answer.
        System.setProperty("stub.data", data.getPath());
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the request's thread answer, running what it posts to the UI thread. */
    private static void await(BooleanSupplier done) throws Exception {
        // At most 200 rounds, about 10 s: the real sleep lets the request thread run, and idle
        // runs what it posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean logged(String message) {
        // Whole messages must match exactly, so "onBillingSetupFinished: " needs its trailing
        // space.
        return ShadowLog.getLogsForTag(TAG).stream().anyMatch(l -> l.msg.equals(message));
    }

    private static ActivityController<CropPhotoSplashActivity> launch(boolean useAsyncTask) {
        ShadowLog.clear();
        // Set before the activity is built, so it applies to this launch.
        ApiSettings.useAsyncTask = useAsyncTask;
        return Robolectric.buildActivity(CropPhotoSplashActivity.class).setup();
    }

    private static void assertMenuAfter(CropPhotoSplashActivity splash, long millis) {
        // Nothing may start 100 ms before the delay ends, and the menu must start by its end: with
        // 5000, nothing by 4900 ms and the menu at 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MENU, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineWithNoUpdateSetsUpBillingThenOpensMenuAfterFiveSeconds() throws Exception {
        // The same version the app asks as, so no update is needed.
        serverNewest("6.1");
        for (boolean useAsyncTask : new boolean[]{true, false}) {
            CropPhotoSplashActivity splash = launch(useAsyncTask).get();
            // By the time billing setup is logged, the version answer must be logged too.
            await(() -> logged("onBillingSetupFinished: "));
            assertTrue(logged("is_need_to_update: false"));
            // This environment reports billing as unavailable.
            assertTrue(logged("onBillingUnavailable: "));
            assertMenuAfter(splash, 5000);
        }
    }

    @Test
    public void serverFailureStillOpensMenu() throws Exception {
        // A missing file makes the server's answer fail.
        System.setProperty("stub.data", "/nonexistent/server-data.json");
        for (boolean useAsyncTask : new boolean[]{true, false}) {
            CropPhotoSplashActivity splash = launch(useAsyncTask).get();
            await(() -> logged("onBillingSetupFinished: "));
            // No version decision is logged, yet the menu still opens after the same five seconds.
            assertFalse(logged("is_need_to_update: false"));
            assertMenuAfter(splash, 5000);
        }
    }

    @Test
    public void updateNeededShowsDialogWhoseButtonsOpenStoreOrCloseTask() throws Exception {
        serverNewest("6.2");
        // Runs 0 and 2 use useAsyncTask and run 1 does not; runs 0 and 1 press the positive
        // button, and run 2 presses the negative one.
        for (int run = 0; run < 3; run++) {
            ActivityController<CropPhotoSplashActivity> controller = launch(run != 1);
            CropPhotoSplashActivity splash = controller.get();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog shows the app's required-update title, message and negative label.
            assertEquals(app.getString(R.string.mah_update_required),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(app.getString(R.string.mah_update_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(app.getString(R.string.mah_update_negative), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // The required update holds the splash: no menu after the delay, nor on a return.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // A pause, stop, restart and resume stands for the user leaving and returning.
            controller.pause().stop().restart().resume();
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertTrue(dialog.isShowing());
            // Billing is not set up while the update holds the splash.
            assertFalse(logged("onBillingSetupFinished: "));
            if (run < 2) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                Intent store = shadowOf(splash).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
            } else {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
                // The negative button starts nothing, yet the splash still finishes.
                assertNull(shadowOf(splash).getNextStartedActivity());
            }
            assertTrue(splash.isFinishing());
            // Clears the latest dialog so the next run's await does not find this one.
            ShadowDialog.reset();
        }
    }

    @Test
    public void offlineSetsUpBillingThenOpensMenuAfterOneSecond() {
        // With no active network, the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CropPhotoSplashActivity splash = launch(true).get();
        assertTrue(logged("offline"));
        assertTrue(logged("onBillingSetupFinished: "));
        // Offline, the menu opens after one second instead of five.
        assertMenuAfter(splash, 1000);
    }

    @Test
    public void packageNameExtraOpensThatStorePage() {
        // Offline as above; the package from the extra, not this app's, names the store page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, CropPhotoSplashActivity.class).putExtra("packageName", "com.example.other");
        ActivityController<CropPhotoSplashActivity> controller = Robolectric.buildActivity(CropPhotoSplashActivity.class, intent).setup();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.other", store.getDataString());
    }
}
