package com.example.app.appcenter;

/** The app center's colours, set by MoreAppsActivity from its extras. */
public class ThemeColors {
    /**
     * These are Integer, not int, so that null means "not set" and callers keep their layout
     * colours.
     */
    private static Integer themeColor;
    private static Integer textColor;

    public static Integer getThemeColor() {
        return themeColor;
    }

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    public static Integer getTextColor() {
        return textColor;
    }

    public static void setTextColor(int color) {
        textColor = color;
    }
}
