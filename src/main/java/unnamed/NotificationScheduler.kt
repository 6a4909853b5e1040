/*
 * Schedules a notification alarm from settings chained onto one scheduler instance. A caller gets
 * an instance, calls the setters it needs, each returning that same instance, and ends with
 * schedule. The setters change only that instance's fields. schedule then saves them, registers
 * the channel on API 26 and later, and hands the same values to the service as intent extras
 * through one PendingIntent.
 */
package unnamed

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.bramerel.crop.myphoto.editor.image.effects.R
import com.example.daliynotification.NotificationJobService
import java.util.Calendar

/**
 * Daily notification: keeps its settings in the "data" preferences and has the platform's
 * AlarmManager start NotificationJobService, with those settings as extras, at hour:minute
 * interval days on. Nothing is scheduled while one is pending ("isSetNotification").
 */
class NotificationScheduler private constructor(private val context: Context) {
    /**
     * Defaults used when a setter is not called: a one-shot alarm at 10:00, one day on.
     */
    private var title = "Notification"
    private var message = "Notification Test"
    private var interval = 1
    private var hour = 10
    private var minute = 0
    private var repeating = false
    private var className = ""
    private var showLargeIcon = false
    private var largeIcon = R.drawable.bell
    private var showBigText = false
    private var smallIcon = R.drawable.bell

    companion object {
        /**
         * Each call builds a new scheduler on the application context, so no activity is held and
         * no settings carry over from an earlier instance.
         */
        fun getInstance(context: Context) = NotificationScheduler(context.applicationContext)

        /**
         * Used both as the channel id and as the service intent's action.
         */
        fun getChannelId() = "daily_notification"
    }

    fun setTitle(title: String) = apply { this.title = title }
    fun setMessage(message: String) = apply { this.message = message }
    fun setInterval(days: Int) = apply { interval = days }
    fun setHour(hour: Int) = apply { this.hour = hour }
    fun setMinute(minute: Int) = apply { this.minute = minute }
    fun setRepeating(repeating: Boolean) = apply { this.repeating = repeating }
    fun setClassName(className: String) = apply { this.className = className }
    fun setDestinationClass(cls: Class<*>) = apply { className = cls.name }
    fun setShowLargeIcon(show: Boolean) = apply { showLargeIcon = show }
    fun setLargeIcon(icon: Int) = apply { largeIcon = icon }
    fun setShowBigText(show: Boolean) = apply { showBigText = show }
    fun setSmallIcon(icon: Int) = apply { smallIcon = icon }

    fun schedule() {
        val prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        // Returns before any write, so the saved settings stay those of the alarm already set.
        if (prefs.getBoolean("isSetNotification", false)) return
        prefs.edit()
            .putString("title", title).putString("message", message)
            .putInt("interval", interval).putInt("hour", hour).putInt("minute", minute)
            .putString("ClassName", className)
            .putBoolean("isShowLargeIcon", showLargeIcon).putInt("largeIcon", largeIcon)
            .putBoolean("isShowBigText", showBigText).putInt("icon", smallIcon)
            .putBoolean("isSetNotification", true)
            .apply()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(getChannelId(), "Daily notification", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        val intent = Intent(context, NotificationJobService::class.java).setAction(getChannelId())
            .putExtra("ClassName", className).putExtra("icon", smallIcon)
            .putExtra("title", title).putExtra("message", message)
            .putExtra("isShowBigText", showBigText)
            .putExtra("isShowLargeIcon", showLargeIcon).putExtra("largeIcon", largeIcon)
        // With request code 0 and an intent of the same action and component, this matches any
        // earlier PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras instead of adding a
        // second one.
        val operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Today at hour:minute:00.000, then moved interval days on: called at 15:00 with hour 10
        // and interval 1, the first alarm falls tomorrow at 10:00, even when hour:minute is still
        // ahead today.
        val at = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.DAY_OF_YEAR, interval)
        }.timeInMillis
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (repeating) {
            // The Int interval times the Long INTERVAL_DAY is computed as Long, so 3 days gives
            // 259,200,000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at, interval * AlarmManager.INTERVAL_DAY, operation)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, operation)
        }
    }
}
