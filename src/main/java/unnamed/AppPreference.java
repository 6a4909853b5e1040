/*
 * Keeps a first-run flag in preferences through PrefUtils.
 */
package unnamed;

import android.content.Context;

/** App-level flags kept in the app's preference file. */
public class AppPreference {
    private static final String KEY_FIRST_TIME = "first_time";
    private final Context context;

    public AppPreference(Context context) {
        this.context = context;
    }

    public boolean isFirstTime() {
        // A missing key counts as first time: a fresh install gives true, and after
        // setFirstTime(false) it gives false.
        return !PrefUtils.contains(context, KEY_FIRST_TIME) || PrefUtils.getBoolean(context, KEY_FIRST_TIME);
    }

    public void setFirstTime(boolean firstTime) {
        PrefUtils.putBoolean(context, KEY_FIRST_TIME, firstTime);
    }
}
