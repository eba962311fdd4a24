package tv.pelbevex.util;

import tv.pelbevex.logsdk.logSDK;

/**
 * 日志sdk的操作类，包括sdk初始化，与日志服务器交互等操作
 * 
 */
public class LogSDKManager {
	private final String TAG = "LogSDKManager";
	private static LogSDKManager mLogSDKManager;
	/**
	 * Static, but assigned only in the constructor, so it stays null until getInstance is first
	 * called.
	 */
	protected static logSDK mLogSDK;
	private boolean isSdkInit = false;
	private LogSDKManager() {
		mLogSDK = logSDK.getInstance();//获取sdk实例
	}
	//主界面初始化sdk时的tag
	public static String DEFAULT_TAG = "NewTV";
	//获取实例的唯一方法
	public synchronized static LogSDKManager getInstance() {
		if (mLogSDKManager == null) {
			synchronized (LogSDKManager.class) {
				if (mLogSDKManager == null) {
					mLogSDKManager = new LogSDKManager();

				}
			}
		}
		return mLogSDKManager;
	}

	/**
	 * 初始化日志sdk。主界面初始化时使用的都是主界面的sdkinit参数，
	 * 
	 * @param address
	 * @param EPGGroupNO
	 *            默认主界面的
	 * @param platformNO
	 *            默认主界面的
	 * @param templateID
	 * @param dataSource
	 * @param FSource
	 * @return 是否初始化成功
	 */
	public boolean sdkInit(String address, String EPGGroupNO, String platformNO,
			String templateID, String dataSource, String FSource) {
		
		// Once initialization succeeds, later calls return true without passing their new
		// arguments to the SDK. A failed attempt can be retried.
		if (!isSdkInit) {
			if (mLogSDK != null) {
				isSdkInit = mLogSDK.sdkInit(address, EPGGroupNO, platformNO,
						templateID, dataSource, FSource);
				if (isSdkInit) {
					// The tag is set only after a successful init.
					mLogSDK.setLoggerTag(DEFAULT_TAG);//记录日志使用的tag
				}
			} else {

				android.util.Log.d(TAG, "initSDK ---> LogSDK 没有获取到实例");
			}
		} else {
			android.util.Log.d(TAG, "initSDK ---> LogSDK 已经初始化完成");
		}
		return isSdkInit;
	}

	/**
	 * 数据埋点
	 * 
	 * @param type
	 * @param content
	 * @return
	 */
	public int logUpload(int type, String content) {
		if (mLogSDK == null) {
			android.util.Log.d(TAG, "logUpload ---> LogSDK 没有获取到实例");
			return -10001;
		}
		if (!isSdkInit) {
			android.util.Log.d(TAG, "logUpload ---> LogSDK 没有初始化！");
			return -10002;
		}

		return mLogSDK.logUpload(type, content);

	}

	/**
	 * sdk中记录日志
	 * 
	 * @param level
	 *            debug info warn error
	 * @param tag
	 * @param message
	 * @return
	 */
	public int logger(String level, String tag, String message) {
		if (mLogSDK == null) {
			android.util.Log.d(TAG, "logger---------------> LogSDK 没有获取到实例");
			return -10001;
		}
		if (!isSdkInit) {
			android.util.Log.d(TAG, "logger---------------> LogSDK 没有初始化！");
			return -10002;
		}
		// With this flag on, the message also goes to logcat under this class's tag, so a message
		// from the Log helpers appears there twice.
		if(Common.isOpenRunningLog){
			android.util.Log.d(TAG, "logger---------------> level:" + level + "   tag:" + tag
					+ "   message:" + message);
		}
		return mLogSDK.logger(level, tag, message);

	}

	public int setLoggerTag(String tag) {

		if (mLogSDK == null) {
			android.util.Log.d(TAG, "setLoggerTag---------------> LogSDK 没有获取到实例");
			return -10001;
		}
		if (!isSdkInit) {
			android.util.Log.d(TAG, "setLoggerTag---------------> LogSDK 没有初始化！");
			return -10002;
		}
		return mLogSDK.setLoggerTag(tag);
	}

