package unnamed;

import android.util.Log;

/** Debug log, tagged with the receiver's class name when no tag is given. */
public class LogUtil {
    /** The 5-argument shape of a Kotlin default-argument call (mask and last argument unused). */
    public static void log(Object receiver, String message, String tag, int mask, Object unused) {
        Log.d(tag != null ? tag : receiver.getClass().getSimpleName(), message);
    }
}
