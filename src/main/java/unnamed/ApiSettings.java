package unnamed;

/**
 * How the force-update check talks to the server: true = ForceUpdateTask (AsyncTask and
 * HttpURLConnection), false = the Retrofit ApiClient.
 */
public class ApiSettings {
    /**
     * This is true unless changed at runtime, and it is public, so any code can switch the path.
     */
    public static boolean useAsyncTask = true;

    public static boolean useAsyncTask() {
        return useAsyncTask;
    }
}
