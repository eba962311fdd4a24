// Stand-in for the box's SDK log-upload object (outside code). The upload is a line in the log
// (logcat, tag NewtvSdkLog); the last records are also kept in memory, read back by getRecords().
package tv.newtv.ottsdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NewtvSdk {
    private static final String TAG = "NewtvSdkLog";
    private static final int KEEP = 500;
    private static final NewtvSdk sInstance = new NewtvSdk();
    private static final List<String> sRecords = new ArrayList<>();
    private final LogObj mLogObj = new LogObj();

    public static NewtvSdk getInstance() {
        return sInstance;
    }

    public LogObj getLogObj() {
        return mLogObj;
    }

    /** The records uploaded so far (oldest first), each as "type:record". */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(sRecords);
    }

    public static class LogObj {
        public void logUpload(int type, String record) {
            Log.i(TAG, type + ":" + record);
            synchronized (NewtvSdk.class) {
                sRecords.add(type + ":" + record);
                if (sRecords.size() > KEEP) {
                    sRecords.remove(0);
                }
            }
        }
    }
}
