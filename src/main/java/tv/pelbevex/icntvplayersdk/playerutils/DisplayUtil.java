package tv.pelbevex.icntvplayersdk.playerutils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen sizes, and positions given for a 1920x1080 screen scaled to the real one.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Example: x 960 on a 1280-wide screen gives 640.
     */
    public static int p1080AdapterX(Context context, int x) {
        return (int) (x * getScreenWidth(context) / 1920f + 0.5f);
    }

    public static int p1080AdapterY(Context context, int y) {
        return (int) (y * getScreenHeight(context) / 1080f + 0.5f);
    }

    public static int p1080AdapterWidth(Context context, int width) {
        return p1080AdapterX(context, width);
    }

    public static int p1080AdapterHeigth(Context context, int height) {
        return p1080AdapterY(context, height);
    }

    /**
     * Splits the ad request's extend string of key=value pairs joined by '&' into a map, e.g.
     * "prefectureid=42&isfirstrequestprefecturead=false". Pairs without '=' are dropped; a null or
     * empty string gives an empty map.
     */
    public static Map<String, String> getExtendMap(String extend) {
        Map<String, String> map = new HashMap<>();
        if (extend == null || extend.equals("")) {
            return map;
        }
        for (String pair : extend.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }
}
