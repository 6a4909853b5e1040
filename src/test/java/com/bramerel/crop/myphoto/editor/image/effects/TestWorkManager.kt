package com.bramerel.crop.myphoto.editor.image.effects

import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.Executor

/** What androidx.work:work-testing's WorkManagerTestInitHelper does (work-testing is not on central here):
 *  synchronous executors + in-memory DB that allows main-thread queries. */
object TestWorkManager {
    /**
     * Call before anything obtains WorkManager; setDelegate replaces the instance that later
     * getInstance() calls return.
     */
    fun init(context: Context) {
        // Runs each task on the calling thread, so work has finished when the call that queued it
        // returns.
        val sync = Executor { it.run() }
        val cfg = Configuration.Builder().setExecutor(sync).setTaskExecutor(sync)
            .setMinimumLoggingLevel(Log.DEBUG)
            // Robolectric leaves applicationInfo.processName null, so GreedyScheduler would think it is
            // in a secondary process and never run anything: name the default process explicitly.
            .setDefaultProcessName(android.app.Application.getProcessName())
            .build()
        // The last argument asks for the in-memory database the class comment describes.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, cfg, WorkManagerTaskExecutor(cfg.taskExecutor), true))
    }
}
