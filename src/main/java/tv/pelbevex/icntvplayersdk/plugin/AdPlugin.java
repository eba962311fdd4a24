/*
 * Lazily built singleton that hands ad reporting and ad lookups straight to AdSDK. Each lookup
 * passes a fresh StringBuffer that AdSDK fills and returns its text only when the SDK result is
 * zero or more, otherwise null.
 */
package tv.pelbevex.icntvplayersdk.plugin;

import com.newtv.plugin.publib.AdRemote;

import tv.pelbevex.adsdk.AdSDK;

public class AdPlugin {
    private static final String TAG = AdPlugin.class.getSimpleName();
    private static final boolean usePlugin = PluginConstant.usePlugin;
    private static final String PLUGIN_PUBLIB = "publib";
    private static final String BINDER_AD_REMOTE = "adRemote";
    private static AdPlugin mInstance;
    private AdRemote adRemote;
    private AdPlugin(){

    }

    public void report(String mid, String aid, String mtid, String seriesID, String programID, String location, String extend){
        // Arguments are passed on unchecked, so null handling is whatever AdSDK.report does.
        AdSDK.getInstance().report(mid, aid, mtid, seriesID, programID, location, extend);
    }

    /**
     * 获取本地广告链接
     */
    public String getLocalAd(String key){
        StringBuffer out = new StringBuffer();
        // Example: a result of 0 returns what AdSDK wrote into out, while -1 returns null, so
        // callers must handle null.
        return AdSDK.getInstance().getLocalAd(key, out) >= 0 ? out.toString() : null;
    }
    public String getAD(String adType, String columnId, String seriesID, String position,
                               String duration, String extend){
        StringBuffer out = new StringBuffer();
        // A new buffer per call means text from an earlier lookup never carries into this result.
        return AdSDK.getInstance().getAD(adType, columnId, seriesID, position, duration, extend, out) >= 0 ? out.toString() : null;
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AdPlugin getInstance(){
        if (mInstance == null){
            synchronized (AdPlugin.class){
                if (mInstance == null){
                    mInstance = new AdPlugin();
                }
            }
        }
        return mInstance;
    }

}
