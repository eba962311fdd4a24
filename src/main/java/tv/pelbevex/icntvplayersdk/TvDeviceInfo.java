/*
 * Decides whether this player may be used: it returns false when a debug property reads "true" or
 * for one model and brand pair, and true otherwise.
 */
package tv.pelbevex.icntvplayersdk;

import android.os.Build;
import android.util.Log;

public class TvDeviceInfo {
    private static final boolean forceMediaPlayer = Utils.getProperty(TvDeviceInfo.USE_MEDIAPLAYER, "false").equals("true");
    private static final String USE_MEDIAPLAYER = "debug.newplayer.use.mediaplayer";
    public static boolean isSupport() {
        if (forceMediaPlayer) {
            Log.i("NewTV", "use mediaplayer for debug");
            return false;
        }
        if (Build.MODEL.equals("NewBOX1") && Build.BRAND.equals("NewTV")) {
            Log.i("TvDeviceInfo","xunma use mediaplayer");
            return false;
        }
        return true;
    }
}
