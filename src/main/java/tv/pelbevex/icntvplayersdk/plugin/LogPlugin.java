/*
 * Sends log messages to the log object of the NewtvSdk singleton. Callers reach it through one
 * shared instance that is created the first time it is needed.
 */
package tv.pelbevex.icntvplayersdk.plugin;

import android.util.Log;

import com.newtv.plugin.publib.UpLogRemote;

import tv.newtv.ottsdk.NewtvSdk;

public class LogPlugin {
    private static final String TAG = LogPlugin.class.getSimpleName();
    private static final boolean usePlugin = PluginConstant.usePlugin;
    private static final String PLUGIN_PUBLIB = "publib";
    private static final String BINDER_LOG_REMOTE = "logRemote";
    private static LogPlugin mInstance;
    private UpLogRemote logRemote;
    private LogPlugin() {
        Log.i(TAG, "noplugin version");
    }

    /**
     * Level and message go straight to NewtvSdk; this class neither buffers nor filters them.
     */
    public void logUpload(int level, String msg){
        NewtvSdk.getInstance().getLogObj().logUpload(level, msg);

    }

    public static LogPlugin getInstance(){
        if (mInstance == null){
            synchronized (LogPlugin.class){
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (mInstance == null){
                    mInstance = new LogPlugin();
                }
            }
        }
        return mInstance;
    }
}
