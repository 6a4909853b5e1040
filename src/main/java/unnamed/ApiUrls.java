package unnamed;

import android.content.Context;

import com.bramerel.crop.myphoto.editor.image.effects.R;

/** The server's base URL, a setting (string resource api_base_url) ending in "/". */
public class ApiUrls {
    public static String getBaseUrl(Context context) {
        // This must end in "/", because Retrofit requires it and AppCenterFetcher appends paths
        // directly.
        return context.getString(R.string.api_base_url);
    }
}
