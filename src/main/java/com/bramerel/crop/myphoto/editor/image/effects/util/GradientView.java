package com.bramerel.crop.myphoto.editor.image.effects.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour strip of the colour picker. A strip with a brightness strip linked to it shows the hues;
 * the linked strip shows the picked hue from black to full brightness. A touch reports the colour
 * under the finger, and a touch on the hue strip also sets the brightness strip's colour.
 */
public class GradientView extends View {
    /**
     * Red at both ends closes the hue circle over the strip's width.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint();
    private GradientView brightnessView;
    private OnColorChangedListener listener;
    private int color = Color.RED;
    /**
     * A strip is a brightness strip until a brightness strip is linked to it.
     */
    private boolean brightness = true;

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrightnessGradientView(GradientView view) {
        // Linking a brightness strip makes this one the hue strip.
        brightness = false;
        brightnessView = view;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] colors = brightness ? new int[]{Color.BLACK, color} : HUES;
        // Rebuilt on each draw so it follows the width and the current colour.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The finger's position as 0 to 1 of the width. Dragging past either end gives the end
        // colour.
        float part = Math.max(0, Math.min(1, event.getX() / getWidth()));
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness keeps hue and saturation and sets value to part. Hue uses full saturation and
        // value. Part 1 gives 360, which wraps to 0 (red), the same as the right end.
        int picked = brightness ? Color.HSVToColor(new float[]{hsv[0], hsv[1], part}) : Color.HSVToColor(new float[]{part * 360 % 360, 1, 1});
        if (brightnessView != null) {
            brightnessView.setColor(picked);
        }
        if (listener != null) {
            listener.onColorChanged(this, picked);
        }
        return true;
    }
}
