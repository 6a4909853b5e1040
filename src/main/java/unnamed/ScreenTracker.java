package unnamed;

import android.app.Activity;
import android.util.Log;

/** Screen-view analytics; with no analytics service here, the view is logged. */
public class ScreenTracker {
    public static void trackScreen(Activity activity, String screenName) {
        Log.i("ScreenTracker", activity.getClass().getSimpleName() + ": " + screenName);
    }
}
