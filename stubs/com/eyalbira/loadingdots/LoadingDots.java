// Stand-in for the LoadingDots library view (com.eyalbira.loadingdots): three dots, one raised at a time.
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingDots extends View {
    /**
     * The dot count and colour are fixed here, while the library reads both from the view's
     * attributes.
     */
    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int active;

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            float y = getHeight() / 2f - (i == active ? radius : 0);
            canvas.drawCircle(step * i + step / 2f, y, radius, paint);
        }
        active = (active + 1) % DOTS;
        postInvalidateDelayed(250);
    }
}
