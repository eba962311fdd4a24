package tv.pelbevex.icntvplayersdk;

import android.os.SystemProperties;
import android.util.Log;

public class Utils {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Reads a system property, or def when it is not set.
     */
    public static String getProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
