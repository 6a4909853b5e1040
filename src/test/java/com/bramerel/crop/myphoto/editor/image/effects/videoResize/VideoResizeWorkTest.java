/*
 * Drives the video resize and crop screens end to end under Robolectric, with real ffmpeg output
 * checked by ffprobe. The cases are the resize dialog, the crop window with the slice bar, a
 * failing command, a rotated source, and jobs that end while a screen is paused. Each test opens a
 * screen on a generated 6 s 320x240 video and triggers the work by clicks or drags. It then waits
 * for the started VideoShowActivity intent and probes the file that intent names.
 */
package com.bramerel.crop.myphoto.editor.image.effects.videoResize;

import static com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.VideoTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.crop.myphoto.editor.image.effects.TestWorkManager;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.VideoTestKit;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.VideoShowActivity;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.CropWindowView;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.activity.VideoActivity;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.activity.VideoCropActivity;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.utils.FFmpegWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.VideoCropBinding;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTestKit.ScannerShadow.class)
public class VideoResizeWorkTest {
    private Application app;
    private File input;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestWorkManager.INSTANCE.init(app);
        // MediaRows keeps its rows in a static map, so they are cleared here; the provider is then
        // registered under the media authority so content resolver calls reach it.
        MediaRows.rows.clear();
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // The picked input sits in app-specific external files; after the first test, its
        // ffmpeg-made content is only copied.
        input = video(new File(app.getExternalFilesDir(null), "picked.mp4"));
        // the finished screens of earlier tests were never paused, so they would still hear the shared holder
        FFmpegWork.listenerHolder.setListener(null);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return screen(type, intent).get();
    }

    /**
     * Builds and sets up the activity, then idles the main looper so that work posted during
     * creation runs before the test goes on.
     */
    private <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        idle();
        return screen;
    }

    private static void resizeToHalf(VideoActivity a) {
        a.binding.btnResize.performClick();
        ListView rows = a.resizeDialog.findViewById(android.R.id.list);
        // Clicks the dialog's fourth row (position 3), which the first test shows turns 320x240
        // into half size, 160x120.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
    }

    /** The user leaves while the job runs: the screen pauses, the job ends, the screen stops; then the user comes back. */
    private static void awayWhileTheJobEnds(ActivityController<?> screen) {
        // Pausing and idling first lets the job end while the screen is paused; stop, restart and
        // resume then bring the screen back, so the result must be shown on return.
        screen.pause();
        idle();
        screen.stop().restart().resume();
        idle();
    }

    private static VideoCropBinding binding(VideoCropActivity activity) {
        // The binding field is read by reflection from the activity.
        return ReflectionHelpers.getField(activity, "binding");
    }

    private static Intent resultScreen(Activity activity) throws InterruptedException {
        // Waits for any started activity, then takes it off the queue and checks that it is the
        // result screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void resizeToHalfOpensTheResult() throws Exception {
        VideoActivity a = open(VideoActivity.class, new Intent().putExtra("SelectedVideoPathKey", input.getPath()));
        a.binding.btnResize.performClick();
        ListView rows = a.resizeDialog.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        Intent next = resultScreen(a);
        // The default of true makes a missing extra fail, so this proves the resize path sets
        // isCropVideo to false.
        assertFalse(next.getBooleanExtra("isCropVideo", true));
        File out = new File(next.getStringExtra("SelectedVideoPathKey"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/Back end/Video/Resize"), out.getParentFile());
        double[] facts = probe(out);
        assertEquals(160, facts[0], 0);
        assertEquals(120, facts[1], 0);
        // The resize screen finishes once it has started the result screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void cropOfAChosenSliceAndSquare() throws Exception {
        VideoActivity resize = open(VideoActivity.class, new Intent().putExtra("SelectedVideoPathKey", input.getPath()));
        resize.binding.btnCrop.performClick();
        // The crop screen is started for a result, so its intent is taken from that queue and the
        // screen is opened by hand.
        Intent cropIntent = shadowOf(resize).getNextStartedActivityForResult().intent;
        VideoCropActivity a = open(VideoCropActivity.class, cropIntent);
        VideoCropBinding b = binding(a);
        b.cropSizeButton.performClick();
        b.cropOptionsPanel.cropSquareButton.performClick();
        // Child 1 of the crop view is the crop window, and its rect gives the corner to grab 2 px
        // inside the edge.
        RectF frame = ((CropWindowView) b.cropVideoView.getChildAt(1)).getWindowRect();
        drag(b.cropVideoView, frame.right - 2, frame.bottom - 2, frame.right - frame.width() / 3, frame.bottom - frame.height() / 3);
        Rect crop = b.cropVideoView.getCropRect();
        // After squaring and dragging the corner a third of the way in, right and bottom must
        // agree within one pixel and the width must drop below 200.
        assertTrue(crop.toString(), Math.abs(crop.right - crop.bottom) <= 1 && crop.right < 200);
        int width = b.videoSliceSeekBar.getWidth();
        // Drags the left thumb from the start to 40% of the bar and the right thumb from the end
        // to 80%; the check asks only for a start at 2000 ms or later and a span of at least 2000
        // ms.
        drag(b.videoSliceSeekBar, 0, 20, width * 0.4f, 20);
        drag(b.videoSliceSeekBar, width, 20, width * 0.8f, 20);
        long start = b.videoSliceSeekBar.getLeftProgress(), end = b.videoSliceSeekBar.getRightProgress();
        assertTrue(start + ".." + end, start >= 2000 && end - start >= 2000);

        // Done opens a confirmation dialog, and its positive button starts the job.
        b.cropDoneButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = resultScreen(a);
        assertTrue(next.getBooleanExtra("isCropVideo", false));
        double[] facts = probe(new File(next.getStringExtra("SelectedVideoPathKey")));
        // The output width and height must equal crop.right and crop.bottom exactly.
        assertEquals(crop.right, facts[0], 0);
        assertEquals(crop.bottom, facts[1], 0);
        assertEquals((end - start) / 1000, facts[2], 0.15);
        // Hands the crop screen's result code back to the resize screen, which then finishes.
        shadowOf(resize).receiveResult(cropIntent, shadowOf(a).getResultCode(), null);
        assertTrue(resize.isFinishing());
    }

    @Test
    public void failedCommandReportsFailureAndDeletesTheOutput() throws Exception {
        File broken = new File(app.getExternalFilesDir(null), "broken.mp4");
        // Three junk bytes with believable 320x240, 6 s facts let the screen accept the file while
        // ffmpeg fails on it.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        facts(broken, 320, 240, 6000);
        VideoCropActivity a = open(VideoCropActivity.class, new Intent().putExtra("SelectedVideoPathKey", broken.getPath()));
        binding(a).cropDoneButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Your performing task failed", ShadowToast.getTextOfLatestToast());
        // One media row was reserved for the output; the row stays in MediaRows, but its file is
        // gone.
        assertEquals(1, MediaRows.rows.size());
        assertFalse(new File(MediaRows.rows.values().iterator().next()).exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resizeOfAPortraitPhoneVideoWithoutABitrateKeepsItsShownShape() throws Exception {
        File turned = turned(new File(app.getExternalFilesDir(null), "turned.mp4"));
        // With the bitrate removed and the 90 degree tag present, the shown 240x320 shape halves
        // to 120x160.
        ShadowMediaMetadataRetriever.addMetadata(turned.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
        VideoActivity a = open(VideoActivity.class, new Intent().putExtra("SelectedVideoPathKey", turned.getPath()));
        resizeToHalf(a);
        double[] facts = probe(new File(resultScreen(a).getStringExtra("SelectedVideoPathKey")));
        assertEquals(120, facts[0], 0);
        assertEquals(160, facts[1], 0);
    }

    @Test
    public void jobsThatEndWhileTheScreenIsAwayShowTheirResultOnReturn() throws Exception {
        ActivityController<VideoActivity> resize = screen(VideoActivity.class, new Intent().putExtra("SelectedVideoPathKey", input.getPath()));
        resizeToHalf(resize.get());
        awayWhileTheJobEnds(resize);
        assertEquals(160, probe(new File(resultScreen(resize.get()).getStringExtra("SelectedVideoPathKey")))[0], 0);
        // The resize screen is fully torn down before the crop screen repeats the same
        // away-and-back cycle.
        resize.pause().stop().destroy();

        ActivityController<VideoCropActivity> crop = screen(VideoCropActivity.class, new Intent().putExtra("SelectedVideoPathKey", input.getPath()));
        binding(crop.get()).cropDoneButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The crop is confirmed with no changes, so the output keeps the full 320 width.
        awayWhileTheJobEnds(crop);
        assertEquals(320, probe(new File(resultScreen(crop.get()).getStringExtra("SelectedVideoPathKey")))[0], 0);
    }
}