	/**
	 * log打印类 主要打印：debug、verbose、info、warn、error，仅包含以上几个log类型
	 */
	public static class Log {
		static String TAG ="LogClass";
		/**
		 * debug log: printed out according to Common.isOpenRunningLog
		 * recorded by LogSDK according to Common.isOpenADSDKRunningLog
		 */
		public static void d(String tag, String msg){
			if(Common.isOpenRunningLog){
				android.util.Log.d(tag, msg);
			}
			 if(Common.isOpenADSDKRunningLog){
				 if(mLogSDKManager==null){
					 android.util.Log.d(TAG, "logger---> mLogSDKManager 没有获取到实例");
					 return;
				 }
				 mLogSDKManager.logger("debug", tag, msg);
			 }
			
		}	
		/**
		 * verbose log: printed out according to Common.isOpenRunningLog
		 * recorded by LogSDK according to Common.isOpenADSDKRunningLog
		 */
		public static void v(String tag, String msg){
			if(Common.isOpenRunningLog){
				android.util.Log.v(tag, msg);
			}
			 if(Common.isOpenADSDKRunningLog){
				 if(mLogSDKManager==null){
					 android.util.Log.d(TAG, "logger---> mLogSDKManager 没有获取到实例");
					 return;
				 }
				 // Verbose is recorded at "info", since the SDK takes only debug, info, warn and
				 // error.
				 mLogSDKManager.logger("info", tag, msg);
			 }
		}
		/**
		 * info log: printed out according to Common.isOpenRunningLog
		 * recorded by LogSDK according to Common.isOpenADSDKRunningLog
		 */
		public static void i(String tag, String msg){
			if(Common.isOpenRunningLog){
				android.util.Log.i(tag, msg);
			}
			 if(Common.isOpenADSDKRunningLog){
				 if(mLogSDKManager==null){
					 android.util.Log.d(TAG, "logger---> mLogSDKManager 没有获取到实例");
					 return;
				 }
				 mLogSDKManager.logger("info", tag, msg);
			 }
		}
		/**
		 * warn log: printed out according to Common.isOpenRunningLog
		 * recorded by LogSDK according to Common.isOpenADSDKRunningLog
		 */
		public static void w(String tag, String msg){
			if(Common.isOpenRunningLog){
				android.util.Log.w(tag, msg);
			}
			 if(Common.isOpenADSDKRunningLog){
				 if(mLogSDKManager==null){
					 android.util.Log.d(TAG, "logger---> mLogSDKManager 没有获取到实例");
					 return;
				 }
				 mLogSDKManager.logger("warn", tag, msg);
			 }
		}
		/**
		 * error log: printed out according to Common.isOpenRunningLog
		 * recorded by LogSDK according to Common.isOpenADSDKRunningLog
		 */
		public static void e(String tag, String msg){
			if(Common.isOpenRunningLog){
				android.util.Log.e(tag, msg);
			}
			if(Common.isOpenADSDKRunningLog){
				if(mLogSDKManager==null){
					android.util.Log.d(TAG, "logger---> mLogSDKManager 没有获取到实例");
					return;
				}
				mLogSDKManager.logger("error", tag, msg);
			}
		}
		
		/**
		 * Uses DEFAULT_TAG "NewTV" for both logcat and the SDK.
		 */
		public static void f(String msg){
			if(Common.isOpenRunningLog){
				android.util.Log.i(DEFAULT_TAG, msg);
			}
			if(Common.isOpenADSDKRunningLog){
				if(mLogSDKManager==null){
					android.util.Log.i(TAG, "logger---> mLogSDKManager 没有获取到实例");
					return;
				}
				mLogSDKManager.logger("info", DEFAULT_TAG, msg);				
			}
		}
	}
}
