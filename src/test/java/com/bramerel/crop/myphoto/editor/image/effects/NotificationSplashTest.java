/*
 * Robolectric tests drive the splash activity and the menu it leads to, checking what each one
 * stores, starts and shows. Each test builds activities through Robolectric and advances the main
 * looper's virtual clock so that posted work runs. It reads each started screen through
 * MainMenuTest.next, which skips permission-request intents. The splash tests cover the
 * notification schedule written to the "data" preferences, the single database copy, the offline
 * path, a loaded interstitial, and a billing error that arrives while the splash is paused. The
 * menu tests cover each entry's target, sharing when ads are removed, handling of denied
 * permissions, and the back-press dialogs, whose content depends on the stored launch count.
 */
package com.bramerel.crop.myphoto.editor.image.effects;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import com.bramerel.crop.myphoto.editor.image.effects.activity.CropImageActivity;
import com.bramerel.crop.myphoto.editor.image.effects.activity.MainMenuTest;
import com.bramerel.crop.myphoto.editor.image.effects.activity.MyPhotosActivity;
import com.bramerel.crop.myphoto.editor.image.effects.activity.PhotoPickupActivity;
import com.example.app.appcenter.MoreAppsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AdsConfig;
import unnamed.AppGlobals;
import unnamed.GallerySelection;
import unnamed.PrefUtils;

/** The notification's splash (SplashScreen) and the menu it opens (Splash_MenuActivity.java). */
@RunWith(RobolectricTestRunner.class)
public class NotificationSplashTest {
    /**
     * Preference key that the rating dialog sets to true once a star is chosen; the fifth-launch
     * test reads it back with PrefUtils.getBoolean.
     */
    private static final String RATED = "com.be.closer.family.location.tracker.gps.IsGiveRate";
    /**
     * Every helper reads started intents from this application's shadow, so screens started by any
     * activity in the test are seen in the order they were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null once nothing more was started, which tests use to prove that no other screen
     * opened.
     */
    private Intent next() {
        return MainMenuTest.next(app);
    }

    /**
     * Only works for explicit intents; the store-page intent has no component, so it is checked
     * through getData instead.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void splashSchedulesNotificationCopiesDatabaseOnceAndOpensMenu() throws Exception {
        // setup() runs create, start and resume, so the database copy and the preference writes
        // are done when it returns.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        File db = app.getDatabasePath("FlowerCrowndb.sql");
        // Opening read-only fails unless a SQLite file exists at the database path, so getting
        // here proves the copy was made.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, copy.getVersion()); // the asset's mark
        }

        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        assertEquals(3, data.getInt("interval", 0));
        assertEquals(10, data.getInt("hour", 0));
        // The -1 default tells a stored minute of 0 apart from a missing key; the expected
        // schedule is interval 3, hour 10, minute 0.
        assertEquals(0, data.getInt("minute", -1));
        assertEquals(R.drawable.appicon, data.getInt("icon", 0));
        assertEquals(app.getString(R.string.app_name), data.getString("title", null));
        assertEquals("Hey dude! Use Amazing Crop Photo App And Recreate Your Memories!!!", data.getString("message", null));
        assertEquals(SplashScreen.class.getName(), data.getString("ClassName", null));

        // The move to the menu is posted on the main looper; without advancing one second of
        // virtual time, next() would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent menuIntent = next();
        assertEquals(Splash_MenuActivity.class.getName(), screen(menuIntent));
        assertTrue(splash.get().isFinishing());
        // The menu is built from the exact intent the splash sent, so it gets whatever extras the
        // splash attached.
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class, menuIntent).setup().get();
        // Ads are not removed in this test, so the favourite entry shows; compare
        // shareWhenAdsAreRemoved, where it is GONE.
        assertEquals(View.VISIBLE, menu.favouriteMenu.getVisibility());

        // The next run (a notification naming a store page) opens that page and keeps the database.
        byte[] changed = {1, 2, 3};
        // Overwriting the copied database with three bytes makes a second copy detectable, because
        // a recopy would replace these bytes.
        Files.write(db.toPath(), changed);
        // With a "packageName" extra, the splash opens that app's store page rather than the menu.
        Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class).putExtra("packageName", "com.example.other")).setup();
        assertEquals(Uri.parse("market://details?id=com.example.other"), next().getData());
        assertArrayEquals(changed, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void offlineSplashWithAdsOnStillOpensTheMenu() {
        // A null active network makes the app see no connection; the menu must still open after
        // the same one-second wait.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Splash_MenuActivity.class.getName(), screen(next()));
    }

    @Test
    public void aLoadedAdIsShownAndItsCloseOpensTheMenu() {
        // This stub reports the ad as loaded, and its show() calls the registered listener's
        // onAdClosed at once, so the close path runs inside show().
        MainApplication.getInstance().interstitialAd = new InterstitialAd(app) {
            // show() needs the splash to have called setAdListener first; otherwise this field is
            // null.
            private AdListener listener;

            @Override
            public void setAdListener(AdListener adListener) {
                listener = adListener;
            }

            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                listener.onAdClosed();
            }
        };
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Five seconds covers any delay the splash adds before it checks and shows the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Splash_MenuActivity.class.getName(), screen(next()));
    }

    @Test
    public void billingAnsweringWhilePausedOpensTheMenuOnce() {
        // The splash is paused before the billing callback arrives, so it must hold off navigating
        // until it resumes.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup().pause();
        // Called directly in place of the billing client's error answer.
        splash.get().onBillingError();
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Splash_MenuActivity.class.getName(), screen(next()));
        // A second null start shows that the callback and the resume together open the menu only
        // once.
        assertNull(next());
    }

    /** Photos, then the chooser's item (0 Gallery, 1 Camera); returns the screen it starts. */
    private Intent chooseSource(Splash_MenuActivity menu, int item) {
        menu.photosMenu.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Skips permission intents, so the result is the picker or the camera capture.
        return next();
    }

