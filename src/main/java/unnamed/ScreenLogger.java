package unnamed;

import android.app.Activity;
import android.util.Log;

/** Records which screen the user is on. */
public class ScreenLogger {
    public static void logScreen(Activity activity, String screenName) {
        Log.i("ScreenLogger", screenName + " (" + activity.getClass().getName() + ")");
    }
}
