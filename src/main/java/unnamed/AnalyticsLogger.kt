/*
 * Writes one info line to Logcat, tagged AnalyticsLogger, with the screen name and the activity's
 * class name.
 */
package unnamed

import android.app.Activity
import android.util.Log

/** Logs that a screen was opened. */
class AnalyticsLogger {
    companion object {
        fun logFirebase(activity: Activity, screenName: String) {
            Log.i("AnalyticsLogger", "screen: $screenName (${activity.javaClass.simpleName})")
        }
    }
}
