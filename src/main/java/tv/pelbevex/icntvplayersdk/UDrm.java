/*
 * Wraps a native DRM library behind one shared instance. drmCheckRightsSync initializes the native
 * SDK with the given credentials and flags the content as needing decryption. decrypt passes
 * sample buffers to native code, and cancel stops the native side, clears the flag and restores
 * the retry budget.
 */
package tv.pelbevex.icntvplayersdk;

import com.google.android.exoplayer2.util.Log;

import java.nio.ByteBuffer;

public class UDrm {
	private static final String TAG = "UDrm";
	public static final boolean DEBUG = false;
	static {
		// Loads the native library when the class is first initialized; the three native methods
		// below depend on it.
		System.loadLibrary("udrm");
	}

	public static final int STATE_OK = 0;
	public static final int STATE_CANCEL = 1;
	public static final int STATE_ERROR = -1;

	public static String DUMP_CONTENT_ID = "";
	public static String DUMP_URL = "";

	/**
	 * This count is shared across calls and is set back to 3 only by cancel. Once failures use it
	 * up, later checks return STATE_ERROR without calling native code.
	 */
	private int drmCheckRightsRetryCount = 3;
	private boolean mNeedDecrypt;

	private UDrm() {

	}

	private static UDrm mInstance = null;


	public static UDrm getInstance() {
		if (mInstance == null) {
			synchronized (UDrm.class) {
				if (mInstance == null) {
					mInstance = new UDrm();
				}
			}
		}
		return mInstance;
	}

	/**
	 * The flag is set before any attempt, so needDecrypt returns true even when every attempt
	 * fails.
	 */
	public int drmCheckRightsSync(String auth, String authPublicKey, String tpoken, String user) {
		mNeedDecrypt = true;
		DUMP_CONTENT_ID = auth;
		while (drmCheckRightsRetryCount > 0) {
			drmCheckRightsRetryCount--;
			int ret = nativeInitSdk(auth, authPublicKey, tpoken, user);
			if (ret == STATE_OK) {
				return STATE_OK;
			} else {
				Log.e(TAG, "drm check right failed, retry again...");
			}
		}
		Log.e(TAG, "drm check right failed, reach the retry count...");
		return STATE_ERROR;
	}

	public void cancel(){
		nativeCancel();
		mNeedDecrypt = false;
		drmCheckRightsRetryCount = 3;
	}

	public int decrypt(ByteBuffer sampleData, int size) {
		return nativeDecrypt(sampleData, size);
	}

	public boolean needDecrypt() {
		return mNeedDecrypt;
	}

	private native int nativeInitSdk(String auth, String authPublicKey, String tpoken, String user);

	private native int nativeDecrypt(ByteBuffer sampleData, int size);

	private native void nativeCancel();
}
