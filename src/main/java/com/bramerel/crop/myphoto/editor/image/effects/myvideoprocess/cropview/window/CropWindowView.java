/*
 * bounds holds the content's fit-centre rectangle in view coordinates, and window holds the frame,
 * which touches keep inside bounds. updateBounds rebuilds bounds from the view and source sizes,
 * then resetWindow places the frame again. A touch-down goes through hit(), which stores the
 * grabbed edges in touched; later moves either offset the frame or go through resize(). Any change
 * of source or view size puts the frame back to its starting position.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame shared by the video and image crop screens: it lies over content of a given source
 * size shown fit-center in this view, dims what is outside the frame, and lets the user drag the
 * frame or resize it by an edge or corner within the content, free or held to an aspect ratio.
 * getCropRect() gives the chosen area in source pixels.
 */
public class CropWindowView extends View {
    /**
     * The edge flags are bits that combine: LEFT | TOP = 3 is the top-left corner. MOVE lies
     * outside the edge bits and means the whole frame is dragged.
     */
    private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final RectF bounds = new RectF();
    private final RectF window = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final float density;
    private int sourceWidth, sourceHeight;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private int touched = NONE;
    private float lastX, lastY;

    public CropWindowView(Context context) {
        this(context, null);
    }

    public CropWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        // Even-odd filling of the two nested rectangles paints only the ring between content and
        // frame, so the framed area stays undimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(0xFFFFFFFF);
        handlePaint.setStrokeWidth(5 * density);
    }

    /** The size in pixels of the content under the frame; the frame starts over all of it. */
    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
        updateBounds();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        // Turning the ratio on reshapes the frame at once; turning it off keeps the current frame.
        if (fixed) resetWindow();
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        if (fixedAspectRatio) resetWindow();
        invalidate();
    }

    /** The frame in this view's coordinates. */
    public RectF getWindowRect() {
        return new RectF(window);
    }

    /** The framed area in source pixels (left, top, right, bottom). */
    public Rect getCropRect() {
        // Before layout, or without a source size, the whole source is returned.
        if (bounds.isEmpty()) return new Rect(0, 0, sourceWidth, sourceHeight);
        // Example: a 1000x500 source in a 400x400 view gives bounds (0, 100, 400, 300) and a scale
        // of 2.5 on both axes. A frame of (100, 150, 300, 250) then yields Rect(250, 125, 750,
        // 375). The clamps stop rounding from stepping outside the source.
        float sx = sourceWidth / bounds.width(), sy = sourceHeight / bounds.height();
        return new Rect(
                Math.max(0, Math.round((window.left - bounds.left) * sx)),
                Math.max(0, Math.round((window.top - bounds.top) * sy)),
                Math.min(sourceWidth, Math.round((window.right - bounds.left) * sx)),
                Math.min(sourceHeight, Math.round((window.bottom - bounds.top) * sy)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    private void updateBounds() {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            bounds.setEmpty();
        } else {
            float scale = Math.min((float) w / sourceWidth, (float) h / sourceHeight);
            float cw = sourceWidth * scale, ch = sourceHeight * scale;
            bounds.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f);
        }
        // The frame is reset on every bounds change, so a rotation or resize discards the user's
        // frame.
        resetWindow();
        invalidate();
    }

    /** The whole content, or the largest centred area of the fixed ratio. */
    private void resetWindow() {
        window.set(bounds);
        if (!fixedAspectRatio || bounds.isEmpty()) return;
        float ratio = (float) aspectX / aspectY;
        // Takes the full width unless that would make the frame too tall. For example, 400x200
        // content at 16:9 gives w = min(400, 355.6) = 355.6 and h = 200.
        float w = Math.min(bounds.width(), bounds.height() * ratio), h = w / ratio;
        window.set(bounds.centerX() - w / 2f, bounds.centerY() - h / 2f, bounds.centerX() + w / 2f, bounds.centerY() + h / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds.isEmpty()) return;
        dimPath.reset();
        dimPath.addRect(bounds, Path.Direction.CW);
        dimPath.addRect(window, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        canvas.drawRect(window, framePaint);
        // Handle arms are 20dp long but at most half the frame's shorter side, so arms from
        // opposite corners never cross on a small frame.
        float len = Math.min(20 * density, Math.min(window.width(), window.height()) / 2f);
        float[] xs = {window.left, window.right}, ys = {window.top, window.bottom};
        for (float x : xs) {
            for (float y : ys) {
                float dx = x == window.left ? len : -len, dy = y == window.top ? len : -len;
                canvas.drawLine(x, y, x + dx, y, handlePaint);
                canvas.drawLine(x, y, x, y + dy, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bounds.isEmpty()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = hit(x, y);
                // Returning false on a miss lets a touch outside the frame and handles go to other
                // views; the rest of that gesture then does not come here.
                if (touched == NONE) return false;
                lastX = x;
                lastY = y;
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched == MOVE) {
                    // The delta is limited to the room left on each side. For example, with 10 px
                    // free on the left, a 30 px drag to the left moves the frame only 10 px.
                    float dx = clamp(x - lastX, bounds.left - window.left, bounds.right - window.right);
                    float dy = clamp(y - lastY, bounds.top - window.top, bounds.bottom - window.bottom);
                    window.offset(dx, dy);
                } else if (touched != NONE) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = NONE;
                return true;
        }
        return false;
    }

    /** Which edges (or the inside) a touch grabs: corners first, then edges, then the inside. */
    private int hit(float x, float y) {
        // A touch grabs an edge within 24dp of it, and only when it is also within that band along
        // the edge's length. Left is tested before right and top before bottom, so on a frame
        // narrower than twice the slop the left or top edge wins.
        float slop = 24 * density;
        boolean inY = y > window.top - slop && y < window.bottom + slop;
        boolean inX = x > window.left - slop && x < window.right + slop;
        int edges = NONE;
        if (inY && Math.abs(x - window.left) < slop) edges |= LEFT;
        else if (inY && Math.abs(x - window.right) < slop) edges |= RIGHT;
        if (inX && Math.abs(y - window.top) < slop) edges |= TOP;
        else if (inX && Math.abs(y - window.bottom) < slop) edges |= BOTTOM;
        if (edges == NONE && window.contains(x, y)) return MOVE;
        return edges;
    }

    /** Moves the grabbed edges to the pointer; the opposite edges stay, an untouched axis stays centred. */
    private void resize(float x, float y) {
        boolean moveX = (touched & (LEFT | RIGHT)) != 0, moveY = (touched & (TOP | BOTTOM)) != 0;
        // The anchor is the opposite edge, which stays put. maxW and maxH are the room from the
        // anchor to the content edge in the drag direction, or the whole content on an axis that
        // is not dragged.
        float anchorX = (touched & LEFT) != 0 ? window.right : window.left;
        float anchorY = (touched & TOP) != 0 ? window.bottom : window.top;
        float maxW = !moveX ? bounds.width() : (touched & LEFT) != 0 ? anchorX - bounds.left : bounds.right - anchorX;
        float maxH = !moveY ? bounds.height() : (touched & TOP) != 0 ? anchorY - bounds.top : bounds.bottom - anchorY;
        float wantW = Math.abs(x - anchorX), wantH = Math.abs(y - anchorY);
        // Dragging past the anchor gives a wanted size of 0, which the minimum below raises, so
        // the frame does not flip.
        if ((touched & LEFT) != 0 ? x > anchorX : x < anchorX) wantW = 0;
        if ((touched & TOP) != 0 ? y > anchorY : y < anchorY) wantH = 0;
        // The minimum is 32dp, or the content's shorter side when that is smaller.
        float min = Math.min(32 * density, Math.min(bounds.width(), bounds.height()));
        float w, h;
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            // A corner drag follows whichever axis asks for more: with ratio 1, wantW 100 and
            // wantH 150 give w = 150. The width is then capped so that both w and w / ratio fit
            // the room, and kept at least at the minimum where the room allows.
            w = moveX && moveY ? Math.max(wantW, wantH * ratio) : moveX ? wantW : wantH * ratio;
            w = Math.max(Math.min(w, Math.min(maxW, maxH * ratio)), Math.min(min, Math.min(maxW, maxH * ratio)));
            h = w / ratio;
        } else {
            w = moveX ? clamp(wantW, Math.min(min, maxW), maxW) : window.width();
            h = moveY ? clamp(wantH, Math.min(min, maxH), maxH) : window.height();
        }
        // On an axis that is not dragged, the frame keeps its centre; the clamps below push it
        // back inside the content if the new size overhangs.
        float left = !moveX ? window.centerX() - w / 2f : (touched & LEFT) != 0 ? anchorX - w : anchorX;
        float top = !moveY ? window.centerY() - h / 2f : (touched & TOP) != 0 ? anchorY - h : anchorY;
        left = clamp(left, bounds.left, bounds.right - w);
        top = clamp(top, bounds.top, bounds.bottom - h);
        window.set(left, top, left + w, top + h);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
