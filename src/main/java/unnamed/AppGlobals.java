package unnamed;

import android.content.Context;
import android.net.Uri;

/** State the screens hand on to each other. */
public class AppGlobals {
    /** The image the menus picked or captured; CropImageActivity crops it. */
    public static Uri selectedImageUri;
    /**
     * These fields are static, so they are lost when the process dies.
     */
    public static String currentFragment;
    public static String currentScreen;
    public static boolean isBusy;
    public static boolean exitFlag;

    public static boolean isAdAvailable(Context context) {
        // This gives the same answer as AdsConfig.isAdsEnabled.
        return AdsConfig.isAdsEnabled(context);
    }
}
