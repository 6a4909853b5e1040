/*
 * Shows a title, message and two buttons and passes each press to the listener; either button also
 * closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/** A two-button dialog; the message is set in the given asset font when there is one. */
public class PermissionDialog {
    public static void show(Activity activity, String title, String message, String positive, String negative,
                            String fontPath, final PermissionDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (d, which) -> listener.onPositiveClick())
                .setNegativeButton(negative, (d, which) -> listener.onNegativeClick())
                .show();
        // Looked up after show(), once the dialog has built its views.
        TextView messageView = dialog.findViewById(android.R.id.message);
        // Without a font path or a message view, the theme's font stays.
        if (fontPath != null && messageView != null) {
            messageView.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontPath));
        }
    }
}
