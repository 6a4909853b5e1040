/*
 * Inflates activity_video with no parent and resolves its crop view, play/pause icon and buttons
 * by id once. The activity then reads them as fields and passes getRoot to setContentView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.CropVideoView;

/** The views of layout activity_video. */
public final class ActivityVideoBinding {
    private final View rootView;
    public final CropVideoView cropVideoView;
    public final ImageView ivPlayPause;
    public final View btnResize, btnCrop, ivBackVideoResizeScreen;

    private ActivityVideoBinding(View rootView) {
        this.rootView = rootView;
        // Each field is null when the layout has no view with that id.
        cropVideoView = rootView.findViewById(R.id.crop_video_view);
        ivPlayPause = rootView.findViewById(R.id.ivPlayPause);
        btnResize = rootView.findViewById(R.id.btnResize);
        btnCrop = rootView.findViewById(R.id.btnCrop);
        ivBackVideoResizeScreen = rootView.findViewById(R.id.iv_back_video_resize_screen);
    }

    public static ActivityVideoBinding inflate(LayoutInflater inflater) {
        // No parent is given, so layout_ attributes on the root tag are not applied at inflation.
        return new ActivityVideoBinding(inflater.inflate(R.layout.activity_video, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
