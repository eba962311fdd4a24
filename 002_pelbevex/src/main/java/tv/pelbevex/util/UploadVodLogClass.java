/*
 * Builds comma-separated video-on-demand playback event records and passes each one to the logSDK
 * singleton's logUpload with 4 as the first argument, mirroring the record to the debug log. One
 * lazily created instance keeps the play id that ends every record, so setPlayId should run when a
 * playback begins, before any of its event methods. Every record opens with an event code, then
 * the series id, object id, a price flag, a screen flag and total. Progress and other values are
 * appended by the later events.
 */
package tv.pelbevex.util;

import android.util.Log;

import tv.pelbevex.logsdk.logSDK;

public class UploadVodLogClass {
    private static final String TAG = "UploadVodLogClass";
    /**
     * Set only by setPlayId and read by every event method; before the first setPlayId call,
     * records end with the text null.
     */
    private String mPlayId;

    private UploadVodLogClass() {
    }

    private static UploadVodLogClass mUploadLogClass;

    /**
     * Synchronized lazy singleton; the info log fires once, when the instance is first built.
     */
    public synchronized static UploadVodLogClass getInstance() {
        if (mUploadLogClass == null) {
            Log.i(TAG, "getInstance: mUploadLogClass == null");
            mUploadLogClass = new UploadVodLogClass();
        }

        return mUploadLogClass;
    }


    public void setPlayId() {
        // Gives 1000 to 9999 because Math.random() is below 1; a draw of 0.2 yields (1.8+1)*1000 =
        // 2800, so ids look like <millis>-2800. Two calls in the same millisecond with equal draws
        // give the same id.
        int randomNumInt = (int) ((Math.random() * 9 + 1) * 1000);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(System.currentTimeMillis());
        stringBuffer.append("-");
        stringBuffer.append(randomNumInt);
        mPlayId = stringBuffer.toString();
        Log.i(TAG, "setPlayId: mPlayId=" + mPlayId);
    }


    /**
     * price is a boxed Float here and in the seek-end event, so a null price throws
     * NullPointerException when compared with 0; the other events take a primitive float.
     */
    public void vodPlayLog201T4N0_Start(String series_id, String obj_id, Float price, String screen_type, long total) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(0).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        // These flags are 0-based, unlike the live records: a price above 0 gives 1, else 0; "HD"
        // gives 0 and any other screen_type gives 1, while a null screen_type throws
        // NullPointerException.
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(mPlayId);
        // The start record has seven fields and no progress; the events that add progress have
        // eight.
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N0_Start-------------->vod start log report!" + stringBuffer.toString());
    }

    /**
     * Layout shared with events 2, 4, 11, 12 and 13: code, series, object, price flag, screen
     * flag, total, progress, play id.
     */
    public void vodPlayLog201T4N1_SeekEnd(String series_id, String obj_id, Float price, String screen_type, long total, long progress) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(1).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N1_SeekEnd-------------->seek end log report!" + stringBuffer.toString());
    }

    public void vodPlayLog201T4N2_PauseEnd(String series_id, String obj_id, float price, String screen_type, long total, long progress) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(2).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N2_PauseEnd-------------->vod pause end log report!" + stringBuffer.toString());
    }

    /**
     * end_type goes after progress; series "S1", object "O1", price 5.0, "HD", total 3600,
     * progress 120 and end_type 2 give 3,S1,O1,1,0,3600,120,2,<playId>.
     */
    public void vodPlayLog201T4N3_VodEnd(String series_id, String obj_id, float price, String screen_type, long total, long progress, int end_type) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(3).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(end_type).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N3_VodEnd-------------->vod end log report!" + stringBuffer.toString());
    }

    public void vodPlayLog201T4N4_BufferEnd(String series_id, String obj_id, float price, String screen_type, long total, long progress) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(4).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N4_BufferEnd-------------->vod bufferend log report!" + stringBuffer.toString());
    }

    /**
     * multiple_scr_time follows progress, so this record has nine fields, the same count as the
     * end event.
     */
    public void vodPlayLog201T4N7_VodStart(String series_id, String obj_id, float price, String screen_type, long total, long progress, long multiple_scr_time) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(7).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(multiple_scr_time).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N7_VodStart-------------->vod real start log report!" + stringBuffer.toString());
    }

    /**
     * Event 11 differs from event 1 only in its leading code, so the first field is the only way
     * to tell the two apart.
     */
    public void vodPlayLog201T4N11_SeekStart(String series_id, String obj_id, float price, String screen_type, long total, long progress) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(11).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N11_SeekStart-------------->seek start log report!" + stringBuffer.toString());
    }

    /**
     * Shares its layout with event 2; only the code changes.
     */
    public void vodPlayLog201T4N12_PauseStart(String series_id, String obj_id, float price, String screen_type, long total, long progress) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(12).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N12_PauseStart-------------->vod pause start log report!" + stringBuffer.toString());
    }

    /**
     * Shares its layout with event 4; only the code changes.
     */
    public void vodPlayLog201T4N13_BufferStart(String series_id, String obj_id, float price, String screen_type, long total, long progress) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(13).append(",");
        stringBuffer.append(series_id).append(",");
        stringBuffer.append(obj_id).append(",");
        stringBuffer.append(price > 0 ? 1 : 0).append(",");
        stringBuffer.append(screen_type.equals("HD") ? 0 : 1).append(",");
        stringBuffer.append(total).append(",");
        stringBuffer.append(progress).append(",");
        stringBuffer.append(mPlayId);
        logSDK.getInstance().logUpload(4, stringBuffer.toString());
        Log.d(TAG, "vodPlayLog201T4N13_BufferStart-------------->vod bufferstart log report!" + stringBuffer.toString());
    }
}
