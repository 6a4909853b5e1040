/*
 * Keeps two ARGB copies of the source: an unchanged original that the repair paint samples, and a
 * mutable bitmap that every mode edits and onDraw shows. Undo and redo hold whole pixel arrays,
 * one width-by-height int array per step. A magic touch records its base pixels and point, so the
 * host can call clearMagic and applyMagic to retry it at a new threshold until another step, undo,
 * redo or mode change forgets the point. Each finished step calls ImageEditorActivity1.instance,
 * which must be set while this view takes touches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.crop.myphoto.editor.image.effects.activity.ImageEditorActivity1;

import java.util.ArrayList;

/**
 * The image editor's canvas. Mode 0 erases along a drag, MODE_REPAIR brings the original pixels
 * back the same way, MODE_MAGIC clears the pixels connected to the touched one whose colour lies
 * within the threshold, MODE_ZOOM pinches and drags the view. Each stroke or magic touch is one
 * undo step.
 */
public class EraserView extends View {
    public static final int MODE_MAGIC = 1;
    public static final int MODE_REPAIR = 2;
    public static final int MODE_ZOOM = 3;

    private final Bitmap original;
    private final Bitmap bitmap;
    private final Canvas bitmapCanvas;
    private final int width, height;
    /**
     * These centre the canvas area in the view: with viewWidth 1080 and canvasWidth 900, offsetX
     * is 90. Touches are shifted back by them and the bitmap is drawn at them.
     */
    private final float offsetX, offsetY;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each entry is a full pixel snapshot taken before a step; the last one is the state undo
     * returns to.
     */
    private final ArrayList<int[]> undoList = new ArrayList<>();
    private final ArrayList<int[]> redoList = new ArrayList<>();
    private int mode;
    private int circleSpace;
    /**
     * Brush diameter in pixels, used as the stroke width and as twice the radius of each dot and
     * of the cursor circle.
     */
    private int eraseOffset;
    private int magicThreshold;
    private int[] magicBase;
    /**
     * A magicX of -1 means there is no magic touch to clear or apply again.
     */
    private int magicX = -1, magicY;
    private boolean drawing;
    private float lastX, lastY;
    private float startRawX, startRawY, startTranslationX, startTranslationY, startSpacing, startScale;

