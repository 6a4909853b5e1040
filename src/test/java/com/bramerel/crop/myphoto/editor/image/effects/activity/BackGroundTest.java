/*
 * Robolectric tests, run in native graphics mode so that bitmaps hold real pixels, drive the
 * background screen that places the cut-out from Share.cropBitmap over a chosen background. setUp
 * builds the foreground bitmap and starts the activity. The helpers pickGalleryBackground and
 * twist feed the activity a gallery result and two-finger gestures. The tests check how dragging
 * and rotation change the foreground's image matrix, and that each background source works: a
 * bundled asset, the gallery, the camera and the colour picker. They also check a camera result
 * delivered after recreation, and that saving writes a PNG which the full-screen view shows and
 * the My Photos grid lists.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import static com.bramerel.crop.myphoto.editor.image.effects.activity.PhotoEditorTest.idle;
import static com.bramerel.crop.myphoto.editor.image.effects.activity.PhotoEditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.util.GradientView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppGlobals;
import unnamed.GallerySelection;
import unnamed.Share;

/** The cut-out over a background, saved, shown and listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackGroundTest {
    Application app;
    /**
     * Kept so tests can pause, resume or recreate the screen around other activities.
     */
    ActivityController<BackGroundActivity> controller;
    /**
     * Reassigned after recreate(), because the recreated screen is a new instance.
     */
    BackGroundActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the globals already hold a picked image when it is
        // created.
        AppGlobals.selectedImageUri = Uri.parse("content://picked/1");
        // the foreground: transparent, a red 40x40 square in the middle
        Share.cropBitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Share.cropBitmap.eraseColor(Color.TRANSPARENT);
        // Fills x 30 to 69 and y 20 to 59, a 40x40 square centred at (50, 40) in the 100x80
        // bitmap.
        for (int y = 20; y < 60; y++) for (int x = 30; x < 70; x++) Share.cropBitmap.setPixel(x, y, Color.RED);
        controller = Robolectric.buildActivity(BackGroundActivity.class).setup();
        activity = controller.get();
        // Runs posted work so that layout and the initial images are in place before any test.
        idle();
    }

    /**
     * Reads the pixels of the background image view; this expects its drawable to be a
     * BitmapDrawable.
     */
    Bitmap background() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_bg)).getDrawable()).getBitmap();
    }

    /** A gallery image (160x120), through the picker in background mode. */
    void pickGalleryBackground() throws Exception {
        // Storage is granted so the picker starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onClickBGCamera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GallerySelection.Image, next.getSerializableExtra("GallerySelectionKey"));
        // The background screen is paused while the picker is in front, as the system would do.
        controller.pause();
        PhotoPickupActivity picker = Robolectric.buildActivity(PhotoPickupActivity.class, next).setup().get();
        // The picker at once starts the system chooser for a result; answering that result is what
        // makes the picker finish.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        File picked = PhotoEditorTest.writeImage(new File(app.getCacheDir(), "bg.png"));
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(picker.isFinishing());
        // On resume the screen loads the picked image, and idle() lets that load complete.
        controller.resume();
        idle();
    }

    @Test
    public void dragMovesForegroundAndEachSourceBecomesTheBackground() throws Exception {
        ImageView fg = activity.findViewById(R.id.iv_erase_img);
        float[] before = new float[9], after = new float[9];
        fg.getImageMatrix().getValues(before);
        // A drag from (100, 100) to (130, 120) must shift the matrix's translation by exactly (30,
        // 20).
        touch(fg, MotionEvent.ACTION_DOWN, 100, 100);
        touch(fg, MotionEvent.ACTION_MOVE, 130, 120);
        touch(fg, MotionEvent.ACTION_UP, 130, 120);
        fg.getImageMatrix().getValues(after);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(20, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);

        // a bundled background
        activity.findViewById(R.id.iv_background).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        BgSelectActivity select = Robolectric.buildActivity(BgSelectActivity.class, next).setup().get();
        GridView grid = select.findViewById(R.id.gv_backgrounds);
        // The grid has one entry per file under assets/backgrounds.
        assertEquals(app.getAssets().list("backgrounds").length, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        // Decodes the same asset file so its pixel at (5, 5) can be compared with the background
        // now shown.
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open("backgrounds/" + grid.getAdapter().getItem(1)));
        controller.resume();
        assertEquals(asset.getPixel(5, 5), background().getPixel(5, 5));

        pickGalleryBackground();
        // These are the colours that PhotoEditorTest.writeImage puts at those points of the
        // 160x120 image.
        assertEquals(PhotoEditorTest.BLUE, background().getPixel(5, 5));
        assertEquals(PhotoEditorTest.RED, background().getPixel(70, 50));

        // a camera photo, loaded with Glide
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onClickBGCamera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 60x40 magenta landscape photo, written to imagePath, which is the file the capture
        // intent targets.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(activity.imagePath)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The photo loads off the main thread, so the loop sleeps in real time and idles the
        // looper until magenta appears or ten seconds pass.
        for (long end = SystemClock.uptimeMillis() + 10000; background().getPixel(5, 5) != Color.MAGENTA && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Color.MAGENTA, background().getPixel(5, 5));
        // the area took the landscape photo's size; the dragged cut-out still lies inside it
        idle();
        // The red square's source rectangle, mapped through the foreground matrix, must still fit
        // inside the view after the area resized.
        RectF square = new RectF(30, 20, 70, 60);
        fg.getImageMatrix().mapRect(square);
        assertTrue(new RectF(0, 0, fg.getWidth(), fg.getHeight()).contains(square));

        // a colour from the picker's hue strip (a third of the way: green)
        activity.findViewById(R.id.iv_color_picker).performClick();
        idle();
        GradientView hues = activity.popupView.findViewById(R.id.top);
        // y = 5 keeps the touch inside the strip's height.
        touch(hues, MotionEvent.ACTION_DOWN, hues.getWidth() / 3f, 5);
        assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.iv_bg).getBackground()).getColor());
    }

    @Test
    public void aCameraPhotoTakenWhileTheScreenIsRecreatedBecomesTheBackground() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onClickBGCamera(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(activity.imagePath)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result reaches the recreated instance, so the photo path must survive recreation for
        // the background to load.
        activity = controller.recreate().get();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ImageView bg = activity.findViewById(R.id.iv_bg);
        // Waits until the background view has any drawable, for at most ten seconds of wall time.
        for (long end = System.currentTimeMillis() + 10000; bg.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Color.MAGENTA, background().getPixel(5, 5));
    }

    /** Two fingers 100px apart about (x, y) go down at angle a (degrees), turn to angle b and lift. */
    static void twist(View v, float x, float y, double a, double b) {
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int k = 0; k < actions.length; k++) {
            // Only the first DOWN and the last UP carry a single pointer; the three middle events
            // carry both.
            int count = k == 0 || k == 4 ? 1 : 2;
            // The first two events use angle a and the rest use b, so the single move turns the
            // pair from a to b.
            double angle = Math.toRadians(k < 2 ? a : b);
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                // The fingers sit 50 px either side of (x, y) along the angle; for a = 0 they are
                // at (x-50, y) and (x+50, y), and for 90 at (x, y-50) and (x, y+50).
                coords[i].x = x + (i == 0 ? -50 : 50) * (float) Math.cos(angle);
                coords[i].y = y + (i == 0 ? -50 : 50) * (float) Math.sin(angle);
            }
            long t = SystemClock.uptimeMillis();
            // The remaining arguments are metaState 0, buttonState 0, x and y precision 1,
            // deviceId 0, edgeFlags 0, source 0 and flags 0.
            MotionEvent e = MotionEvent.obtain(t, t, actions[k], count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void twoQuarterTurnsAndAHalfTurnBackLeaveTheCutOutWhereItWas() {
        ImageView fg = activity.findViewById(R.id.iv_erase_img);
        float[] before = new float[9], after = new float[9];
        fg.getImageMatrix().getValues(before);
        // The turns of +90, +90 and -180 add up to zero about one centre with a constant finger
        // spread, so rotation, scale and translation should all return.
        twist(fg, 150, 150, 0, 90);
        twist(fg, 150, 150, 90, 180);
        twist(fg, 150, 150, 180, 0);
        fg.getImageMatrix().getValues(after);
        // All nine matrix entries must match within 0.01, which catches drift in any component.
        for (int i = 0; i < 9; i++) assertEquals(before[i], after[i], 0.01);
    }

    @Test
    public void saveWritesTheCompositionShowsAndListsIt() throws Exception {
        // Before any save, the grid is empty and the no-photos label is shown.
        MyPhotosActivity empty = Robolectric.buildActivity(MyPhotosActivity.class).setup().get();
        assertEquals(0, ((GridView) empty.findViewById(R.id.gv_my_photos)).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_photos).getVisibility());

        pickGalleryBackground();
        activity.findViewById(R.id.iv_save).performClick();
        Intent shown = null;
        // Saving completes asynchronously, so the test polls for up to ten seconds until the
        // full-screen screen is started.
        for (long end = SystemClock.uptimeMillis() + 10000; shown == null && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
            shown = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FullScreenImageActivity.class.getName(), shown.getComponent().getClassName());

        // the PNG holds the red square where the foreground lies, centred over the picked landscape image
        MyPhotosActivity list = Robolectric.buildActivity(MyPhotosActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.gv_my_photos);
        assertEquals(1, grid.getCount());
        File saved = (File) grid.getItemAtPosition(0);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        ImageView fg = activity.findViewById(R.id.iv_erase_img);
        RectF square = new RectF(30, 20, 70, 60);
        fg.getImageMatrix().mapRect(square);
        // The square is centred vertically in the foreground view, within one pixel.
        assertEquals(fg.getHeight() / 2f, square.centerY(), 1);
        // PNG coordinates match view coordinates here, so the mapped centre of the square must be
        // red in the file.
        assertEquals(Color.RED, png.getPixel((int) square.centerX(), (int) square.centerY()));
        // A corner pixel comes from the picked gallery image.
        assertEquals(PhotoEditorTest.BLUE, png.getPixel(1, 1));

        FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, shown).setup().get();
        Bitmap onScreen = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.iv_full_image)).getDrawable()).getBitmap();
        // The full-screen view must show exactly the saved pixels.
        assertTrue(png.sameAs(onScreen));

        grid.performItemClick(null, 0, 0);
        // Tapping a grid item passes the file path under the "avairy" extra.
        assertEquals(saved.getPath(), shadowOf(list).getNextStartedActivity().getStringExtra("avairy"));
    }
}