    @Test
    public void photosGalleryOpensPickerAndCameraCaptureOpensCrop() throws Exception {
        // Granting up front means no permission request interrupts either chooser item.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ActivityController<Splash_MenuActivity> controller = Robolectric.buildActivity(Splash_MenuActivity.class).setup();
        Splash_MenuActivity menu = controller.get();
        Intent pickup = chooseSource(menu, 0);
        assertEquals(PhotoPickupActivity.class.getName(), screen(pickup));
        // The picker's mode travels as a serializable GallerySelection under
        // "GallerySelectionKey".
        assertEquals(GallerySelection.Image, pickup.getSerializableExtra("GallerySelectionKey"));

        // Cycles the menu through pause and resume, as returning from the picker would, before the
        // second tap.
        controller.pause().resume();
        Intent capture = chooseSource(menu, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture writes to the URI in EXTRA_OUTPUT, and its last segment names the file at
        // the menu's photoPath.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(menu.photoPath).getName(), output.getLastPathSegment());
        // The result data is null, so the menu must use its stored photoPath rather than the
        // returned intent.
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(CropImageActivity.class.getName(), screen(next()));
        assertEquals(Uri.fromFile(new File(menu.photoPath)), AppGlobals.selectedImageUri);
    }

    @Test
    public void cameraMenuPicksVideoAndMyPhotosOpensCreations() {
        // Only storage is granted: video picking and My Photos need no camera permission.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ActivityController<Splash_MenuActivity> controller = Robolectric.buildActivity(Splash_MenuActivity.class).setup();
        controller.get().cameraMenu.performClick();
        Intent pickup = next();
        assertEquals(PhotoPickupActivity.class.getName(), screen(pickup));
        assertEquals(GallerySelection.Video, pickup.getSerializableExtra("GallerySelectionKey"));

        controller.pause().resume();
        controller.get().myPhotosMenu.performClick();
        assertEquals(MyPhotosActivity.class.getName(), screen(next()));
        // Opening My Photos also records "MyPhotosFragment" in the shared globals.
        assertEquals("MyPhotosFragment", AppGlobals.currentFragment);
    }

    @Test
    public void favouriteOpensAppCenterOnlineAndToastsOffline() {
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default connected network so it can be restored for the online half of the
        // test.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu.favouriteMenu.performClick();
        assertEquals("No internet connected!!", ShadowToast.getTextOfLatestToast());
        // Offline, the tap only shows the toast and starts nothing.
        assertNull(next());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        menu.favouriteMenu.performClick();
        Intent apps = next();
        assertEquals(MoreAppsActivity.class.getName(), screen(apps));
        // The app center is started with FLAG_ACTIVITY_CLEAR_TOP, and the menu finishes itself.
        assertTrue((apps.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void shareWhenAdsAreRemoved() {
        // With ads removed, the favourite entry is hidden and the share entry is used instead.
        AdsConfig.setAdsRemoved(app, true);
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.favouriteMenu.getVisibility());
        menu.shareMenu.performClick();
        // The started intent is a chooser; the actual ACTION_SEND is wrapped in its EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with this package's store "details?id=" link followed by two
        // newlines.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName() + "\n\n"));
    }

    @Test
    public void deniedPermissionIsAskedAgainThenSettingsOffered() {
        // No permissions are granted here, so tapping My Photos makes the menu request them with
        // request code 1.
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        menu.myPhotosMenu.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // One result per requested permission; this array assumes the request holds two.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        for (String permission : asked.requestedPermissions) {
            // While a rationale may still be shown, the denial is not final: the menu asks again,
            // which gives a new request object, and opens no dialog.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        menu.onRequestPermissionsResult(1, asked.requestedPermissions, denied);
        assertNotSame(asked, shadowOf(menu).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());

        for (String permission : asked.requestedPermissions) {
            // With no rationale left, the denial counts as permanent, so the menu shows a dialog
            // that sends the user to the app settings.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        menu.onRequestPermissionsResult(1, asked.requestedPermissions, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // AlertDialog hands button clicks on through a handler message, so the looper must run
        // before the settings intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void backOnFifthLaunchAsksForRatingOnceAndFourOpensStore() {
        // Creation increments COUNT (MainMenuTest sees 1 after the first start), so storing 4
        // makes this launch the fifth.
        PrefUtils.putInt(app, "COUNT", 4);
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        menu.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.smile_rating)).getChildAt(4).performClick();
        // Tapping the child at index 4 of the smile rating opens this app's store page.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());
        assertTrue(PrefUtils.getBoolean(app, RATED));
        // Once rated, the flag is stored and the rating dialog is dismissed.
        assertFalse(rating.isShowing());

        menu.onBackPressed();
        // With RATED now set, back shows the plain exit dialog, which is identified by its
        // btn_yes.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
    }

    @Test
    public void backBeforeFifthLaunchAsksBeforeEndingTheTask() {
        // With fresh preferences COUNT becomes 1, too low for the rating dialog.
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNull(exit.findViewById(R.id.smile_rating));
        exit.findViewById(R.id.btn_yes).performClick();
        // Confirming the exit finishes the menu.
        assertTrue(menu.isFinishing());
    }
}
