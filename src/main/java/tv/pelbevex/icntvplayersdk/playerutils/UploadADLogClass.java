/*
 * Builds comma-separated ad-playback records and passes each to LogPlugin as log type 6, then
 * echoes it to logcat. One shared instance is created lazily by getInstance. Each of the three
 * builders writes an event code (0, 1 or 2), then launchMode, adShowMode, mid, aid and resURL in
 * that order, then its own trailing fields. initLogSDKManager only swaps the held thread and does
 * not touch the builders.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.plugin.LogPlugin;

/**
 * 数据埋点操作
 * 
 */
public class UploadADLogClass {
	/**
	 * Logcat tag used for the debug line that each builder writes after uploading.
	 */
	private String TAG = "UploadLogClass";

	/**
	 * Assigned only in getInstance, so every caller shares this one object.
	 */
	private static UploadADLogClass mUploadLogClass;
	/**
	 * Every ad record goes to logUpload as type 6.
	 */
	private final int AD_LOG_TYPE = 6;

	private UploadADLogClass() {
	}

	/**
	 * Synchronized on the class so two threads making the first call cannot create two instances.
	 */
	public synchronized static UploadADLogClass getInstance() {
		if (mUploadLogClass == null) {
			mUploadLogClass = new UploadADLogClass();
		}
		return mUploadLogClass;
	}

	// sdk 初始化线程
	Thread mLogSdkInitThread;

	/**
	 * 中断并丢弃已有的sdk初始化线程，再新建一个（线程体为空，未启动）
	 */
	public void initLogSDKManager(final String address,
			final String EPGGroupNO, final String platformID,
			final String templateID, final String dataSource,
			final String FSource) {
		if (mLogSdkInitThread != null) {
			// interrupt() only signals the old thread and does not wait for it to finish before
			// the reference is dropped.
			mLogSdkInitThread.interrupt();
			mLogSdkInitThread = null;
		}
		mLogSdkInitThread = new Thread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}
	/**
	 * isbb moves after resURL and is omitted when -1, localCached comes last:
	 * ("1","2",-1,"m","a","u",0) gives "0,1,2,m,a,u,0", and isbb 1 gives "0,1,2,m,a,u,1,0".
	 */
	public void adUploadLog_N0(String launchMode, String adShowMode,long isbb, String mid, String aid, String resURL, int localCached) {
		StringBuffer stringBuffer = new StringBuffer();
		// The leading event code tells the three record kinds apart when they share type 6.
		stringBuffer.append(0);
		stringBuffer.append(",");
		// StringBuffer.append writes a null String as the text "null", so missing fields still
		// keep their comma positions.
		stringBuffer.append(launchMode);
		stringBuffer.append(",");
		stringBuffer.append(adShowMode);
		stringBuffer.append(",");
		stringBuffer.append(mid);
		stringBuffer.append(",");
		stringBuffer.append(aid);
		stringBuffer.append(",");
		stringBuffer.append(resURL);
		if(isbb!=-1){
			stringBuffer.append(",");
			stringBuffer.append(isbb);
		}
		stringBuffer.append(",");
		stringBuffer.append(localCached);
		// The upload happens before the logcat line, which prints exactly the string that was
		// sent.
		LogPlugin.getInstance().logUpload(AD_LOG_TYPE,	stringBuffer.toString());
		Log.d(TAG, "adUploadLog_0-------------->play ad start log report!" + stringBuffer.toString());
	}
	
	/**
	 * time comes last.
	 */
	public void adUploadLog_N1(String launchMode, String adShowMode,long time,String mid, String aid, String resURL) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(1);
		stringBuffer.append(",");
		stringBuffer.append(launchMode);
		stringBuffer.append(",");
		stringBuffer.append(adShowMode);
		stringBuffer.append(",");
		stringBuffer.append(mid);
		stringBuffer.append(",");
		stringBuffer.append(aid);
		stringBuffer.append(",");
		stringBuffer.append(resURL);
		stringBuffer.append(",");
		// time is appended as a decimal long, so ("1","2",1500,"m","a","u") gives
		// "1,1,2,m,a,u,1500".
		stringBuffer.append(time);
		LogPlugin.getInstance().logUpload(AD_LOG_TYPE,	stringBuffer.toString());
		Log.d(TAG, "adUploadLog_1-------------->play ad real start log report!" + stringBuffer.toString());
	}
	/**
	 * isbb is always appended here, even when -1, then localCached.
	 */
	public void adUploadLog_N2(String launchMode, String adShowMode,long isbb,String mid, String aid, String resURL, int localCached) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(2);
		stringBuffer.append(",");
		stringBuffer.append(launchMode);
		stringBuffer.append(",");
		stringBuffer.append(adShowMode);
		stringBuffer.append(",");
		stringBuffer.append(mid);
		stringBuffer.append(",");
		stringBuffer.append(aid);
		stringBuffer.append(",");
		stringBuffer.append(resURL);
		stringBuffer.append(",");
		// With no -1 check, ("1","2",-1,"m","a","u",0) gives "2,1,2,m,a,u,-1,0", which always has
		// eight fields.
		stringBuffer.append(isbb);
		stringBuffer.append(",");
		stringBuffer.append(localCached);
		LogPlugin.getInstance().logUpload(AD_LOG_TYPE,	stringBuffer.toString());
		Log.d(TAG, "adUploadLog_2-------------->play ad stop log report!" + stringBuffer.toString());
	}
}
