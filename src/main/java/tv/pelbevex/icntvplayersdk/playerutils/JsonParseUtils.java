/*
 * Turns an ad-schedule JSON string into PlayerAdInfos beans by walking three levels of nested
 * arrays: the schedule entries, each entry's m_info list, and each info's m_material list.
 * parseMaterialInfo fills one MaterialInfo per material object. The parse is all or nothing: any
 * exception discards everything built so far, and the caller gets an empty list. Absent optional
 * arrays become empty lists, so callers can iterate m_info and m_material without null checks.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfos;

/**
 * Parses the ad schedule: a JSON array of PlayerAdInfos objects whose keys are the bean field
 * names, e.g. [{"m_type":"before","m_info":[{"m_pos":"0","m_aid":"a1","m_mid":"m1","m_ext":"",
 * "m_material":[{"m_id":"1","m_type":"video","m_filePath":"http://...","m_playTime":10}]}]}].
 */
public class JsonParseUtils {

    private static final String TAG = "JsonParseUtils";

    /**
     * Missing keys leave the field at its default; any parse failure gives an empty list.
     */
    public static List<PlayerAdInfos> parseAdInfo(String data) {
        // Built up during the loops and cleared on failure, so a half-read schedule is never
        // returned.
        List<PlayerAdInfos> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject adInfosObject = array.getJSONObject(i);
                PlayerAdInfos adInfos = new PlayerAdInfos();
                // optString with a null fallback leaves the field null when the key is missing,
                // instead of an empty string.
                adInfos.m_type = adInfosObject.optString("m_type", null);
                adInfos.m_info = new ArrayList<>();
                JSONArray infoArray = adInfosObject.optJSONArray("m_info");
                // The null check sits in the loop condition, so a missing or non-array m_info
                // skips the loop and leaves m_info as the empty list set above.
                for (int j = 0; infoArray != null && j < infoArray.length(); j++) {
                    JSONObject infoObject = infoArray.getJSONObject(j);
                    PlayerAdInfo adInfo = new PlayerAdInfo();
                    adInfo.m_pos = infoObject.optString("m_pos", null);
                    adInfo.m_aid = infoObject.optString("m_aid", null);
                    adInfo.m_mid = infoObject.optString("m_mid", null);
                    adInfo.m_ext = infoObject.optString("m_ext", null);
                    adInfo.m_material = new ArrayList<>();
                    JSONArray materialArray = infoObject.optJSONArray("m_material");
                    for (int k = 0; materialArray != null && k < materialArray.length(); k++) {
                        // getJSONObject throws if an element is not an object, and that one bad
                        // material empties the whole result through the catch below.
                        adInfo.m_material.add(parseMaterialInfo(materialArray.getJSONObject(k)));
                    }
                    adInfos.m_info.add(adInfo);
                }
                result.add(adInfos);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseAdInfo: " + e);
            // For example, "not json" makes the JSONArray constructor throw, and the method
            // returns an empty list rather than null.
            result.clear();
        }
        return result;
    }

    /**
     * Reads every MaterialInfo field by its own name. The numeric fields use optInt, so a missing
     * or non-numeric value becomes 0, while a numeric string such as "10" is coerced to 10.
     */
    private static MaterialInfo parseMaterialInfo(JSONObject object) {
        MaterialInfo materialInfo = new MaterialInfo();
        materialInfo.m_id = object.optString("m_id", null);
        materialInfo.m_type = object.optString("m_type", null);
        materialInfo.m_name = object.optString("m_name", null);
        materialInfo.m_fileName = object.optString("m_fileName", null);
        materialInfo.m_fileSize = object.optInt("m_fileSize");
        materialInfo.m_filePath = object.optString("m_filePath", null);
        materialInfo.m_eventType = object.optString("m_eventType", null);
        materialInfo.m_eventContent = object.optString("m_eventContent", null);
        materialInfo.m_playTime = object.optInt("m_playTime");
        materialInfo.m_fontContent = object.optString("m_fontContent", null);
        materialInfo.m_fontStyle = object.optString("m_fontStyle", null);
        materialInfo.m_fontSize = object.optInt("m_fontSize");
        materialInfo.m_fontColor = object.optString("m_fontColor", null);
        materialInfo.m_localCached = object.optInt("m_localCached");
        return materialInfo;
    }
}
