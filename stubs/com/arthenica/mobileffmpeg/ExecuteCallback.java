// Stand-in for mobile-ffmpeg's ExecuteCallback: hears how an asynchronous ffmpeg run ended.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
