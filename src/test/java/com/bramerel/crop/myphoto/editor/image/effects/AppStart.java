/*
 * Follows the app's own launch chain for up to ten activities. Each activity is built from the
 * intent its predecessor started. The main looper is then advanced in 50 ms steps, with a short
 * real sleep between them, until that activity starts another one in the app. Intents without a
 * component are printed and skipped, and when an activity starts nothing but leaves a dialog up,
 * the dialog is captured as well.
 */
package com.bramerel.crop.myphoto.editor.image.effects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric, its host here: the stub server, MainApplication, then the
 * launcher activity. It lets the main looper run, prints each activity that comes to the front and
 * saves a PNG of its screen (and of a dialog left open on it) under target/screens/. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Listens on the port of the app's API base URL, so the app's requests reach it.
        StubServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 0; intent != null && step < 10; step++) {
            // setup takes the activity through create, start and resume until it is visible.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("FRONT: " + activity.getClass().getName());
            intent = null;
            // At most 200 rounds, about 10 s of looper time per activity.
            for (int i = 0; i < 200 && intent == null; i++) {
                // Taken after one round, once work posted at start-up has run.
                if (i == 1) screenshot(activity.getWindow().getDecorView(), step + "-" + activity.getClass().getSimpleName());
                // Real time for background threads, such as requests to the stub server.
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                intent = shadowOf(app).getNextStartedActivity();
                // Without a component there is no activity class here to build.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("OUTSIDE: " + intent);
                    intent = null;
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (intent == null && dialog != null && dialog.isShowing()) {
                System.out.println("DIALOG over " + activity.getClass().getSimpleName());
                screenshot(dialog.getWindow().getDecorView(), step + "-dialog");
            }
        }
        StubServer.stop();
    }

    private static void screenshot(View root, String name) throws Exception {
        // Math.max keeps createBitmap from failing on a view of zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN: " + file);
    }
}
