/*
 * getPath stops at the first source that works. queryString serves both column lookups and turns
 * any query error, empty cursor or missing column into null, so each fallback is reached quietly.
 * A null Uri, a null stream or a failed copy yields null, so callers must handle null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A file path for a picked Uri: its own path, the media store's _data column, or a cached copy. */
public class FileUtils {
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file Uri already carries a usable path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        String path = queryString(context, uri, MediaStore.MediaColumns.DATA);
        if (path != null && new File(path).exists()) return path;
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        // A picked "IMG_1.jpg" is copied to cacheDir/IMG_1.jpg, replacing any earlier copy of that
        // name; with no name it becomes picked_ followed by the current milliseconds.
        File copy = new File(context.getCacheDir(), name != null ? name : "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
