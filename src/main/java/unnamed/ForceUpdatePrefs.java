/*
 * saveResponse replaces the stored string under one key; getForceUpdateModel parses that string
 * again with Gson on every call, so a stored string that is not valid JSON makes the read throw.
 */
package unnamed;

import android.content.Context;

import com.bramerel.crop.myphoto.editor.image.effects.retrofit.model.ForceUpdateModel;
import com.google.gson.Gson;

/** Keeps the force-update server's last answer (its JSON) in the app's preferences. */
public class ForceUpdatePrefs {
    private static final String KEY_RESPONSE = "force_update_response";

    public static void saveResponse(Context context, String response) {
        PrefUtils.putString(context, KEY_RESPONSE, response);
    }

    public static ForceUpdateModel getForceUpdateModel(Context context) {
        return new Gson().fromJson(PrefUtils.getString(context, KEY_RESPONSE), ForceUpdateModel.class);
    }
}
