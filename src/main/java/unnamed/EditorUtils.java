package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/** The image editor's shared state: the canvas height and the return-to-editor flags. */
public class EditorUtils {
    /**
     * These are process-wide statics; they reset only when the process restarts.
     */
    public static int canvasHeight;
    public static boolean returningToEditor;
    public static boolean refreshPending;

    public static ProgressDialog createProgressDialog(Activity activity) {
        // The dialog is returned unshown; the caller shows and dismisses it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        return dialog;
    }
}
