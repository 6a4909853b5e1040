package unnamed;

import android.util.Log;

/** Debug log, tagged with the receiver's class name. */
public class LogUtil {
    public static void log(Object receiver, String message) {
        // Anonymous classes have an empty simple name, so their tag is "".
        Log.d(receiver.getClass().getSimpleName(), message);
    }
}
