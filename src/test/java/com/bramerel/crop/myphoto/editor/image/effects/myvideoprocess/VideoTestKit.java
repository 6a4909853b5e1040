/*
 * Supplies the host-side helpers that the Robolectric video tests rely on. Real MP4 files are made
 * and measured with the host's ffmpeg and ffprobe programs. The same files' width, height,
 * duration and bitrate are registered with Robolectric's media retriever and player shadows, so
 * app code that reads metadata sees matching facts. Touch drags, looper pumping and a polling wait
 * drive the UI. MediaRows acts as the video media store and ScannerShadow routes scanFile calls
 * into it, so both share the static rows map, which callers clear and register before use.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part for the video tests: test videos and their facts, ffprobe, touches, media store and scanner. */
public final class VideoTestKit {
    /**
     * Cached generated video shared by every call in the JVM; it is null until the first video
     * call, and after that each call only copies it.
     */
    private static File source;

    /** A 6 s 320x240 testsrc video (made once), copied to path, its facts given to the media shadows. */
    public static File video(File path) throws Exception {
        // Only the first call runs ffmpeg; the lavfi testsrc at 10 fps for 6 s gives 60 frames of
        // a 320x240 pattern.
        if (source == null) {
            source = File.createTempFile("testsrc", ".mp4");
            run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=6:size=320x240:rate=10",
                    "-pix_fmt", "yuv420p", source.getPath());
        }
        // Creates the destination folder, since Files.copy fails when the parent directory is
        // missing.
        path.getParentFile().mkdirs();
        java.nio.file.Files.copy(source.toPath(), path.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Facts are keyed by the copy's own path, so each copy needs its own registration even
        // though the bytes are shared.
        facts(path, 320, 240, 6000);
        return path;
    }

    /** A phone's portrait video: the test video stored landscape with a 90 degree rotation tag, shown 240x320. */
    public static File turned(File path) throws Exception {
        // Makes a plain copy named plain.mp4 beside the target, then remuxes it with stream copy,
        // so the stored pixels stay 320x240 and only the rotate tag is added.
        File plain = video(new File(path.getParent(), "plain.mp4"));
        run("ffmpeg", "-loglevel", "error", "-y", "-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90", path.getPath());
        // The shadow facts keep the stored 320x240 size; the rotation key added next is what tells
        // readers to swap to the shown 240x320.
        facts(path, 320, 240, 6000);
        ShadowMediaMetadataRetriever.addMetadata(path.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        return path;
    }

    /**
     * Registers width, height, duration and a fixed 200000 bitrate under the file's absolute path
     * with the retriever shadow, and the duration with no preparation delay with the player
     * shadow. The facts need not match the content, as with a deliberately broken file.
     */
    public static void facts(File file, int width, int height, long durationMs) {
        DataSource ds = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_BITRATE, "200000");
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /** width, height, duration in seconds. */
    public static double[] probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", file.getPath()).start();
        // The csv output puts the stream's width,height and the format's duration on separate
        // lines, so splitting on commas or whitespace gives three fields: "320,240" then
        // "6.000000" yields {320, 240, 6.0}.
        String[] out = new String(p.getInputStream().readAllBytes()).trim().split("[,\\s]+");
        // Output is read fully before waiting, so a full pipe cannot stall the process; a non-zero
        // exit fails the test.
        assertEquals(0, p.waitFor());
        return new double[]{Double.parseDouble(out[0]), Double.parseDouble(out[1]), Double.parseDouble(out[2])};
    }

    /** One grey frame of file at the given second, cropped w:h:x:y. */
    public static byte[] frame(File file, double second, String crop) throws Exception {
        // The crop filter takes w:h:x:y, and gray rawvideo gives one byte per pixel, so a crop of
        // 100:100:0:0 returns 10000 bytes written to stdout.
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-ss", "" + second, "-i", file.getPath(),
                "-frames:v", "1", "-vf", "crop=" + crop, "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] bytes = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return bytes;
    }

    /**
     * Mean absolute byte difference, from 0 for identical frames up to 255; b must be at least as
     * long as a because only a's length bounds the loop, and an empty a yields NaN from 0.0/0.
     */
    public static double difference(byte[] a, byte[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++) sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        return (double) sum / a.length;
    }

    public static void run(String... command) throws Exception {
        // Stderr is merged into stdout, so a failure message carries ffmpeg's own error text after
        // the full command line.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) fail(String.join(" ", command) + ": " + out);
    }

    public static void idle() {
        // Runs every task already queued on the paused main looper, including callbacks posted by
        // ScannerShadow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background ffmpeg runs take a while). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 60 s of wall time, pumping the main looper before each check
        // so that posted results get delivered; the sleep sits in the update clause, so the first
        // check happens at once.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /**
     * Sends one down, four evenly spaced moves and one up, all sharing the down time; a drag from
     * (0,0) to (100,40) moves through (25,10), (50,20), (75,30) and (100,40) at 10 ms steps, and
     * the up follows 50 ms after the down.
     */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The device's media store for videos: a reserved row gets its file under external storage. */
    public static class MediaRows extends ContentProvider {
        /**
         * Maps row id to absolute file path in insertion order; it is static and shared with
         * ScannerShadow, so it outlives each test unless cleared.
         */
        public static final Map<Long, String> rows = new LinkedHashMap<>();

        /**
         * Returns the existing row's uri when the path is already known, otherwise appends a row
         * with id size plus one; with two rows present, a new path gets id 3 and a content uri
         * ending in /3.
         */
        static Uri uriFor(String path) {
            for (Map.Entry<Long, String> row : rows.entrySet()) {
                if (row.getValue().equals(path)) return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getKey());
            }
            rows.put(rows.size() + 1L, path);
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.size());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is built from RELATIVE_PATH and DISPLAY_NAME under external storage and
            // created empty, so it exists on disk before any content is written.
            File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return uriFor(file.getAbsolutePath());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers any query with one DATA column holding the row's path, or with an empty
            // cursor when the id is unknown; projection, selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            String path = rows.get(ContentUris.parseId(uri));
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one deleted row when the id existed and zero otherwise; the file on disk is
            // left in place.
            return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media scanner: it enters the file in MediaRows and calls back. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path gets its row, new or existing, at once, but the completion callback is
            // posted to the main looper, so callers see it only after the looper is idled.
            for (String path : paths) {
                Uri uri = MediaRows.uriFor(path);
                if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
