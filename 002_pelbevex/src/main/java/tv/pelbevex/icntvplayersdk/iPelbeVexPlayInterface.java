/*
 * Declares the callbacks a player reports through: preparation with a map of definitions,
 * completion, buffer start and end, errors and timeouts. It also declares the string and integer
 * codes passed as their arguments.
 */
package tv.pelbevex.icntvplayersdk;

import java.util.LinkedHashMap;

public interface iPelbeVexPlayInterface {
	//start to buffer video point
	public static final String ON_BUFFER_START_TYPE_701_STATUS ="701";

	public static final String ON_BUFFER_START_TYPE_AD="ADStartBuffer";
	
	public static final String ON_BUFFER_START_TYPE_VIDEO="VideoStartBuffer";
	//the stop point of buffering video
	public static final String ON_BUFFER_END_TYPE_ONSEEKCOMPLETE="onSeekComplete";

	public static final String ON_BUFFER_END_TYPE_AD_ONPREPARED="ad_onPrepared";
	 
	public static final String ON_BUFFER_END_TYPE_702_STATUS ="702";

    //VideoDataService 的标志
    public static final int VIDEO_DATA_SERVICE_TYPE_PELBEVEX = 0;
    public static final int VIDEO_DATA_SERVICE_TYPE_LETV = 1;

    //结束播放完成的标志类型（广告，视频和全部）
    public static final int AD_COMPLETE_TYPE = 0;
    public static final int VIDEO_COMPLETE_TYPE = 1;
    public static final int AFTER_AD_COMPLETE_TYPE = 2;

    //timeout types
    public static final int AD_TIMEOUT_TYPE = 0;
    public static final int VIDEO_TIMEOUT_TYPE = 1;
    public static final int CHECK_QUERY_RETURN_FALSE = 123456;


    /**
     * The map is a LinkedHashMap, so its entries arrive in insertion order.
     */
    public void onPrepared(LinkedHashMap<String, String> definitionMap);

    public void onCompletion(int completeType);

    public void onBufferStart(String bufferType);

    public void onBufferEnd(String bufferType);

    public void onError(int what, int extra, String from);

    public void onTimeout(int timeoutType);
 
}
