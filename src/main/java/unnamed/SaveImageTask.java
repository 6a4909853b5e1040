package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Renders a view to a PNG in the creations folder and answers the handler with Message{what, obj}:
 * obj "Success" when the file is written, else the error.
 */
public class SaveImageTask implements Runnable {
    private final Activity activity;
    private final View view;
    private final int what;
    private final Handler handler;

    public SaveImageTask(Activity activity, View view, int what, Handler handler) {
        this.activity = activity;
        this.view = view;
        this.what = what;
        this.handler = handler;
    }

    /** Where the creations are saved, and where MyPhotosActivity lists them. */
    public static File getFolder(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "My Creation");
    }

    @Override
    public void run() {
        // The message is taken first, so either outcome, the file or the exception text, reaches
        // the handler once.
        Message message = handler.obtainMessage(what);
        try {
            // The view must be laid out. A width or height of 0 makes createBitmap throw, and the
            // error text is sent.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File folder = getFolder(activity);
            // The result of mkdirs is not checked. If the folder cannot be made, opening the file
            // throws and is reported.
            folder.mkdirs();
            // Names come from the millisecond clock, so two saves in the same millisecond share
            // one name.
            try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_" + System.currentTimeMillis() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            message.obj = "Success";
        } catch (Exception e) {
            message.obj = e.toString();
        }
        handler.sendMessage(message);
    }
}
