/*
 * Keeps a size that callers assign and reads the display for what is unset.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The screen size the menus store, and what the editors read of it. */
public class ScreenSize {
    public static int width;
    public static int height;

    public static int getScreenWidth() {
        // A width of 0, the initial value, falls back to the display.
        return width > 0 ? width : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getDPI() {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Checked densest first: 400 dpi is below 480 but at least 320, so it reports XHDPI.
        if (dpi >= DisplayMetrics.DENSITY_XXHIGH) return "XXHDPI";
        if (dpi >= DisplayMetrics.DENSITY_XHIGH) return "XHDPI";
        if (dpi >= DisplayMetrics.DENSITY_HIGH) return "HDPI";
        return "MDPI";
    }
}
