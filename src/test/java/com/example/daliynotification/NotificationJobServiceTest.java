/*
 * Checks the daily notification chain from scheduling to posting. The scheduler call made by
 * SplashScreen sets one alarm at 10:00 about three days ahead, whose pending intent starts
 * NotificationJobService with title, message, icon and destination class as extras. The service
 * posts notification 101 on the scheduler's channel with a tap intent to that class and schedules
 * the next alarm. With an unknown class name it still posts, with no tap action, and stops itself.
 */
package com.example.daliynotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.SplashScreen;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import unnamed.NotificationScheduler;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    /** SplashScreen's call on every launch. */
    private void scheduleAsSplashScreen() {
        // Interval 3 with hour 10 and minute 0 sets the alarm time that assertAt10AboutThreeDaysOn
        // checks.
        NotificationScheduler.Companion.getInstance(app).setInterval(3).setHour(10).setMinute(0).setRepeating(true)
                .setSmallIcon(R.drawable.appicon).setTitle("Back end").setMessage("Hey dude!")
                .setDestinationClass(SplashScreen.class).schedule();
    }

    /**
     * The trigger must fall at exactly 10:00 local time; the window of two to four days ahead
     * leaves room for whatever hour the test runs at.
     */
    private static void assertAt10AboutThreeDaysOn(ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 2 * AlarmManager.INTERVAL_DAY && ahead <= 4 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void scheduleSetsTheAlarmAt10WithTheValuesAsExtras() {
        scheduleAsSplashScreen();
        scheduleAsSplashScreen(); // a later launch: the pending one is kept
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertAt10AboutThreeDaysOn(alarm);
        // The alarm's pending intent holds the service intent along with all its extras.
        Intent job = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationJobService.class.getName(), job.getComponent().getClassName());
        assertEquals(SplashScreen.class.getName(), job.getStringExtra("ClassName"));
        assertEquals("Back end", job.getStringExtra("title"));
        assertEquals("Hey dude!", job.getStringExtra("message"));
        assertEquals(R.drawable.appicon, job.getIntExtra("icon", 0));
    }

    @Test
    public void theJobPostsANotificationThatOpensSplashScreenAndSchedulesTheNext() throws Exception {
        scheduleAsSplashScreen();
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent started = shadowOf(alarm.operation).getSavedIntent(); // what the alarm starts when it goes off
        // The fired alarm is cancelled first, so the alarm left after the service runs can only be
        // the one the service scheduled.
        alarms.cancel(alarm.operation);
        // Start id 1 delivers the saved intent to the service as its command.
        Robolectric.buildService(NotificationJobService.class, started).create().startCommand(0, 1);

        // Both tests read the notification under the same id, 101.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertEquals("Back end", shadowOf(notification).getContentTitle());
        assertEquals("Hey dude!", shadowOf(notification).getContentText());
        assertEquals(NotificationScheduler.Companion.getChannelId(), notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());

        ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertAt10AboutThreeDaysOn(next);
        assertEquals("Back end", shadowOf(next.operation).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void anUnknownClassNameStillPostsWithoutTapAction() {
        // A class name that cannot be loaded exercises the path that has no destination screen.
        Intent job = new Intent(app, NotificationJobService.class).putExtra("ClassName", "no.such.Screen")
                .putExtra("icon", R.drawable.appicon).putExtra("title", "T").putExtra("message", "M");
        NotificationJobService service = Robolectric.buildService(NotificationJobService.class, job).create().startCommand(0, 1).get();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertEquals("M", shadowOf(notification).getContentText());
        // No content intent is attached when the class cannot be found.
        assertNull(notification.contentIntent);
        assertTrue(shadowOf(service).isStoppedBySelf()); // the job has finished
    }
}