    public EraserView(Context context, Bitmap source, int canvasWidth, int canvasHeight, int viewWidth, int viewHeight) {
        super(context);
        // Both copies are ARGB_8888 so pixel ints carry alpha; only the edited one is mutable.
        original = source.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true); // a photo (JPEG) decodes opaque; erased pixels must show through
        bitmapCanvas = new Canvas(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        offsetX = (viewWidth - canvasWidth) / 2f;
        offsetY = (viewHeight - canvasHeight) / 2f;
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // SRC with the original as shader writes the original's pixels, alpha included, at the
        // same positions, which relies on both bitmaps sharing one coordinate space.
        repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        repairPaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        repairPaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.RED);
        circlePaint.setStrokeWidth(2);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // A mode change forgets the magic point, so clearMagic and applyMagic cannot act on an
        // older touch.
        if (mode != this.mode) {
            magicX = -1;
        }
        this.mode = mode;
    }

    public void setCircleSpace(int circleSpace) {
        this.circleSpace = circleSpace;
    }

    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = eraseOffset;
    }

    public void setMagicThreshold(int magicThreshold) {
        this.magicThreshold = magicThreshold;
    }

    /** Takes back the last magic touch. */
    public void clearMagic() {
        if (magicX >= 0) {
            setPixels(magicBase);
        }
    }

    /** Does the last magic touch again, at the current threshold. */
    public void applyMagic() {
        if (magicX < 0) {
            return;
        }
        // magicBase is the very array stored as the last undo entry, so the fill works on a clone
        // to keep that snapshot intact.
        int[] pixels = magicBase.clone();
        int target = pixels[magicY * width + magicX];
        if (Color.alpha(target) != 0) {
            // Each pixel is cleared before it is pushed and cleared pixels fail isNear, so no
            // pixel is pushed twice and the stack never overflows.
            int[] stack = new int[pixels.length];
            int count = 0;
            pixels[magicY * width + magicX] = 0;
            stack[count++] = magicY * width + magicX;
            while (count > 0) {
                int i = stack[--count];
                int x = i % width;
                // Left and right become -1 at row edges so the fill does not wrap; up and down
                // past the image fail the bounds check. With width 100 and i 200 (x 0) they are
                // -1, 201, 100 and 300.
                int[] neighbours = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
                for (int j : neighbours) {
                    // Neighbours are compared with the touched colour, not with the pixel they
                    // were reached from, so a slow gradient stops where it leaves the threshold.
                    if (j >= 0 && j < pixels.length && isNear(pixels[j], target)) {
                        pixels[j] = 0;
                        stack[count++] = j;
                    }
                }
            }
        }
        setPixels(pixels);
    }

    /**
     * With threshold 20 and target (100,150,200), a colour (115,130,210) differs by 15, 20 and 10,
     * so it is near; a transparent colour never is.
     */
    private boolean isNear(int color, int target) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(target)) <= magicThreshold
                && Math.abs(Color.green(color) - Color.green(target)) <= magicThreshold
                && Math.abs(Color.blue(color) - Color.blue(target)) <= magicThreshold;
    }

    public Bitmap getResult() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    public void undo() {
        // Callers check canUndo first, since removing from an empty list throws.
        redoList.add(getPixels());
        setPixels(undoList.remove(undoList.size() - 1));
        magicX = -1;
    }

    public void redo() {
        undoList.add(getPixels());
        setPixels(redoList.remove(redoList.size() - 1));
        magicX = -1;
    }

    private int[] getPixels() {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private void setPixels(int[] pixels) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
    }

    /** Each change becomes one undo step, and the editor's undo/redo buttons follow. */
    private void startStep() {
        undoList.add(getPixels());
        redoList.clear();
        magicX = -1;
    }

    private void stepDone() {
        ImageEditorActivity1.instance.updateUndoButton();
        ImageEditorActivity1.instance.updateRedoButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_ZOOM) {
            zoom(event);
            return true;
        }
        float x = event.getX() - offsetX;
        float y = event.getY() - offsetY;
        if (mode == MODE_MAGIC) {
            // Only a press inside the bitmap starts a magic touch; moves and releases are ignored.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && x >= 0 && y >= 0 && x < width && y < height) {
                startStep();
                magicBase = undoList.get(undoList.size() - 1);
                magicX = (int) x;
                magicY = (int) y;
                applyMagic();
                stepDone();
            }
            return true;
        }
        // the circle works at circleSpace above the finger, so the finger does not hide it
        y -= circleSpace;
        Paint paint = mode == MODE_REPAIR ? repairPaint : erasePaint;
        paint.setStrokeWidth(eraseOffset);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStep();
                drawing = true;
                bitmapCanvas.drawCircle(x, y, eraseOffset / 2f, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move joins the previous point to this one, with a dot to round the joint.
                bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
                bitmapCanvas.drawCircle(x, y, eraseOffset / 2f, paint);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                stepDone();
                break;
        }
        // Kept for every action: the next line starts here, and onDraw places the cursor here,
        // circleSpace above the finger.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // After a finger lifts, the drag restarts from the remaining finger's position, and a
            // startSpacing of 0 stops scaling until a new second finger lands.
            case MotionEvent.ACTION_POINTER_UP:
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                startSpacing = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // the event is in this view's own (scaled) coordinates; on screen it is scale times that
                startSpacing = spacing(event) * getScaleX();
                startScale = getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && startSpacing > 0) {
                    // With startScale 1 and startSpacing 200 screen pixels, fingers 150 apart in
                    // view units at scale 1.5 span 225, giving a scale of 1.125.
                    float scale = startScale * spacing(event) * getScaleX() / startSpacing;
                    setScaleX(scale);
                    setScaleY(scale);
                } else if (event.getPointerCount() == 1) {
                    setTranslationX(startTranslationX + event.getRawX() - startRawX);
                    setTranslationY(startTranslationY + event.getRawY() - startRawY);
                }
                break;
        }
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, offsetX, offsetY, null);
        if (drawing) {
            canvas.drawCircle(lastX + offsetX, lastY + offsetY, eraseOffset / 2f, circlePaint);
        }
    }
}
