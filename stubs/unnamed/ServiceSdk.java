// Stand-in for the unidentified third-party SDK that MainApplication starts (its key is a
// placeholder): there is no such service here, so set-up and start do nothing.
package unnamed;

import android.app.Application;
import android.content.Context;

public class ServiceSdk {
    public static void init(Context context, String key, boolean debug) {
    }

    public static void prepare() {
    }

    public static void attach(Application application) {
    }

    public static void start() {
    }
}
