/*
 * Builds comma-separated live-playback event records and passes each one to the logSDK singleton's
 * logUpload with 4 as the first argument, echoing the record to the debug log. One shared instance
 * holds the current play id, which setPlayId replaces and which ends every record, so setPlayId
 * should run when a playback begins, before its events are sent. Each record starts with its event
 * code, then the object id, a price flag and a screen flag, then any extra value, then the play
 * id.
 */
package tv.pelbevex.util;

import android.util.Log;

import tv.pelbevex.logsdk.logSDK;

public class UploadLiveLogClass {

    /**
     * Holds the last value made by setPlayId; until setPlayId is first called, records end with
     * the text null, because StringBuffer appends a null String that way.
     */
    private String mPlayId;
    private String TAG = "UploadLiveLogClass";
    private final int AD_LOG_TYPE = 6;
    Thread mLogSdkInitThread;

    private UploadLiveLogClass() {
    }

    private static UploadLiveLogClass mUploadLogClass;

    /**
     * Lazy singleton; the synchronized keyword stops two threads from each creating an instance on
     * the first call.
     */
    public synchronized static UploadLiveLogClass getInstance() {

        if (mUploadLogClass == null)
            mUploadLogClass = new UploadLiveLogClass();

        return mUploadLogClass;
    }


    public void setPlayId() {
        // Math.random() is in [0,1), so this gives 1000 to 9999; a draw of 0.5 gives (4.5+1)*1000
        // = 5500 and an id like <millis>-5500.
        int randomNumInt = (int) ((Math.random() * 9 + 1) * 1000);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(System.currentTimeMillis());
        stringBuffer.append("-");
        stringBuffer.append(randomNumInt);
        mPlayId = stringBuffer.toString();
        Log.i(TAG, "setPlayId: mPlayId=" + mPlayId);
    }

    public void initLogSDKManager(final String path, final String pelbevexID, final String platformID, final String templateID, final String dataSource, final String fSource) {

        // Interrupts and drops any thread left by an earlier call before making a new one, so only
        // the latest thread is held.
        if (mLogSdkInitThread != null) {
            mLogSdkInitThread.interrupt();
            mLogSdkInitThread = null;
        }
        // The init thread is only created here, it is never started and does nothing.
        mLogSdkInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Price above 0 maps to 2, else 1, so zero and negative prices both give 1; screen_type "HD"
     * maps to 1, any other value to 2, and a null screen_type throws NullPointerException. obj_id
     * "A1", price 0 and "SD" give 21,A1,1,2,<playId>.
     */
    public void liveUploadLog_N21(String obj_id, float price, String screen_type) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(21).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 2 : 1).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 1 : 2).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "liveUploadLog_21-------------->live start log report!" + stringBuffer.toString());
    }

    /**
     * Same fields as event 21, with endType placed after the screen flag and before the play id,
     * which makes six fields.
     */
    public void liveUploadLog_N22(String obj_id, int endType, float price, String screen_type) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(22).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 2 : 1).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 1 : 2).append(",");
        stringBuffer.append(endType).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "liveUploadLog_22-------------->live stop log reort!" + stringBuffer.toString());
    }

    public void liveUploadLog_N23(String obj_id, float price, String screen_type) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(23).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 2 : 1).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 1 : 2).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "liveUploadLog_23-------------->live bufferend log report!" + stringBuffer.toString());
    }

    /**
     * multiple_scr_time sits in the fifth field, between the screen flag and the play id.
     */
    public void liveUploadLog_N24(String obj_id, float price, String screen_type, long multiple_scr_time) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(24).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 2 : 1).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 1 : 2).append(",");
        stringBuffer.append(multiple_scr_time).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "liveUploadLog_24-------------->live real start log report!" + stringBuffer.toString());
    }

    /**
     * Uses the field layout of event 21; only the leading code differs.
     */
    public void liveUploadLog_N28(String obj_id, float price, String screen_type) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(28).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 2 : 1).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 1 : 2).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "liveUploadLog_28-------------->live bufferstart log report!" + stringBuffer.toString());
    }
}
