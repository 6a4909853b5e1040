package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * State the photo screens hand on to each other: the erased foreground (cropBitmap, written by the
 * editor), the background a picker chose (BG_BITMAP) and the screen size.
 */
public class Share {
    public static boolean isActionPending;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static bitmaps stay in memory until they are replaced or cleared, and they are gone once the
     * process dies.
     */
    public static Bitmap cropBitmap;
    public static boolean isImageSaved;
    public static String fragmentName;
    public static Bitmap BG_BITMAP;
    public static boolean isPickingBackground;
    public static boolean isAdLoaded;

    /**
     * The photo screens work on the image a menu handed over. If the process was restarted and that
     * is gone, the app starts again from its launcher and the screen closes.
     */
    public static boolean isAppReady(Activity activity) {
        // A non-null uri means a menu has handed over an image.
        if (AppGlobals.selectedImageUri != null) {
            return true;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TOP closes any screens above the launcher activity when it is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The screen finishes, so a caller getting false should return at once.
        activity.finish();
        return false;
    }
}
