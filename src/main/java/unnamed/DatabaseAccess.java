/*
 * open replaces one static read-write handle to the file at DB_NAME's database path; the file must
 * already exist, since no create flag is passed.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.bramerel.crop.myphoto.editor.image.effects.MainApplication;

/** The app's connection to the copied database. */
public class DatabaseAccess {
    private static SQLiteDatabase database;

    public static void open() {
        database = SQLiteDatabase.openDatabase(MainApplication.getInstance().getDatabasePath(DatabaseHelper.DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }
}
