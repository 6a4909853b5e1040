/*
 * Tests for the launcher's menu activity check that each entry, once the right permission answer
 * is given, starts its target with the expected input. Permission prompts go through Dexter's
 * activity: tap and answerDexter build that activity from the pending intent and answer every
 * permission with the same result. next skips system permission-request intents, so callers see
 * only real screens. start advances the looper one second past the menu's guard. Further tests
 * cover the app center extras, sharing when ads are removed, permanent denial leading to the app
 * settings screen, the exit dialog, and the bookkeeping done on each launch.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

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
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.NewVideoCropActivity;
import com.example.app.appcenter.MoreAppsActivity;
import com.karumi.dexter.DexterActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AdsConfig;
import unnamed.AppGlobals;
import unnamed.PrefUtils;
import unnamed.ScreenSize;

/** The launcher's menu (activity.Splash_MenuActivity): each entry reaches its screen with its input. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs main-looper tasks due within d of virtual time; Duration.ZERO runs only those already
     * due.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private Splash_MenuActivity start() {
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        idle(Duration.ofSeconds(1)); // past the menu's one-second guard against double taps
        return menu;
    }

    /** The next screen started, past the system's permission prompts. */
    public static Intent next(Application app) {
        Intent intent;
        // Drains permission-request intents one by one; a null result ends the loop and is
        // returned as is.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private Intent next() {
        return next(app);
    }

    /** Taps a view; if Dexter had to ask, answers its request with the given result for every permission. */
    private void tap(View view, int answer) {
        view.performClick();
        answerDexter(answer);
    }

    private void answerDexter(int answer) {
        // Runs posted work first, so any Dexter start caused by the tap has already been recorded.
        idle(Duration.ZERO);
        // Peeks rather than consumes, so a non-Dexter intent stays queued for the caller's next().
        Intent ask = shadowOf(app).peekNextStartedActivity();
        if (ask == null || ask.getComponent() == null || !DexterActivity.class.getName().equals(ask.getComponent().getClassName())) return;
        // Only now is the Dexter intent consumed, and its activity is built from it.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Fills one result per requested permission, all with the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Dexter's listener callbacks are posted, so the menu reacts only after this idle.
        idle(Duration.ZERO);
    }

    /** Crop Photo, then the chooser's item (0 Gallery, 1 Camera); returns the screen it starts. */
    private Intent chooseSource(Splash_MenuActivity menu, int item) {
        menu.findViewById(R.id.menu_photos).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, item, item);
        // Does nothing when permissions were already granted, because no Dexter screen is pending
        // then.
        answerDexter(PackageManager.PERMISSION_GRANTED);
        return next();
    }

    @Test
    public void galleryPickBecomesTheImageToCrop() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Splash_MenuActivity menu = start();
        Intent picker = chooseSource(menu, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The gallery item asks for any image type through ACTION_GET_CONTENT.
        assertEquals("image/*", picker.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is copied into AppGlobals before the crop screen starts.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(CropImageActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(picked, AppGlobals.selectedImageUri);
    }

    @Test
    public void cameraCaptureBecomesTheImageToCrop() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Splash_MenuActivity menu = start();
        Intent capture = chooseSource(menu, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(menu.getCurrentPhotoPath());
        // The output URI comes from the app's file provider under this authority, which is the
        // package name plus ".provider".
        assertEquals("com.bramerel.crop.myphoto.editor.image.effects.provider", output.getAuthority());
        assertEquals(photo.getName(), output.getLastPathSegment());
        // No data comes back with the capture; the menu uses the path it created for the photo.
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(CropImageActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), AppGlobals.selectedImageUri);
    }

    @Test
    public void videoAndMyCreationEntriesAfterStoragePermission() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Sixteen bytes are enough, since only the file's path is checked.
        try (FileOutputStream out = new FileOutputStream(video)) { out.write(new byte[16]); }
        Splash_MenuActivity menu = start();
        tap(menu.findViewById(R.id.menu_camera), PackageManager.PERMISSION_GRANTED);
        Intent picker = next();
        assertEquals("video/*", picker.getType());
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent crop = next();
        assertEquals(NewVideoCropActivity.class.getName(), crop.getComponent().getClassName());
        // The picked file URI arrives at the crop screen as a plain path under
        // "VIDEO_CROP_INPUT_PATH".
        assertEquals(video.getPath(), crop.getStringExtra("VIDEO_CROP_INPUT_PATH"));

        // Waits out the menu's one-second guard before the second tap, or the tap would be
        // ignored.
        idle(Duration.ofSeconds(1));
        tap(menu.findViewById(R.id.menu_my_photos), PackageManager.PERMISSION_GRANTED);
        assertEquals(MyPhotosActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("MyPhotosFragment", AppGlobals.currentFragment);
    }

    @Test
    public void moreAppsOpensTheAppCenterWithPackageShareTextAndColours() {
        Splash_MenuActivity menu = start();
        View favourite = menu.findViewById(R.id.menu_favourite);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        // With ads on, only the favourite entry shows; share appears only when ads are removed.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_share).getVisibility());
        favourite.performClick();
        Intent apps = next();
        assertEquals(MoreAppsActivity.class.getName(), apps.getComponent().getClassName());
        // The app center receives the package, the share text and two ARGB colour strings.
        assertEquals("com.bramerel.crop.myphoto.editor.image.effects", apps.getStringExtra("app_package_name"));
        assertEquals(menu.getSHARE_TEXT(), apps.getStringExtra("share_msg"));
        assertEquals("#FFFFFFFF", apps.getStringExtra("text_color"));
        assertEquals("#FF1A919D", apps.getStringExtra("theme_color"));
    }

    @Test
    public void shareWhenAdsAreRemoved() {
        AdsConfig.setAdsRemoved(app, true);
        Splash_MenuActivity menu = start();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_favourite).getVisibility());
        menu.findViewById(R.id.menu_share).performClick();
        Intent chooser = next();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share goes through a system chooser that wraps the plain-text ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.bramerel.crop.myphoto.editor.image.effects"));
    }

    @Test
    public void permanentDenialOffersTheAppSettings() {
        Splash_MenuActivity menu = start();
        // Dexter reports the denial, and the menu answers with a dialog that shows permission_msg.
        tap(menu.findViewById(R.id.menu_my_photos), PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO); // the dialog hands the click on through its handler
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void backAsksBeforeEndingTheTask() {
        Splash_MenuActivity menu = start();
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Choosing no dismisses the dialog and keeps the menu running; only yes finishes it.
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void creationCountsTheLaunchForBothMenusAndClearsTheCropCache() throws Exception {
        // A stale crop file in the app's private imageDir, which the menu clears after launch.
        File leftover = new File(app.getDir("imageDir", Context.MODE_PRIVATE), "crop.png");
        assertTrue(leftover.createNewFile());
        start();
        // Each creation increments the stored COUNT, starting from 0 for fresh preferences.
        assertEquals(1, PrefUtils.getInt(app, "COUNT"));
        assertTrue(ScreenSize.width > 0 && ScreenSize.height > 0);
        assertTrue(leftover.exists());
        idle(Duration.ofSeconds(2));
        // The file still exists right after start and is gone two seconds later, so the clearing
        // runs after a delay.
        assertFalse(leftover.exists());
        // The other package's menu class shares the same COUNT, so the count reaches 2.
        Robolectric.buildActivity(com.bramerel.crop.myphoto.editor.image.effects.Splash_MenuActivity.class).setup();
        assertEquals(2, PrefUtils.getInt(app, "COUNT"));
    }
}
