/*
 * Stores the model as Gson JSON under one preference key and reads it back, so each save replaces
 * the previous copy.
 */
package com.example.app.appcenter;

import android.content.Context;

import com.example.app.appcenter.model.MoreAppMainModel;
import com.google.gson.Gson;

import unnamed.PrefUtils;

/** The last app-center data fetched, kept for offline use. */
public class ModelCache {
    private static final String KEY = "app_center_cache";

    public static MoreAppMainModel load(Context context) {
        String json = PrefUtils.getString(context, KEY);
        // Returns null when PrefUtils gives no string for the key.
        return json == null ? null : new Gson().fromJson(json, MoreAppMainModel.class);
    }

    public static void save(Context context, MoreAppMainModel model) {
        PrefUtils.putString(context, KEY, new Gson().toJson(model));
    }
}
