/*
 * Shows a non-cancelable alert, then applies one asset font to its message and both buttons; each
 * button press goes to the listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/** A modal dialog that asks the user to update, in the given font, reporting its two buttons. */
public class UpdateDialog {
    public static void show(Activity activity, String title, String message, String positive, String negative,
                            String fontPath, UpdateDialogListener listener) {
        // Back and outside touches do not close it, so only the two buttons do.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (d, which) -> listener.onPositiveClick())
                .setNegativeButton(negative, (d, which) -> listener.onNegativeClick())
                .show();
        // Applied after show(), once the message view and buttons exist; the font is loaded once
        // for all three.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), fontPath);
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(font);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(font);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(font);
    }
}
