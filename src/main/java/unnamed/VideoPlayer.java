/*
 * Wraps one MediaPlayer and serves three listener interfaces side by side, each with its own
 * argument order. loadVideo prepares asynchronously. The prepared callback marks the player ready,
 * reports to each listener that is set, and starts playback if setPlaying(true) came first. While
 * playing, update reposts itself on the main-looper handler. A pause, completion or release ends
 * that loop, and after release, playing, seeking and reporting do nothing.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The video screens' player over the platform MediaPlayer. Each screen listens under its own
 * names: once prepared it hears the duration and position, then the progress while playing.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";
    private static final long UPDATE_MS = 200;

    /** NewVideoCropActivity's listener. */
    public interface Listener {
        void onFirstTimeUpdate(long duration, long currentPosition);

        void onPositionChanged(long position, long bufferedPosition, long duration);
    }

    /** VideoCropActivity's listener. */
    public interface PlayerListener {
        void onDurationReady(long duration, long position);

        void onProgress(long position, long bufferedPosition, long duration);
    }

    /** VideoActivity's listener. */
    public interface ProgressListener {
        void onPositionChanged(long position, long duration);

        void onBufferChanged(long bufferedPosition, long duration, long position);
    }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks finds the one that was posted.
     */
    private final Runnable update = this::update;
    private Listener listener;
    private PlayerListener playerListener;
    private ProgressListener progressListener;
    private boolean prepared, released, playWhenReady;

    public VideoPlayer(Context context) {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            long duration = mp.getDuration(), position = mp.getCurrentPosition();
            if (listener != null) listener.onFirstTimeUpdate(duration, position);
            if (playerListener != null) playerListener.onDurationReady(duration, position);
            if (progressListener != null) progressListener.onPositionChanged(position, duration);
            // A play request made while preparing takes effect here.
            if (playWhenReady) setPlaying(true);
        });
        // Sends a last report at the end; the player has stopped, so nothing is reposted.
        player.setOnCompletionListener(mp -> update());
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void loadVideo(Context context, String path) {
        // A failure, such as a bad path or a second load on the same player, is only logged and
        // leaves the player unprepared.
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "loadVideo: " + path + ": " + e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isPlaying() {
        // Checked first because MediaPlayer.isPlaying throws once released.
        return prepared && !released && player.isPlaying();
    }

    /** Plays or pauses; asked before the video is ready, it plays once ready. */
    public void setPlaying(boolean playing) {
        // Stored even before preparation, for the prepared callback.
        playWhenReady = playing;
        if (!prepared || released) return;
        if (playing) player.start();
        else if (player.isPlaying()) player.pause();
        // Drops a pending report before reporting now, so only one update loop runs.
        handler.removeCallbacks(update);
        update();
    }

    public void seekTo(long positionMs) {
        // MediaPlayer seeks in int milliseconds, which covers about 24 days.
        if (prepared && !released) player.seekTo((int) positionMs);
    }

    public void release() {
        // Set first, so a queued update that still runs returns at once.
        released = true;
        handler.removeCallbacks(update);
        player.release();
    }

    /** Reports the position now, and again every UPDATE_MS while playing. */
    private void update() {
        if (released || !prepared) return;
        long position = player.getCurrentPosition(), duration = player.getDuration();
        // Each listener gets the duration in its buffered-position slot as well.
        if (listener != null) listener.onPositionChanged(position, duration, duration);
        if (playerListener != null) playerListener.onProgress(position, duration, duration);
        if (progressListener != null) progressListener.onBufferChanged(duration, duration, position);
        // Reposts only while playing, every UPDATE_MS, which makes 5 reports a second.
        if (player.isPlaying()) handler.postDelayed(update, UPDATE_MS);
    }
}
