/*
 * Inflates the video_crop layout and looks up each view once in the constructor, so the activity
 * reads final fields instead of calling findViewById. The crop options panel is wrapped in its own
 * binding over its subtree.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.CropVideoView;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.widget.VideoSliceSeekBarH;

/** The views of layout video_crop, named by their role (the ids are the ones VideoCropActivity.onClick switches on). */
public final class VideoCropBinding {
    private final View rootView;
    public final View backButton, cropSizeButton, cropDoneButton, panelOverlay;
    public final ImageView playPauseButton;
    public final CropOptionsPanelBinding cropOptionsPanel;
    public final CropVideoView cropVideoView;
    public final VideoSliceSeekBarH videoSliceSeekBar;
    public final TextView startTimeText, endTimeText;

    /**
     * Private: inflate is the only way in, so every field is looked up on a freshly inflated root.
     */
    private VideoCropBinding(View rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.iv_back_video_crop_screen);
        cropSizeButton = rootView.findViewById(R.id.ivCropSize);
        cropDoneButton = rootView.findViewById(R.id.ivCropDone);
        panelOverlay = rootView.findViewById(R.id.panel_overlay);
        playPauseButton = rootView.findViewById(R.id.ivPlayPauseCrop);
        // The panel's root is looked up first, then bound as a unit.
        cropOptionsPanel = CropOptionsPanelBinding.bind(rootView.findViewById(R.id.crop_options_panel));
        cropVideoView = rootView.findViewById(R.id.crop_video_view);
        videoSliceSeekBar = rootView.findViewById(R.id.video_slice_seek_bar);
        startTimeText = rootView.findViewById(R.id.start_time_text);
        endTimeText = rootView.findViewById(R.id.end_time_text);
    }

    public static VideoCropBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the root's XML layout params are dropped
        // until it is added to a parent, such as by setContentView.
        return new VideoCropBinding(inflater.inflate(R.layout.video_crop, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
