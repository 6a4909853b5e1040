package com.bramerel.crop.myphoto.editor.image.effects;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part under Robolectric: an installed app always has a signing certificate in its
 * PackageInfo, which MainApplication logs as the key hash. Named in robolectric.properties.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            // FileProvider keeps each authority's roots in a static cache, but every test has new
            // directories.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            // sCache is private; if the field is ever renamed, startup fails with
            // IllegalStateException.
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Must be set before super.onCreate(), which reads the signatures to log the key hash.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        super.onCreate();
    }
}
