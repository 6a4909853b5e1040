/*
 * inflate builds native_ad_dialog with no parent and looks up its three views once, in the private
 * constructor, so callers reach them as fields and attach getRoot to a dialog themselves.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.app.R;

/** View binding of layout native_ad_dialog. */
public final class NativeAdDialogBinding {
    private final View root;
    public final ImageView ivLoading;
    public final ImageView ivCloseAd;
    public final FrameLayout flNativeAdPlaceHolder;

    private NativeAdDialogBinding(View root) {
        this.root = root;
        ivLoading = root.findViewById(R.id.iv_loading);
        ivCloseAd = root.findViewById(R.id.iv_close_ad);
        flNativeAdPlaceHolder = root.findViewById(R.id.fl_native_ad_place_holder);
    }

    public static NativeAdDialogBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout parameters wait until the caller adds it to a
        // container.
        return new NativeAdDialogBinding(inflater.inflate(R.layout.native_ad_dialog, null, false));
    }

    public View getRoot() {
        return root;
    }
}
