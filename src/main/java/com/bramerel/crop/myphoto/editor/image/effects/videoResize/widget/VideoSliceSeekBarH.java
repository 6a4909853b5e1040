/*
 * Maps long values in 0..maxValue to x positions on a track inset by one thumb width on each side,
 * and maps x back to values. At ACTION_DOWN a drag takes the nearest thumb. Each move clamps that
 * thumb against the other thumb, keeping at least progressMinDiff between them, and reports both
 * values to the listener. setLeftProgress and setRightProgress report the same way.
 * setPlayingProgress does not invalidate, so callers follow it with updatePlayingThumb to redraw
 * the marker.
 */
package com.bramerel.crop.myphoto.editor.image.effects.videoResize.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the video's duration: two thumbs pick a slice, a marker shows the playing position.
 * getSelectedThumb() is 1 while the left thumb moves and 2 while the right one does.
 */
public class VideoSliceSeekBarH extends View {
    public interface SeekBarChangeListener {
        void onValuesChanged(long leftThumb, long rightThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb width in pixels is 12 dp scaled by screen density, so at density 2 it is 24 px. It is
     * also the track's inset on each side.
     */
    private final float thumbWidth;
    private long maxValue, leftProgress, rightProgress, playingProgress;
    /**
     * selectedThumb is 0 when no drag is under way.
     */
    private int progressMinDiff, selectedThumb;
    private boolean sliceBlocked;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBarH(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(long leftProgress) {
        this.leftProgress = leftProgress;
        changed();
    }

    public void setRightProgress(long rightProgress) {
        this.rightProgress = rightProgress;
        changed();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setPlayingProgress(long playingProgress) {
        this.playingProgress = playingProgress;
    }

    /** While blocked the thumbs do not move. */
    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void updatePlayingThumb() {
        invalidate();
    }

    private void changed() {
        invalidate();
        if (listener != null) listener.onValuesChanged(leftProgress, rightProgress);
    }

    private float xOf(long value) {
        // With width 424, thumbWidth 12 and maxValue 1000, value 500 lands at 12 + 0.5 × 400 =
        // 212. A maxValue of 0 or less puts every value at the track's left end instead of
        // dividing by zero.
        return thumbWidth + (maxValue <= 0 ? 0 : (float) value / maxValue * (getWidth() - 2 * thumbWidth));
    }

    private long valueAt(float x) {
        // This is the inverse of xOf, clamped to the track, so touches past either end give 0 or
        // maxValue. With the numbers above, x = 112 gives 0.25 and so 250.
        float fraction = Math.max(0, Math.min(1, (x - thumbWidth) / (getWidth() - 2 * thumbWidth)));
        return Math.round(fraction * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while blocked, or before a duration is set, lets the parent handle the
        // touch.
        if (sliceBlocked || maxValue <= 0) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOf(leftProgress)), toRight = Math.abs(x - xOf(rightProgress));
                // The nearer thumb wins. When both are equally far, as when they overlap, a touch
                // left of them takes the left thumb and one at or right of them takes the right,
                // so overlapping thumbs can still be pulled apart.
                selectedThumb = toLeft < toRight || (toLeft == toRight && x < xOf(leftProgress)) ? 1 : 2;
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Left stays between 0 and rightProgress - progressMinDiff: with right at 600 and
                // a gap of 100, dragging to 800 gives 500.
                if (selectedThumb == 1) leftProgress = Math.max(0, Math.min(valueAt(x), rightProgress - progressMinDiff));
                // Right stays between leftProgress + progressMinDiff and maxValue.
                if (selectedThumb == 2) rightProgress = Math.min(maxValue, Math.max(valueAt(x), leftProgress + progressMinDiff));
                // The listener fires on every move event of a drag, not only at its end.
                if (selectedThumb != 0) changed();
                // ACTION_UP applies the final position before clearing the selection.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) selectedThumb = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = 0;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track fills the middle half of the height, while thumbs take the full height.
        float top = getHeight() / 4f, bottom = getHeight() * 3 / 4f, left = xOf(leftProgress), right = xOf(rightProgress);
        paint.setColor(0xFF616161);
        canvas.drawRect(thumbWidth, top, getWidth() - thumbWidth, bottom, paint);
        paint.setColor(0x88FF4081);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(0xFFFF4081);
        // Thumbs sit outside the slice: the left one ends at the left edge, and the right one
        // starts at the right edge.
        canvas.drawRect(left - thumbWidth, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + thumbWidth, getHeight(), paint);
        paint.setColor(0xFFFFFFFF);
        float playing = xOf(playingProgress);
        // The playing marker is 3 px wide, centred on playingProgress.
        canvas.drawRect(playing - 1.5f, 0, playing + 1.5f, getHeight(), paint);
    }
}
