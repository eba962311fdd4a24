package tv.pelbevex.example;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.pelbevex.icntvplayersdk.UDrm;

/**
 * Stands in for the box's native library "udrm" (UDrm's native methods) under Robolectric.
 * The rights check is always refused; nothing here or elsewhere lets it pass.
 */
@Implements(UDrm.class)
public class ShadowUDrm {

	@Implementation
	protected int nativeInitSdk(String auth, String authPublicKey, String tpoken, String user) {
		return UDrm.STATE_ERROR;
	}

	/** The sample is left as it is. */
	@Implementation
	protected int nativeDecrypt(ByteBuffer sampleData, int size) {
		return size;
	}

	@Implementation
	protected void nativeCancel() {
	}
}
