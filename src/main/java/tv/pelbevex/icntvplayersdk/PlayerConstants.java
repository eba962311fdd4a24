/*
 * Integer codes shared across the SDK for the play type and the ad or content phase being
 * reported, plus a network-failure code and a default definition flag.
 */
package tv.pelbevex.icntvplayersdk;

public class PlayerConstants {

    //SDK 对应的播放类型
    public static final int PLAY_TYPE_VOD = 0;
    public static final int PLAY_TYPE_LIVE = 1;
    public static final int PLAY_TYPE_AUDIO_VOD = 2;
    public static final int PLAY_TYPE_AUDIO_LIVE = 3;
    public static final int PLAY_TYPE_CCTV_DRM_LIVE = 4;
    public static final int PLAY_TYPE_CCTV_VOD = 5;


    //广告播放状态返回
    public static final int TYPE_AD_PRE = 1;
    public static final int TYPE_AD_MID = 2;
    public static final int TYPE_AD_POST = 3;
    public static final int TYPE_CONTENT = 4;


    public static final int NETWORK_FAILED = 10001;
    public static final String DEFAULT_DEFINITION_FLAG = "*";


}
