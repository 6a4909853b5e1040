/*
 * Checks VideoShowActivity as it is opened for a cropped video: its share buttons, play and pause,
 * delete, and how it behaves when the user leaves and comes back. setUp empties MediaRows and
 * registers it as the "media" provider, writes a video into Movies/Back end/Video/Crop, and opens
 * the screen with the path and isCropVideo set. tap clicks a button and returns the intent that
 * the click started, so each assertion looks at exactly one launch.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess;

import static com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.VideoTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.VideoShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTestKit.ScannerShadow.class)
public class VideoShowActivityTest {
    /**
     * Authority of the app's FileProvider. Share intents to named packages must carry the content
     * uri it produces.
     */
    private static final String AUTHORITY = "com.bramerel.crop.myphoto.editor.image.effects.provider";
    private File video;
    private ActivityController<VideoShowActivity> screen;
    private VideoShowActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaRows.rows.clear();
        Robolectric.setupContentProvider(MediaRows.class, "media");
        video = video(new File(Environment.getExternalStorageDirectory(), "Movies/Back end/Video/Crop/VideoCrop1.mp4"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoShowActivity.class)
                .putExtra("SelectedVideoPathKey", video.getAbsolutePath()).putExtra("isCropVideo", true);
        screen = Robolectric.buildActivity(VideoShowActivity.class, intent).setup();
        activity = screen.get();
        idle();
    }

    private Intent tap(View button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a package as installed so that the share buttons target it directly.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void shareButtonsSendTheVideo() {
        install("com.facebook.katana");
        install("com.instagram.android");
        Uri content = FileProvider.getUriForFile(activity, AUTHORITY, video);
        assertEquals("content", content.getScheme());
        String[] packages = {"com.facebook.katana", "com.instagram.android"};
        View[] buttons = {activity.binding.ivFacebookShare, activity.binding.ivInstagramShare};
        // Each installed target gets ACTION_SEND aimed at its package with the content uri, and
        // the more-share button is disabled after each such tap.
        for (int i = 0; i < buttons.length; i++) {
            Intent send = tap(buttons[i]);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(content, send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertFalse(activity.binding.ivMoreShare.isEnabled());
        }

        // The package for this button is not installed, so the tap opens its store page instead
        // and more-share is enabled again.
        Intent store = tap(activity.binding.ivWhatsappShare);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", store.getDataString());
        assertTrue(activity.binding.ivMoreShare.isEnabled());

        // Email and more-share wrap their send intent in a chooser under EXTRA_INTENT, carrying
        // the plain file uri rather than the content uri.
        Intent mail = tap(activity.binding.ivEmailShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(Uri.fromFile(video), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent more = tap(activity.binding.ivMoreShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(Uri.fromFile(video), more.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playPauseTogglesDeleteAndDeleteRemovesTheVideo() {
        // The video plays on opening, and delete is disabled while it plays.
        assertTrue(activity.playerController.isPlaying());
        assertFalse(activity.binding.ivDelete.isEnabled());
        activity.binding.ivPlayPause.performClick();
        assertFalse(activity.playerController.isPlaying());
        assertTrue(activity.binding.ivDelete.isEnabled());
        // shown only before Android 11; the test runs on 35, where it is hidden
        assertEquals(View.GONE, activity.binding.ivDelete.getVisibility());

        // The click still works while the view is GONE, because performClick does not check
        // visibility.
        activity.binding.ivDelete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(video.exists());
        // Confirming removes both the file and its row in the media provider, then closes the
        // screen.
        assertTrue(MediaRows.rows.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingPausesTheVideoAndReturningKeepsTheUsersChoice() {
        // Pausing the screen stops playback, and resuming plays again only if the user had not
        // paused it before leaving.
        screen.pause();
        assertFalse(activity.playerController.isPlaying());
        screen.stop().restart().resume();
        assertTrue(activity.playerController.isPlaying());

        activity.binding.ivPlayPause.performClick();
        screen.pause();
        assertFalse(activity.playerController.isPlaying());
        screen.stop().restart().resume();
        assertFalse(activity.playerController.isPlaying());
    }
}
