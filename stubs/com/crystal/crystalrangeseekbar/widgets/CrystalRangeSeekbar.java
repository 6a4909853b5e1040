// Stand-in for CrystalRangeSeekbar: a bar with two thumbs that pick a range of whole numbers.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float minValue = 0, maxValue = 100;
    private long selectedMin = 0, selectedMax = 100;
    private int pressedThumb;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    /** Takes the values set before and selects the whole range. */
    public void apply() {
        selectedMin = (long) minValue;
        selectedMax = (long) maxValue;
        changed();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    private float xOf(long value) {
        float span = maxValue - minValue;
        return radius + (span <= 0 ? 0 : (value - minValue) / span * (getWidth() - 2 * radius));
    }

    private long valueAt(float x) {
        float fraction = Math.max(0, Math.min(1, (x - radius) / (getWidth() - 2 * radius)));
        // Every selected value is rounded to a whole number and reported as a Long, whereas the
        // library can report other number types chosen by its data_type attribute.
        return Math.round(minValue + fraction * (maxValue - minValue));
    }

    private void changed() {
        invalidate();
        if (listener != null) listener.valueChanged(selectedMin, selectedMax);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - xOf(selectedMin)), toMax = Math.abs(x - xOf(selectedMax));
                pressedThumb = toMin < toMax || (toMin == toMax && x < xOf(selectedMin)) ? 1 : 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (pressedThumb == 1) selectedMin = Math.min(valueAt(x), selectedMax);
                if (pressedThumb == 2) selectedMax = Math.max(valueAt(x), selectedMin);
                if (pressedThumb != 0) changed();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) pressedThumb = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        // Bar and thumb colours are fixed here, while the library takes them from the view's
        // attributes; this stub passes those attributes on to View and does not read them.
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFFFF4081);
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint);
        canvas.drawCircle(xOf(selectedMin), y, radius, paint);
        canvas.drawCircle(xOf(selectedMax), y, radius, paint);
    }
}
