// Stand-in for the maker's video data service (outside code). It does no proxying: the handle
// addProgram writes is the address itself, and startPlay fetches that address. An HLS master
// playlist gives one definition per variant, anything else one definition, the address itself;
// '*' marks the default (the highest bandwidth). An address that cannot be fetched is refused.
package tv.pelbevex.vds;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoDataService {
    private static final String TAG = "VideoDataService";
    private static final Pattern BANDWIDTH = Pattern.compile("(?:^|,)BANDWIDTH=(\\d+)");
    private static final Pattern HEIGHT = Pattern.compile("(?:^|,)RESOLUTION=\\d+x(\\d+)");
    private static final VideoDataService sInstance = new VideoDataService();

    public static VideoDataService getInstance() {
        return sInstance;
    }

    public boolean start(String deviceId, String uuid, String appKey, String channelId,
                         String resolution, String cdnDispatchUrl, String dynamicKeyUrl) {
        Log.i(TAG, "start deviceId=" + deviceId + " channelId=" + channelId + " resolution=" + resolution);
        return true;
    }

    public int getVersion(StringBuffer version) {
        version.append("stand-in 1.0");
        return 0;
    }

    /** Registers an address (type 101 local ad, 102 VOD, 103 live) and writes its handle. */
    public int addProgram(String key, String url, int type, StringBuffer handle) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        Log.i(TAG, "addProgram type=" + type + " " + url);
        handle.append(url);
        return 0;
    }

    /** Fills definitions (name -> URL); 0 on success, negative when the address is refused. */
    public int startPlay(String handle, LinkedHashMap<String, String> definitions) {
        if (handle == null || handle.isEmpty()) {
            return -1;
        }
        try {
            URL url = new URL(handle);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 400) {
                Log.w(TAG, "startPlay refused " + handle + ": HTTP " + ((HttpURLConnection) conn).getResponseCode());
                return -2;
            }
            Map<String, String> variants = new LinkedHashMap<>();
            String defaultName = null;
            long top = -1;
            try (InputStream in = conn.getInputStream()) {
                byte[] head = new byte[7];
                int n = in.readNBytes(head, 0, 7);
                if (n == 7 && new String(head, StandardCharsets.US_ASCII).equals("#EXTM3U")) {
                    String inf = null;
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\r?\\n")) {
                        line = line.trim();
                        if (line.startsWith("#EXT-X-STREAM-INF:")) {
                            inf = line.substring(18);
                        } else if (inf != null && !line.isEmpty() && !line.startsWith("#")) {
                            Matcher bandwidthMatcher = BANDWIDTH.matcher(inf);
                            Matcher heightMatcher = HEIGHT.matcher(inf);
                            long bandwidth = bandwidthMatcher.find() ? Long.parseLong(bandwidthMatcher.group(1)) : 0;
                            String name = heightMatcher.find() ? heightMatcher.group(1) + "P" : (bandwidth / 1000) + "K";
                            while (variants.containsKey(name)) {
                                name = name + "+";
                            }
                            variants.put(name, new URL(url, line).toString());
                            if (bandwidth > top) {
                                top = bandwidth;
                                defaultName = name;
                            }
                            inf = null;
                        }
                    }
                }
            }
            if (variants.isEmpty()) {
                definitions.put("default*", handle);
            } else {
                for (Map.Entry<String, String> e : variants.entrySet()) {
                    definitions.put(e.getKey().equals(defaultName) ? e.getKey() + "*" : e.getKey(), e.getValue());
                }
            }
            Log.i(TAG, "startPlay " + handle + " -> " + definitions);
            return 0;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "startPlay refused " + handle + ": " + e);
            return -2;
        }
    }

    public int stopPlay(String handle) {
        Log.i(TAG, "stopPlay " + handle);
        return 0;
    }

    public int removeProgram() {
        Log.i(TAG, "removeProgram");
        return 0;
    }

    public int stop() {
        Log.i(TAG, "stop");
        return 0;
    }
}
