/*
 * The callback contract through which the player reports to the UI: first frame opened, bandwidth
 * list, completion, buffering start and end, errors and timeouts. The constants are the values
 * passed as the type arguments of these callbacks. onBufferStart(int) and onAdStartPlaying have
 * empty default bodies, so implementers may leave them out.
 */
package tv.pelbevex.icntvplayersdk;

import java.util.LinkedHashMap;
import java.util.List;

/***
 * 播放器与UI之间的回调接口。
 */

public interface NewTVPlayerInterface {
    // onBufferStart的Type参数
    String ON_BUFFER_START_TYPE_VIDEO = "VideoStartBuffer";
    String ON_BUFFER_START_TYPE_AD = "ADStartBuffer";

    // 缓冲回调类型, 701表示开始缓冲
    // 702则表示缓冲完成
    String ON_BUFFER_START_TYPE_701_STATUS = "701";
    String ON_BUFFER_END_TYPE_702_STATUS = "702";
    String ON_BUFFER_END_TYPE_ONSEEKCOMPLETE = "onSeekComplete";
    String ON_BUFFER_END_TYPE_AD_ONPREPARED = "ad_onPrepared";

    // 视频点播播放地址数据服务类型
    int VIDEO_DATA_SERVICE_TYPE_PELBEVEX = 0;
    int VIDEO_DATA_SERVICE_TYPE_LETV = 1;

    // 播放内容类型（广告/节目）
    int PRE_AD_TYPE = 0;
    int CONTENT_TYPE = 1;
    int POST_AD_TYPE = 2;
    int MID_AD_TYPE = 3;

    // 超时回调类型，区分广告与节目
    int AD_TIMEOUT_TYPE = 0;
    int VIDEO_TIMEOUT_TYPE = 1;

    int CHECK_QUERY_RETURN_FALSE = 123456;

    // 首帧打开回调
    void onPrepared(LinkedHashMap<String, String> linkedHashMap);

    void onBandWidthUpdate(List<Integer> bandWidthList);

    void onCompletion(int type);

    void onBufferStart(String type);

    /**
     * This int overload has an empty default body, so an implementer only has to supply
     * onBufferStart(String).
     */
    default void onBufferStart(int type) {
    }

    void onBufferEnd(String type);

    void onError(int type, int errorTypeStatus, String errorMessage);

    void onTimeout(int type);

    default void onAdStartPlaying() {
    }

}
