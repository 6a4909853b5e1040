package unnamed;

import android.content.Context;

import com.bramerel.crop.myphoto.editor.image.effects.MainApplication;

import java.io.File;

/** Deletes the files an earlier crop left in the app's private "imageDir". */
public class CropCache {
    public static void clear() {
        // listFiles gives null when the folder cannot be listed, and then nothing is deleted.
        File[] files = MainApplication.getInstance().getDir("imageDir", Context.MODE_PRIVATE).listFiles();
        if (files == null) return;
        for (File file : files) {
            // The result of delete is not checked, and a folder that still holds files stays.
            file.delete();
        }
    }
}
