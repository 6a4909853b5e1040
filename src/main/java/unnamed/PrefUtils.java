/*
 * Static helpers that read and write one private preferences file; writes go through apply, so
 * they are saved in the background while later reads in the same process already see them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preference file, so every screen reads what another wrote (e.g. "COUNT"). */
public class PrefUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0; contains or getIntOrDefault tells it apart from a stored 0.
        return prefs(context).getInt(key, 0);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // A null value removes the key, after which contains returns false.
        prefs(context).edit().putString(key, value).apply();
    }
}
