/*
 * Stacks a VideoTextureView and a CropWindowView in one frame. initVideoSize gives the crop frame
 * the displayed video size, and onMeasure and onLayout shrink the texture to the same fit-centre
 * rectangle the frame computes over the whole view, so the picture and the frame line up. Until
 * initVideoSize runs, the frame has no source size and the texture keeps the full view size.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The playing video, fitted into this view, under the crop frame. */
public class CropVideoView extends FrameLayout {
    /** The video's size as shown, rotation applied. */
    public int videoWidth, videoHeight;
    private final VideoTextureView textureView;
    private final CropWindowView cropWindow;

    public CropVideoView(Context context) {
        this(context, null);
    }

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new VideoTextureView(context);
        cropWindow = new CropWindowView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(cropWindow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(MediaPlayer player) {
        textureView.setPlayer(player);
    }

    public void initVideoSize(int width, int height, int rotationDegrees) {
        // A quarter turn swaps the sides: 1920x1080 at 90 or 270 degrees becomes 1080x1920.
        // Negative angles such as -90 also count as turned.
        boolean turned = rotationDegrees % 180 != 0;
        videoWidth = turned ? height : width;
        videoHeight = turned ? width : height;
        cropWindow.setSourceSize(videoWidth, videoHeight);
        requestLayout();
    }

    public void setVideoSize(int width, int height, int rotationDegrees) {
        initVideoSize(width, height, rotationDegrees);
    }

    public void setCropViewVisibility(boolean visible) {
        cropWindow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFixedAspectRatio(boolean fixed) {
        cropWindow.setFixedAspectRatio(fixed);
    }

    public void setAspectRatio(int x, int y) {
        cropWindow.setAspectRatio(x, y);
    }

    /** The chosen area in video pixels as ffmpeg's crop filter reads it: left = x, top = y, right = width, bottom = height. */
    public Rect getCropRect() {
        Rect r = cropWindow.getCropRect();
        // For example, a frame of (100, 50, 500, 350) gives Rect(100, 50, 400, 300), with width
        // and height in the last two fields.
        return new Rect(r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0) return;
        // For example, a 1000x800 view and a 1080x1920 video give a scale of 0.4167 and a 450x800
        // texture; the crop frame child stays at the full view size.
        float scale = Math.min((float) getMeasuredWidth() / videoWidth, (float) getMeasuredHeight() / videoHeight);
        textureView.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the texture; with the numbers above, x = 275 and y = 0, which matches where the
        // frame places its content bounds.
        int x = (getWidth() - textureView.getMeasuredWidth()) / 2, y = (getHeight() - textureView.getMeasuredHeight()) / 2;
        textureView.layout(x, y, x + textureView.getMeasuredWidth(), y + textureView.getMeasuredHeight());
    }
}
