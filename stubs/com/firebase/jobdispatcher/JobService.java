// Stand-in for Firebase JobDispatcher's JobService: a plain started service that runs onStartJob
// with the starting intent's extras (its action is the job's tag), and stops when the job says it
// has finished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !onStartJob(new JobParameters(intent.getExtras(), intent.getAction()))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned here, while the library's JobService is bound by the dispatcher.
        return null;
    }
}
