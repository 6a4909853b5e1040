/*
 * A VideoPlayer subclass whose only addition is updateProgress, which seeks to an int position;
 * PlaybackListener is a separate interface for callers.
 */
package unnamed;

import android.content.Context;

/** VideoShowActivity's name for the VideoPlayer. */
public class VideoPlayerController extends VideoPlayer {
    public interface PlaybackListener {
        void onProgressChanged(long playbackPos, long duration);

        void onPlaybackStateChanged(long playbackPos, long duration, long state);
    }

    public VideoPlayerController(Context context) {
        super(context);
    }

    public void updateProgress(int positionMs) {
        seekTo(positionMs);
    }
}
