package com.bramerel.crop.myphoto.editor.image.effects.videoResize.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.Arrays;

/**
 * Runs the ffmpeg command under "Command" (program name first, output last) and reports to the
 * listeners in listenerHolder. A failed run deletes its output file.
 */
public class FFmpegWork extends Worker {
    public interface FFmpegProgressListener {
        void onProgress(float progress);

        void onSuccess();

        void onFailure();
    }

    /**
     * The resumed screen's listener; screens set it in onResume and clear it in onPause. A result
     * that comes while no screen listens is kept for the next listener that is set.
     */
    public static final ListenerHolder listenerHolder = new ListenerHolder();

    public static class ListenerHolder {
        /**
         * volatile, so progress() can read the listener without the lock.
         */
        private volatile FFmpegProgressListener listener;
        /**
         * The result no listener received yet, or null when nothing is waiting.
         */
        private Boolean pending;

        public synchronized void setListener(FFmpegProgressListener listener) {
            this.listener = listener;
            // A new listener receives a result that finished while none was set.
            handOnPending();
        }

        private void handOnPending() {
            // Cleared before delivery so a result is handed on only once.
            Boolean success = pending;
            pending = null;
            if (success != null) done(success);
        }

        void progress(float progress) {
            FFmpegProgressListener current = listener;
            if (current != null) current.onProgress(progress);
        }

        /**
         * Synchronized with setListener, so a result is either delivered or kept pending, never
         * lost between the two.
         */
        synchronized void done(boolean success) {
            FFmpegProgressListener current = listener;
            if (current == null) {
                pending = success;
                return;
            }
            if (success) current.onSuccess();
            else current.onFailure();
        }
    }

    public FFmpegWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String[] command = getInputData().getStringArray("Command");
        // Progress is reported only as 0 at the start and 100 on success.
        listenerHolder.progress(0f);
        // The library takes the arguments without the program name.
        int returnCode = FFmpeg.execute(Arrays.copyOfRange(command, 1, command.length));
        if (returnCode == 0) {
            listenerHolder.progress(100f);
            listenerHolder.done(true);
            return Result.success();
        }
        // The last argument is the output. A failed run removes its file.
        new File(command[command.length - 1]).delete();
        listenerHolder.done(false);
        return Result.failure();
    }
}
