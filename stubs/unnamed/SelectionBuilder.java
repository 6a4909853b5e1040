// Stand-in for Matisse's SelectionCreator: forResult opens the system picker (ACTION_GET_CONTENT)
// for the chosen media type. The system picker draws itself, so the look options are accepted and
// not used.
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class SelectionBuilder {
    private final Activity activity;
    private final MediaType type;
    private int maxSelectable = 1;

    SelectionBuilder(Activity activity, MediaType type) {
        this.activity = activity;
        this.type = type;
    }

    public SelectionBuilder countable(boolean countable) {
        return this;
    }

    public SelectionBuilder autoHideToolbar(boolean autoHide) {
        return this;
    }

    public SelectionBuilder capture(boolean capture) {
        return this;
    }

    public SelectionBuilder showAds(boolean showAds) {
        return this;
    }

    public SelectionBuilder captureStrategy(CaptureConfig config) {
        return this;
    }

    public SelectionBuilder maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionBuilder maxOriginalSize(int size) {
        return this;
    }

    public SelectionBuilder restrictOrientation(int orientation) {
        return this;
    }

    public SelectionBuilder showSingleMediaType(boolean single) {
        return this;
    }

    public SelectionBuilder thumbnailScale(float scale) {
        return this;
    }

    public SelectionBuilder imageEngine(PickerImageEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type.mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // This only allows or forbids picking more than one item; unlike Matisse, which stops the
        // user at maxSelectable items, no count limit reaches the system picker.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
