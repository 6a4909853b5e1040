package unnamed

import android.app.Activity

/** NewVideoCropActivity's name for AnalyticsLogger. */
class ActivityLogger {
    companion object {
        fun log(activity: Activity, screenName: String) = AnalyticsLogger.logFirebase(activity, screenName)
    }
}
