/*
 * An instance from create gathers four settings through setters, then show packs them as extras
 * and starts MoreAppsActivity from the activity. An unset package name or share text travels as
 * null; setTextColorRes needs a real colour resource, because show resolves it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.example.app.appcenter.MoreAppsActivity;

/** Opens the app-center screen for a package, with the share text and the colours to theme it. */
public class MoreAppsDialog {
    private final Activity activity;
    private String packageName;
    private String shareText;
    private int textColorRes;
    private int accentColor;

    private MoreAppsDialog(Activity activity) {
        this.activity = activity;
    }

    public static MoreAppsDialog create(Activity activity) {
        return new MoreAppsDialog(activity);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void show() {
        Intent intent = new Intent(activity, MoreAppsActivity.class);
        intent.putExtra("app_package_name", packageName);
        intent.putExtra("share_msg", shareText);
        // Both colours go out as #AARRGGBB text with eight uppercase hex digits, so 0xFF2196F3
        // becomes "#FF2196F3". textColorRes is first resolved from resources, while accentColor is
        // already a colour.
        intent.putExtra("text_color", String.format("#%08X", ContextCompat.getColor(activity, textColorRes)));
        intent.putExtra("theme_color", String.format("#%08X", accentColor));
        activity.startActivity(intent);
    }
}
