package com.example.app.appcenter;

/** The package whose app-center data is shown. */
public class AppPackage {
    /**
     * This is null until set, and AppCenterFetcher then asks for this app's own package.
     */
    private static String packageName;

    public static String get() {
        return packageName;
    }

    public static void set(String packageName) {
        AppPackage.packageName = packageName;
    }
}
