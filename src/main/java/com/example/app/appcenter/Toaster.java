/*
 * Shows a message as a short Android toast, one call per message.
 */
package com.example.app.appcenter;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class Toaster {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
