/*
 * Exercises NewVideoCropActivity on real video files made by VideoTestKit: cropping by dragging
 * the window and the range bar, resizing through a dialog, and how the screen closes for a zero
 * range, a missing file, a null path or a refused permission. Each test opens the screen with
 * getStartIntent and setup, then drains the main looper. Output arrives asynchronously, so tests
 * poll with waitFor for the next started activity before they probe the file's width, height and
 * duration. setUp grants storage permission and writes input.mp4 into the app's external files
 * folder; outputs lists what landed under the public Movies folder.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess;

import static com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.VideoTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.NewVideoCropActivity;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.VideoShowActivity;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.CropWindowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTestKit.ScannerShadow.class)
public class NewVideoCropActivityTest {
    private Application app;
    private File input;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        input = video(new File(app.getExternalFilesDir(null), "input.mp4"));
    }

    private NewVideoCropActivity open(String path) {
        return screen(path).get();
    }

    /**
     * Returns the controller rather than the activity, so tests can drive later lifecycle steps
     * such as pause and destroy.
     */
    private ActivityController<NewVideoCropActivity> screen(String path) {
        ActivityController<NewVideoCropActivity> screen = Robolectric.buildActivity(NewVideoCropActivity.class,
                NewVideoCropActivity.getStartIntent(app, path)).setup();
        idle();
        return screen;
    }

    /**
     * Presses the positive button of the most recently shown dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static File[] outputs(String kind) {
        // listFiles gives null when the folder does not exist yet; it is mapped to an empty array
        // so length checks also work before any output.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Back end/Video/" + kind).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void cropsTheChosenRectangleFromTheRangeStart() throws Exception {
        NewVideoCropActivity a = open(input.getAbsolutePath());
        assertEquals("00:06", a.durationText.getText().toString());
        // Child 1 of the crop view is the CropWindowView overlay that the drags move.
        RectF frame = ((CropWindowView) a.cropVideoView.getChildAt(1)).getWindowRect();
        // The top-left corner is pulled a quarter of the way in and the bottom-right corner an
        // eighth, so all four edges leave the frame.
        drag(a.cropVideoView, frame.left + 2, frame.top + 2, frame.left + frame.width() / 4, frame.top + frame.height() / 4);
        drag(a.cropVideoView, frame.right - 2, frame.bottom - 2, frame.right - frame.width() / 8, frame.bottom - frame.height() / 8);
        Rect crop = a.cropVideoView.getCropRect();
        // right and bottom hold the crop's width and height, as the probe checks below show. So
        // left + right < 320 and top + bottom < 240 mean the crop sits strictly inside the frame.
        assertTrue(crop.toString(), crop.left > 0 && crop.top > 0 && crop.left + crop.right < 320 && crop.top + crop.bottom < 240);
        int width = a.rangeSeekbar.getWidth();
        // The thumbs go to 38% and 72% of the bar. On the 6 s input that is about 2280 and 4320
        // ms, inside the asserted bounds and with a start off a whole second.
        drag(a.rangeSeekbar, 0, 20, width * 0.38f, 20);
        drag(a.rangeSeekbar, width, 20, width * 0.72f, 20);
        long start = (Long) a.rangeSeekbar.getSelectedMinValue(), end = (Long) a.rangeSeekbar.getSelectedMaxValue();
        assertTrue(start + ".." + end, start > 1500 && end < 5000 && start % 1000 >= 100);
        // The progress text shows whole seconds of the start: 2280 ms gives 00:02.
        assertEquals("00:0" + start / 1000, a.progressText.getText().toString());

        a.cropDoneButton.performClick();
        confirm();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCropVideo", false));
        // The crop screen reports RESULT_OK and finishes as it opens the show screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        File out = new File(next.getStringExtra("SelectedVideoPathKey"));
        double[] facts = probe(out);
        // probe gives width, height and duration in seconds; the width and height must equal the
        // crop's size exactly.
        assertEquals(crop.right, facts[0], 0);
        assertEquals(crop.bottom, facts[1], 0);
        // The duration may be off by up to 0.15 s from the chosen range.
        assertEquals((end - start) / 1000.0, facts[2], 0.15);
        // the first frame is the source's frame at the range start, not at 0
        String area = crop.right + ":" + crop.bottom + ":" + crop.left + ":" + crop.top;
        byte[] first = frame(out, 0, "iw:ih:0:0");
        // The first output frame must be less than half as different from the source frame at the
        // range start as from the source frame at 0.
        assertTrue(difference(first, frame(input, start / 1000.0, area)) * 2 < difference(first, frame(input, 0, area)));
    }

    @Test
    public void resizesToHalfAfterAClosedDialogChangedNothing() throws Exception {
        NewVideoCropActivity a = open(input.getAbsolutePath());
        // While the resize dialog is open the done button is hidden; cancelling must bring it back
        // and write no file.
        a.resizeLayout.performClick();
        assertTrue(a.resizeDialog.isShowing());
        assertEquals(View.GONE, a.cropDoneButton.getVisibility());
        a.resizeDialog.cancel();
        idle();
        assertEquals(View.VISIBLE, a.cropDoneButton.getVisibility());
        assertEquals(0, outputs("Resize").length);

        a.resizeLayout.performClick();
        ListView rows = a.resizeDialog.findViewById(android.R.id.list);
        // Nine size rows are offered. Row 3 is the half size: the 320 by 240 input becomes 160 by
        // 120.
        assertEquals(9, rows.getCount());
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        assertFalse(a.resizeDialog.isShowing());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("isCropVideo", true));
        double[] facts = probe(new File(next.getStringExtra("SelectedVideoPathKey")));
        assertEquals(160, facts[0], 0);
        assertEquals(120, facts[1], 0);
    }

    @Test
    public void zeroRangeRunsNoFfmpegAndMissingFileCloses() throws Exception {
        NewVideoCropActivity a = open(input.getAbsolutePath());
        // Dragging the max thumb to the far left makes the range end at 0.
        drag(a.rangeSeekbar, a.rangeSeekbar.getWidth(), 20, 0, 20);
        assertEquals(0L, a.rangeSeekbar.getSelectedMaxValue());
        a.cropDoneButton.performClick();
        confirm();
        // There is no next activity to wait for, so a fixed sleep and a drain give any background
        // work time to post its toast.
        Thread.sleep(500);
        idle();
        assertEquals("Please select video duration", ShadowToast.getTextOfLatestToast());
        assertEquals(0, outputs("Crop").length);
        assertNull(shadowOf(a).getNextStartedActivity());

        NewVideoCropActivity missing = open(new File(input.getParent(), "gone.mp4").getAbsolutePath());
        assertEquals("File doesn't exists", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void resizeOfAPortraitPhoneVideoKeepsItsShownShape() throws Exception {
        // The rotated source is shown in portrait, so half size must come out 120 by 160 and not
        // 160 by 120.
        NewVideoCropActivity a = open(turned(new File(input.getParent(), "turned.mp4")).getAbsolutePath());
        a.resizeLayout.performClick();
        ListView rows = a.resizeDialog.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        double[] facts = probe(new File(shadowOf(a).getNextStartedActivity().getStringExtra("SelectedVideoPathKey")));
        assertEquals(120, facts[0], 0);
        assertEquals(160, facts[1], 0);
    }

    @Test
    public void videoLoadsOnceTheAskedPermissionIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewVideoCropActivity a = open(input.getAbsolutePath());
        // With permission denied, the screen asks for it with request code 100 and keeps the
        // loading dialog up.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(a.loadingDialog.isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand once the permission has been granted; loading
        // then completes and the duration appears.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(a.loadingDialog.isShowing());
        assertEquals("00:06", a.durationText.getText().toString());
    }

    @Test
    public void screensWithoutAPlayerCloseAndEndCleanly() {
        ActivityController<NewVideoCropActivity> noPath = screen(null);
        assertEquals("input and output paths must be valid and not null", ShadowToast.getTextOfLatestToast());
        assertTrue(noPath.get().isFinishing());
        // Tearing down a screen that never got a player must not throw.
        noPath.pause().stop().destroy();

        // the storage permission is refused
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<NewVideoCropActivity> refused = screen(input.getAbsolutePath());
        refused.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.get().isFinishing());
        refused.pause().stop().destroy();
        // After a refused screen is destroyed, its wake lock must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
