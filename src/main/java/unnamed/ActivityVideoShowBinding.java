/*
 * Inflates activity_video_show and looks up, once by id, the player view, the play/pause image,
 * the back and delete controls and the row of share buttons. Callers read the public fields and
 * hand getRoot to setContentView; the binding holds no other state.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.VideoTextureView;

/** The views of layout activity_video_show. */
public final class ActivityVideoShowBinding {
    private final View rootView;
    public final VideoTextureView playerView;
    /**
     * A field is null when the layout has no view with its id.
     */
    public final View bottomLayout, ivBack, ivFacebookShare, ivInstagramShare, ivEmailShare, ivWhatsappShare, ivMoreShare, ivDelete;
    public final ImageView ivPlayPause;

    private ActivityVideoShowBinding(View rootView) {
        this.rootView = rootView;
        playerView = rootView.findViewById(R.id.player_view);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        ivBack = rootView.findViewById(R.id.iv_back);
        ivPlayPause = rootView.findViewById(R.id.iv_play_pause);
        ivFacebookShare = rootView.findViewById(R.id.iv_facebook_share);
        ivInstagramShare = rootView.findViewById(R.id.iv_instagram_share);
        ivEmailShare = rootView.findViewById(R.id.iv_email_share);
        ivWhatsappShare = rootView.findViewById(R.id.iv_whatsapp_share);
        ivMoreShare = rootView.findViewById(R.id.iv_more_share);
        ivDelete = rootView.findViewById(R.id.iv_delete);
    }

    public static ActivityVideoShowBinding inflate(LayoutInflater inflater) {
        // No parent is given, so layout_ attributes on the root tag are not applied at inflation.
        return new ActivityVideoShowBinding(inflater.inflate(R.layout.activity_video_show, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
