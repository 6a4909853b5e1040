package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens this app's store page: the store app if there is one, else the web page. */
public class PlayStoreUtils {
    public static void openAppInStore(Activity activity) {
        String packageName = activity.getPackageName();
        // A market: link opens only when a store app handles it. Without one, startActivity throws
        // ActivityNotFoundException and the web page is opened instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
