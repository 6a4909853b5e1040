/*
 * Connects a MediaPlayer to this view's SurfaceTexture. The player and the surface may arrive in
 * either order: setPlayer attaches an existing surface, and onSurfaceTextureAvailable attaches to
 * an existing player. A video size reported by the player triggers a new measure.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Shows a MediaPlayer's video. Given a free size (wrap_content) it takes the video's shape within
 * it; a fixed size is filled.
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface surface;
    private int videoWidth, videoHeight;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
        // Replaces any size listener already set on the player.
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        if (surface != null) player.setSurface(surface);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean fixed = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        // CropVideoView measures this view with EXACTLY on both axes, so there it fills what it is
        // given and the fit step is skipped.
        if (fixed || videoWidth <= 0 || videoHeight <= 0) return;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec), maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 1280x720 video given up to 1000x1000 gets a scale of 0.78125 and measures
        // 1000x563.
        float scale = Math.min((float) maxWidth / videoWidth, (float) maxHeight / videoHeight);
        setMeasuredDimension(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        try {
            // Detaches the player before the surface is released. A player that was already
            // released throws, and that exception is ignored.
            if (player != null) player.setSurface(null);
        } catch (IllegalStateException released) {
            // the player was released first
        }
        surface.release();
        surface = null;
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
