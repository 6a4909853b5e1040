/*
 * Looks up six crop buttons by id inside a given root view once, at bind time, and exposes them as
 * public fields beside getRoot. The constructor is private, so bind is the only way to get an
 * instance.
 */
package unnamed;

import android.view.View;

import com.bramerel.crop.myphoto.editor.image.effects.R;

/** The views of layout crop_options_panel (included in video_crop). */
public final class CropOptionsPanelBinding {
    private final View rootView;
    public final View cropCustomButton, cropSquareButton, cropPortraitButton, cropLandscapeButton, crop4by3Button, crop16by9Button;

    /**
     * An id missing from rootView's tree leaves its field null rather than failing here.
     */
    private CropOptionsPanelBinding(View rootView) {
        this.rootView = rootView;
        cropCustomButton = rootView.findViewById(R.id.tvCropCustom);
        cropSquareButton = rootView.findViewById(R.id.tvCropSquare);
        cropPortraitButton = rootView.findViewById(R.id.tvCropPortrait);
        cropLandscapeButton = rootView.findViewById(R.id.tvCropLandscape);
        crop4by3Button = rootView.findViewById(R.id.tvCrop4by3);
        crop16by9Button = rootView.findViewById(R.id.tvCrop16by9);
    }

    public static CropOptionsPanelBinding bind(View rootView) {
        return new CropOptionsPanelBinding(rootView);
    }

    public View getRoot() {
        return rootView;
    }
}
