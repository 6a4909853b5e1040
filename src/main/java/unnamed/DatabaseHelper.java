/*
 * Places the database in two calls: createDatabase makes the databases directory, then
 * copyDatabase streams SplashScreen's static stream into the DB_NAME file. The directory must
 * exist first, because FileOutputStream does not create parent directories.
 */
package unnamed;

import android.content.Context;

import com.bramerel.crop.myphoto.editor.image.effects.SplashScreen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Puts the bundled database (the asset stream SplashScreen hands over) into the app's databases. */
public class DatabaseHelper {
    public static final String DB_NAME = "FlowerCrowndb.sql";
    private final Context context;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    public void createDatabase() {
        context.getDatabasePath(DB_NAME).getParentFile().mkdirs();
    }

    public void copyDatabase() throws IOException {
        // Both streams are closed when the copy ends, so SplashScreen.databaseStream is used up
        // after one call.
        try (InputStream in = SplashScreen.databaseStream;
             OutputStream out = new FileOutputStream(context.getDatabasePath(DB_NAME))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
