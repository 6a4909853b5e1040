/*
 * Each call builds a new untitled Dialog from choose_category_alert1 with fl_add hidden and shows
 * it; nothing is kept between calls. Yes dismisses the dialog before calling the listener, so the
 * listener runs with the dialog already closing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.bramerel.crop.myphoto.editor.image.effects.R;

/** "Do you want to exit?": no closes the dialog, yes tells the listener. */
public class ExitDialog {
    public static void show(Activity activity, final ExitDialogListener listener) {
        final Dialog dialog = new Dialog(activity);
        // A window feature has to be requested before the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_category_alert1);
        dialog.findViewById(R.id.fl_add).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onYesClick();
        });
        dialog.show();
    }
}
