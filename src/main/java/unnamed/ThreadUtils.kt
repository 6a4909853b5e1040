/*
 * Queues blocks on the main looper for code running on other threads.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnMain(block: () -> Unit) {
        mainHandler.post(block)
    }
}
