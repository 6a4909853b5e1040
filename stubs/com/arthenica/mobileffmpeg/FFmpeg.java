// Stand-in for mobile-ffmpeg's FFmpeg: runs the machine's ffmpeg program with the given arguments.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final String TAG = "mobile-ffmpeg";
    private static final AtomicLong executionIds = new AtomicLong(3000);

    /** Runs ffmpeg with these arguments (the program name is implied) and returns its exit code. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            String output = new String(process.getInputStream().readAllBytes());
            int returnCode = process.waitFor();
            if (returnCode != 0) Log.e(TAG, "ffmpeg " + String.join(" ", arguments) + " -> " + returnCode + "\n" + output);
            return returnCode;
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg did not run: " + e);
            return 1;
        }
    }

    /** Runs ffmpeg on a background thread and reports its exit code on the main thread. */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executionIds.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int returnCode = execute(arguments);
            main.post(() -> callback.apply(executionId, returnCode));
        }).start();
        return executionId;
    }
}
