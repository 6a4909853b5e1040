/*
 * Drives the photo path end to end under Robolectric with native graphics. A synthetic PNG with
 * two near-identical blues and a red square is written to disk, picked through
 * PhotoPickupActivity, cropped in CropImageActivity, edited in ImageEditorActivity1 and handed to
 * BackGroundActivity. The screens exchange the image through AppGlobals.selectedImageUri and a
 * crop.png in the app's imageDir, so each test seeds these before it builds the screen it checks.
 * Touches are single-pointer MotionEvents in view coordinates, so source pixels are turned into
 * screen points with the displayed scale and centring offsets. idle() is called after each step
 * that posts work.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.CropWindowView;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.activity.VideoActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import unnamed.AppGlobals;
import unnamed.EraserView;
import unnamed.GallerySelection;
import unnamed.Share;

/** Pick, crop, erase (magic, eraser, repair, undo/redo) and hand the result on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    /**
     * The two blues differ by 8 in every channel (0x20 to 0x28, 0x40 to 0x48, 0xC0 to 0xC8). The
     * editor test expects the magic tool to clear both at threshold 10 but to keep the second at
     * threshold 0.
     */
    static final int BLUE = 0xFF2040C0, BLUE2 = 0xFF2848C8, RED = 0xFFE02020;

    /**
     * Runs the tasks queued on the main looper, so posted layout and decode callbacks have run
     * before the next assertion reads their results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 160x120: background blue (left half) and a slightly other blue (right half), a red square 60..100 x 40..80. */
    static File writeImage(File file) throws Exception {
        // ARGB_8888 keeps each set colour exact, and PNG is lossless at any quality, so decoded
        // pixels can be compared with the constants using assertEquals.
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++)
                b.setPixel(x, y, x >= 60 && x < 100 && y >= 40 && y < 80 ? RED : x < 80 ? BLUE : BLUE2);
        // Starting from an opaque bitmap means the final hasAlpha check can only pass if the
        // editor itself made a bitmap with transparency.
        b.setHasAlpha(false); // opaque, as a photo decodes
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Down time and event time are the same instant and metaState is 0; the event is recycled once
     * dispatch returns.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void galleryPickThenCropWritesChosenRectangle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Uri picked = Uri.fromFile(writeImage(new File(app.getCacheDir(), "picked.png")));

        // the menus' Gallery entry: the picker hands the image on to the crop screen
        Intent pick = new Intent(app, PhotoPickupActivity.class).putExtra("GallerySelectionKey", GallerySelection.Image);
        PhotoPickupActivity picker = Robolectric.buildActivity(PhotoPickupActivity.class, pick).setup().get();
        // The picker starts the system chooser for a result as soon as it is set up; the chooser's
        // MIME type shows which kind of media was asked for.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("image/*", system.getType());
        // Returns what the system chooser would return: RESULT_OK with the picked file as data.
        // The picker then stores the uri globally and starts the crop screen.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, AppGlobals.selectedImageUri);
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        idle();
        CropWindowView frame = activity.findViewById(R.id.crop_window);
        // The window covers the displayed image, so width / 160 gives screen pixels per source
        // pixel. For a 320-pixel-wide window, scale is 2 and source (70, 50) lies 140, 100 from
        // the corner.
        RectF w = frame.getWindowRect();
        float scale = w.width() / 160;
        // drag the top-left corner to source pixel (70, 50), inside the red square
        touch(frame, MotionEvent.ACTION_DOWN, w.left, w.top);
        touch(frame, MotionEvent.ACTION_MOVE, w.left + 70 * scale, w.top + 50 * scale);
        touch(frame, MotionEvent.ACTION_UP, w.left + 70 * scale, w.top + 50 * scale);
        activity.findViewById(R.id.iv_crop_done).performClick();

        Bitmap out = BitmapFactory.decodeFile(new File(app.getDir("imageDir", Context.MODE_PRIVATE), "crop.png").getPath());
        // The top-left moves to (70, 50) and the bottom-right stays at (160, 120), leaving 160 −
        // 70 = 90 by 120 − 50 = 70. The delta of 1 absorbs rounding from the scaled touch.
        assertEquals(90, out.getWidth(), 1);
        assertEquals(70, out.getHeight(), 1);
        // Output (2, 2) maps to source (72, 52), inside the red square at 60..100 x 40..80. The
        // bottom-right pixel maps to (159, 119), in the right half, so it is BLUE2.
        assertEquals(RED, out.getPixel(2, 2));
        assertEquals(BLUE2, out.getPixel(out.getWidth() - 1, out.getHeight() - 1));
        assertEquals(ImageEditorActivity1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the other kind: a picked video goes to the video screen with its file path
        pick.putExtra("GallerySelectionKey", GallerySelection.Video);
        picker = Robolectric.buildActivity(PhotoPickupActivity.class, pick).setup().get();
        system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("video/*", system.getType());
        File video = new File(app.getCacheDir(), "clip.mp4");
        // An empty file is enough, because only its path is checked downstream.
        video.createNewFile();
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("SelectedVideoPathKey"));
    }

    @Test
    public void aFileThatIsNoImageClosesTheCropScreenWithAToast() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        AppGlobals.selectedImageUri = Uri.fromFile(text);
        // Built with no intent: the crop screen reads AppGlobals.selectedImageUri and must already
        // be finishing when setup returns.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Could not open the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorWithoutADecodableCropClosesWithAToast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A content uri that nothing resolves. With no crop.png in imageDir, the editor must
        // close.
        AppGlobals.selectedImageUri = Uri.parse("content://picked/1");
        // no crop.png in imageDir
        ImageEditorActivity1 editor = Robolectric.buildActivity(ImageEditorActivity1.class).setup().get();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals("Could not open the image", ShadowToast.getTextOfLatestToast());
        // a handed-over folder whose crop.png is no image
        Files.write(new File(app.getCacheDir(), "crop.png").toPath(), "not an image".getBytes());
        // The "cropfile" extra points the editor at another folder, here the cache dir holding an
        // unreadable crop.png.
        Intent intent = new Intent(app, ImageEditorActivity1.class).putExtra("cropfile", app.getCacheDir().getPath());
        editor = Robolectric.buildActivity(ImageEditorActivity1.class, intent).setup().get();
        idle();
        assertTrue(editor.isFinishing());
        // A count of 2 shows that the second failing editor raised its own toast, separate from
        // the first.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void editorPausedBeforeItsCanvasIsBuiltGetsItsToolsOnResume() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The image is written as crop.png in imageDir, the file the editor loads, and is also set
        // as the selected uri.
        AppGlobals.selectedImageUri = Uri.fromFile(writeImage(new File(app.getDir("imageDir", Context.MODE_PRIVATE), "crop.png")));
        // paused, as under a dialog screen, before its first layout
        ActivityController<ImageEditorActivity1> controller = Robolectric.buildActivity(ImageEditorActivity1.class).create().start().resume().pause().visible();
        idle();
        // Resuming again must connect the tools to the canvas built meanwhile: selecting tab 1
        // then puts the canvas in mode 0, the eraser mode seen in the next test.
        controller.resume();
        idle();
        ((TabLayout) controller.get().findViewById(R.id.simpleTabLayout)).getTabAt(1).select();
        assertEquals(0, ((EraserView) ((RelativeLayout) controller.get().findViewById(R.id.mainLayout)).getChildAt(0)).getMode());
    }

    @Test
    public void editorErasesRepairsUndoesAndHandsOnTheResult() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppGlobals.selectedImageUri = Uri.fromFile(writeImage(new File(app.getDir("imageDir", Context.MODE_PRIVATE), "crop.png")));
        ImageEditorActivity1 editor = Robolectric.buildActivity(ImageEditorActivity1.class).setup().get();
        idle();
        idle();
        // On opening, the editor starts a screen for a result with the "s" extra set to "s2".
        assertEquals("s2", shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("s"));

        RelativeLayout main = editor.findViewById(R.id.mainLayout);
        EraserView canvas = (EraserView) main.getChildAt(0);
        View undo = editor.findViewById(R.id.tv_undo1), redo = editor.findViewById(R.id.tv_redo1);
        Bitmap result = canvas.getResult();
        // The result bitmap is scaled from the 160-wide source by k and centred in the canvas. For
        // a 400-wide canvas and a 320-wide result, k is 2 and ox is 40.
        float k = result.getWidth() / 160f;
        float ox = (canvas.getWidth() - result.getWidth()) / 2f, oy = (canvas.getHeight() - result.getHeight()) / 2f;
        // Sample points, scaled by k into result pixels: (10, 10) in the left blue, (150, 110) in
        // the right blue and (80, 60) at the centre of the red square.
        int[] bg = {(int) (10 * k), (int) (10 * k)}, bg2 = {(int) (150 * k), (int) (110 * k)}, red = {(int) (80 * k), (int) (60 * k)};
        // Nothing has been edited, so there is no history to undo.
        assertFalse(undo.isEnabled());

        // magic at threshold 10 clears both blues and leaves the red square
        ((SeekBar) editor.findViewById(R.id.magic_seekbar)).setProgress(10);
        // One tap is enough for the magic tool; no move or up event is sent.
        touch(canvas, MotionEvent.ACTION_DOWN, ox + bg[0], oy + bg[1]);
        result = canvas.getResult();
        assertEquals(0, Color.alpha(result.getPixel(bg[0], bg[1])));
        assertEquals(0, Color.alpha(result.getPixel(bg2[0], bg2[1])));
        assertEquals(RED, result.getPixel(red[0], red[1]));
        assertTrue(undo.isEnabled());
        // leaving the magic tab and coming back keeps the erase
        TabLayout tabs = editor.findViewById(R.id.simpleTabLayout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertEquals(0, Color.alpha(canvas.getResult().getPixel(bg2[0], bg2[1])));
        // a lower threshold clears less: the other blue comes back
        undo.performClick();
        ((SeekBar) editor.findViewById(R.id.magic_seekbar)).setProgress(10);
        // The tap clears both blues at threshold 10. Lowering the bar to 0 afterwards reapplies
        // that same tap, so only the tapped blue stays cleared.
        touch(canvas, MotionEvent.ACTION_DOWN, ox + bg[0], oy + bg[1]);
        ((SeekBar) editor.findViewById(R.id.magic_seekbar)).setProgress(0);
        result = canvas.getResult();
        assertEquals(0, Color.alpha(result.getPixel(bg[0], bg[1])));
        assertEquals(BLUE2, result.getPixel(bg2[0], bg2[1]));

        // One undo returns to the original photo and disables undo, so changing the threshold did
        // not add a separate history step.
        undo.performClick();
        assertEquals(BLUE, canvas.getResult().getPixel(bg[0], bg[1]));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        // Redo restores the cleared state, and redo is disabled once no undone step is left.
        redo.performClick();
        assertEquals(0, Color.alpha(canvas.getResult().getPixel(bg[0], bg[1])));
        assertFalse(redo.isEnabled());

        // eraser: a drag clears the red square's middle (the circle works circleSpace above the finger)
        tabs.getTabAt(1).select();
        assertEquals(0, canvas.getMode());
        // The sb_offset progress is the gap between finger and circle, so every touch is placed
        // that far below the red point to land the circle on it.
        int space = ((SeekBar) editor.findViewById(R.id.sb_offset)).getProgress();
        // A drag of 10 pixels across the red centre, from 5 left to 5 right of it.
        touch(canvas, MotionEvent.ACTION_DOWN, ox + red[0] - 5, oy + red[1] + space);
        touch(canvas, MotionEvent.ACTION_MOVE, ox + red[0] + 5, oy + red[1] + space);
        touch(canvas, MotionEvent.ACTION_UP, ox + red[0] + 5, oy + red[1] + space);
        assertEquals(0, Color.alpha(canvas.getResult().getPixel(red[0], red[1])));
        // repair brings the original pixels back, the cleared background included
        tabs.getTabAt(2).select();
        assertEquals(EraserView.MODE_REPAIR, canvas.getMode());
        // A tap with no move is enough to repair at one point.
        touch(canvas, MotionEvent.ACTION_DOWN, ox + red[0], oy + red[1] + space);
        touch(canvas, MotionEvent.ACTION_UP, ox + red[0], oy + red[1] + space);
        result = canvas.getResult();
        assertEquals(RED, result.getPixel(red[0], red[1]));
        // The background far from the brush stays cleared, because repair acted only where the
        // brush went.
        assertEquals(0, Color.alpha(result.getPixel(bg[0], bg[1])));
        // Undo reverts only the repair; the redo after it puts it back, so the red square is
        // intact when the edit is completed.
        undo.performClick();
        assertEquals(0, Color.alpha(canvas.getResult().getPixel(red[0], red[1])));
        redo.performClick();

        // done: the result is BackGroundActivity's foreground
        editor.completeEdit(null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(BackGroundActivity.class.getName(), next.getComponent().getClassName());
        BackGroundActivity bgActivity = Robolectric.buildActivity(BackGroundActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) bgActivity.findViewById(R.id.iv_erase_img)).getDrawable()).getBitmap();
        assertEquals(RED, shown.getPixel(red[0], red[1]));
        assertEquals(0, Color.alpha(shown.getPixel(bg[0], bg[1])));
        // The second blue is opaque because the state restored by redo kept it, after the
        // threshold 0 reapplication.
        assertNotEquals(0, Color.alpha(shown.getPixel(bg2[0], bg2[1])));
        // The shown bitmap must be the very object in Share.cropBitmap, the hand-over point
        // between the two screens.
        assertEquals(Share.cropBitmap, shown);
        assertTrue(shown.hasAlpha()); // drawn with its erased pixels clear, though the photo was opaque
    }
}
