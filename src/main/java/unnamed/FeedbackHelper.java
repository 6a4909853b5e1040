package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bramerel.crop.myphoto.editor.image.effects.R;

/** Opens an e-mail to write feedback about the app (to the given address, if any). */
public class FeedbackHelper {
    public static void showFeedback(Activity activity, String email) {
        // A null address gives a bare "mailto:", so the user types the recipient. SENDTO with
        // mailto keeps the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback");
        activity.startActivity(Intent.createChooser(intent, "Send feedback"));
    }
}
