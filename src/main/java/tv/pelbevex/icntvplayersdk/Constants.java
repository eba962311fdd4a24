/*
 * Shared constants and process-wide static state for the player SDK. The play-type codes are what
 * NewTVBasePlayer branches on when it resolves a URL, and the other codes select display size and
 * ad-fetch mode. Static fields here are shared by every player instance in the process.
 */
package tv.pelbevex.icntvplayersdk;

import java.util.concurrent.Semaphore;

/**
 * icntv盒子播放器常量类
 */
public class Constants {

    /**
     * NewTVBasePlayer sends 0 and 1 through VDS and the ad request, uses the given URL as is for
     * 2, 3 and 5, and requires a DRM rights check for 4.
     */
    public static final int PLAY_MODEL_VOD = 0;//点播视频
    public static final int PLAY_MODEL_LIVE = 1;//直播视频
    public static final int PLAY_MODEL_AUDIO_VOD = 2;//点播声音
    public static final int PLAY_MODEL_AUDIO_LIVE = 3;//直播声音
    public static final int PLAY_MODEL_CCTV_DRM_LIVE = 4;//DRM直播视频，主要是央视直播
    public static final int PLAY_MODEL_CCTV_VOD = 5;//央视点播


    public static Semaphore mSemaphoreEnd = new Semaphore(1, true);
    /**
     * One fair permit. A player's init task takes it before resolving its URL, and it is given
     * back only after release has stopped VDS. Inits of successive players therefore run one at a
     * time, in FIFO order.
     */
    public static Semaphore mSemaphoreUnit = new Semaphore(1, true);
    public static float mVideoProportionX = 1;
    public static float mVideoProportionY = 1;

    public static final int VIDEO_SIZE_FULLSCREEN = 1;//全屏显示
    public static final int VIDEO_SIZE_ORIGINAL = 2;//按视频原始大小显示
    public static final int VIDEO_SIZE_FOUR_RATIO_THREE = 3;//按4:3比例显示视频
    public static final int VIDEO_SIZE_SIXTEEN_RATIO_NINE = 4;//按16:9比例显示视频
    public static final int VIDEO_SIZE_MODE_FIT = 5;//按宽屏拉伸方式显示
    public static final int VIDEO_SIZE_MODE_FILL = 6;

    public static String key = "";

    public static final int AD_MODEL_ALL = 0;//获取全部的广告
    public static final int AD_MODEL_WITHOUT_BEFORE = 1;//获取除前贴片以外的广告
    public static final int AD_MODEL_NONE = 2;
    public static final int AD_MODEL_WITHOUT_BEFORE_AND_AFTER = 3;//不获取前贴片和后贴片
    public static final int AD_MODEL_CAROUSEL = 4;//轮播广告(除不包含图片广告,包含前中后贴片)

    public static String vodPlayId;
    public static String livePlayId;
}
