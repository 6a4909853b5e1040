/*
 * doInBackground runs the POST on a worker thread and returns the body, or null with the reason
 * left in error. onPostExecute then runs on the UI thread and picks onSuccess or onFailure by that
 * null. Only HTTP 200 counts as success: another status becomes text such as "HTTP 404", and any
 * exception, including one from fewer than three parameters, becomes its toString.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts package_name and version_code to the force-update URL and hands the response body to the
 * listener on the UI thread. Parameters: url, package name, version code.
 */
public class ForceUpdateTask extends AsyncTask<String, Void, String> {
    private final ResponseListener listener;
    private String error;

    public ForceUpdateTask(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // With params "com.a.b" and "12" the body is package_name=com.a.b&version_code=12;
            // encoding keeps characters such as & or spaces from breaking the form.
            String form = "package_name=" + URLEncoder.encode(params[1], "UTF-8")
                    + "&version_code=" + URLEncoder.encode(params[2], "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + code;
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoding once, after all bytes are in, keeps a multi-byte character that was split
            // across two reads intact.
            return body.toString("UTF-8");
        } catch (Exception e) {
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            listener.onSuccess(response);
        } else {
            listener.onFailure(error);
        }
    }
}
