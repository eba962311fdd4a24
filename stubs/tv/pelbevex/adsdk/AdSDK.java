// Stand-in for the ad system's client (outside code). The ad schedule is read from the URL or file
// path that the system property adsdk.schedule.url names (nothing else is contacted; unset means
// no ads): a JSON array of {"m_type": ..., "m_info": [...]}, the field names of PlayerAdInfos.
// A material's m_filePath that is not a full address is taken relative to the schedule's address.
// There is no local ad cache. Reports go to the log and are kept, read back by getReports().
package tv.pelbevex.adsdk;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdSDK {
    public static final String SCHEDULE_URL_PROPERTY = "adsdk.schedule.url";
    private static final String TAG = "AdSDK";
    private static final AdSDK sInstance = new AdSDK();
    private static final List<String> sReports = new ArrayList<>();

    public static AdSDK getInstance() {
        return sInstance;
    }

    /** Writes the schedule's entries of the comma-separated types into out; 0, or negative on failure. */
    public int getAD(String types, String column, String series, String position, String duration,
                     String extend, StringBuffer out) {
        String where = System.getProperty(SCHEDULE_URL_PROPERTY);
        if (where == null || where.isEmpty() || types == null) {
            return -1;
        }
        List<String> wanted = Arrays.asList(types.replace(" ", "").split(","));
        try {
            URLConnection conn = (where.contains("://") ? new URL(where) : new File(where).toURI().toURL()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            JSONArray schedule;
            try (InputStream in = conn.getInputStream()) {
                schedule = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONArray result = new JSONArray();
            for (int i = 0; i < schedule.length(); i++) {
                if (wanted.contains(schedule.getJSONObject(i).optString("m_type"))) {
                    JSONArray infos = schedule.getJSONObject(i).optJSONArray("m_info");
                    for (int j = 0; infos != null && j < infos.length(); j++) {
                        JSONArray materials = infos.getJSONObject(j).optJSONArray("m_material");
                        for (int k = 0; materials != null && k < materials.length(); k++) {
                            JSONObject material = materials.getJSONObject(k);
                            material.put("m_filePath", new URL(conn.getURL(), material.optString("m_filePath")).toString());
                        }
                    }
                    result.put(schedule.getJSONObject(i));
                }
            }
            out.append(result.toString());
            Log.i(TAG, "getAD types=" + types + " column=" + column + " series=" + series + " -> " + result.length());
            return 0;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "getAD failed for " + where + ": " + e);
            return -2;
        }
    }

    /** There is no local ad cache: always answers not cached (negative), out unchanged. */
    public int getLocalAd(String url, StringBuffer out) {
        return -1;
    }

    public int report(String mid, String aid, String mtid, String seriesId, String programId,
                      String location, String extend) {
        String record = mid + "," + aid + "," + mtid + "," + seriesId + "," + programId + "," + location + "," + extend;
        Log.i(TAG, "report " + record);
        synchronized (AdSDK.class) {
            sReports.add(record);
            if (sReports.size() > 500) {
                sReports.remove(0);
            }
        }
        return 0;
    }

    /** The reports made so far (oldest first), each as "mid,aid,mtid,series,program,location,extend". */
    public static synchronized List<String> getReports() {
        return new ArrayList<>(sReports);
    }
}
