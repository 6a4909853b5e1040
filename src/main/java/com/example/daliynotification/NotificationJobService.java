/*
 * Runs a dispatched job that posts one reminder notification from the job's extras, then schedules
 * the next run from values saved in the "data" preferences. The extras supply the title, message,
 * icons, style flags and an optional activity class name, which becomes a tap action through
 * reflection and a PendingIntent. After posting, the job clears isSetNotification and passes the
 * stored interval, time, text and icons back to NotificationScheduler, so each run schedules the
 * one after it. All of this happens inside onStartJob, which then reports the job as finished.
 */
package com.example.daliynotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import unnamed.LogUtil;
import androidx.core.app.NotificationManagerCompat;
import unnamed.NotificationScheduler;
import androidx.core.app.NotificationCompat;

public final class NotificationJobService extends JobService {
  @Override
  public boolean onStopJob(JobParameters job) {
    // Returning false asks the dispatcher not to retry the job when it is stopped early.
    return false;
  }

  @Override
  public boolean onStartJob(JobParameters job) {

    String log = "onStartJob ";
    log = log + job.getExtras() + " " + job.getTag() + " = " + job.getTrigger();
    LogUtil.log(this, log);


    PendingIntent pendingIntent = null;
    // With no extras, nothing is posted or rescheduled, and the job is reported as finished.
    if (job.getExtras() != null) {
     Bundle bundle= job.getExtras();

 // A missing or empty class name leaves pendingIntent null, so the notification is posted with no
 // tap action.
 if (bundle.getString("ClassName") != null
        && (!bundle.getString("ClassName").equals(""))) {

      try {
        // An unknown class name throws here; the exception is printed and posting goes on without
        // a tap action.
        Class<?> cls = Class.forName(bundle.getString("ClassName"));
        Intent intent = new Intent(this, cls);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK makes the
        // started activity the only one in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
      String channelId=NotificationScheduler.Companion.getChannelId();
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
      notificationBuilder.setSmallIcon(bundle.getInt("icon"));
      notificationBuilder.setContentTitle(bundle.getString("title"));
      notificationBuilder.setContentText(bundle.getString("message"));
      notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
      // With auto-cancel off, tapping the notification leaves it in the tray.
      notificationBuilder.setAutoCancel(false);

      if (bundle.getBoolean("isShowBigText")) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bundle.getString("message"));
        notificationBuilder.setStyle(bigTextStyle);
      }
      if (bundle.getBoolean("isShowLargeIcon")) {
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
            bundle.getInt("largeIcon")));
      }
      if (pendingIntent != null) {
        notificationBuilder.setContentIntent(pendingIntent);
      }

      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      // The fixed id 101 means each run replaces the previous reminder rather than adding another.
      notificationManager.notify(101, notificationBuilder.build());

      SharedPreferences mSharedPreferences = getApplicationContext()
          .getSharedPreferences("data", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = mSharedPreferences.edit();
      // The flag is cleared in the same "data" file that supplies the values read below.
      editor.putBoolean("isSetNotification", false);
      editor.apply();

      NotificationScheduler scheduler=NotificationScheduler.Companion.getInstance(getApplicationContext());

      // Each setting falls back to a default when absent: interval 1, hour 10, minute 0, and
      // R.drawable.bell for both icons.
      String title = mSharedPreferences.getString("title", "Notification");
      String message = mSharedPreferences.getString("message", "Notification Test");


      String className = mSharedPreferences.getString("ClassName", "");

      // Rescheduling from the stored values, not from this job's extras, keeps the chain going
      // after every run.
      scheduler
          .setTitle(title)// Set Title of Notification
          .setMessage(message)// Set Description of Notification
          .setInterval(mSharedPreferences.getInt("interval", 1))// Set Interval of Notification
          .setHour(mSharedPreferences.getInt("hour", 10))// Set Hour of Notification
          .setMinute(mSharedPreferences.getInt("minute", 0))// Set Minute of Notification
          .setClassName(className)// Set Destination Class of Notification
          .setShowLargeIcon(mSharedPreferences.getBoolean("isShowLargeIcon", false))// isShowLargeIcon -> true or false
          .setLargeIcon(mSharedPreferences.getInt("largeIcon", R.drawable.bell))// Set Notification Large Icon Resource
          .setShowBigText(mSharedPreferences.getBoolean("isShowBigText", false))// Set isShowBigText -> true or false
          .setSmallIcon(mSharedPreferences.getInt("icon", R.drawable.bell))// Set Small Icon of Notification
          .schedule();

        }
    // All the work is done above, so false tells the dispatcher the job has finished.
    return false;

  }
}
