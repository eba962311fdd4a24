/*
 * Shared static values: play, size and ad mode codes, plus mutable state (two semaphores and video
 * scale factors starting at 1.0) visible to every caller.
 */
package tv.pelbevex.icntvplayersdk;

import java.util.concurrent.Semaphore;

public class Constants {


	public static final String PLAY_MODEL_VOD = "0";
	public static final String PLAY_MODEL_LIVE = "1";

	/**
	 * Each has one permit and is fair, so at most one holder runs at a time and blocked threads
	 * acquire in arrival order.
	 */
	public static Semaphore mSemaphoreEnd = new Semaphore(1, true);
	public static Semaphore mSemaphoreUnit = new Semaphore(1, true);
	
	public static float mVideoProportionX = 1.0f;
	public static float mVideoProportionY = 1.0f;
	
	
	public static final int VIDEO_SIZE_FULLSCREEN = 1;//全屏
	public static final int VIDEO_SIZE_ORIGINAL = 2;   //视频帧大小
	public static final int VIDEO_SIZE_FOUR_RATIO_THREE= 3;//4:3
	public static final int VIDEO_SIZE_SIXTEEN_RATIO_NINE = 4;//16:9
	
	public static String key = "";
	public static final int AD_MODEL_ALL = 0;
	public static final int AD_MODEL_WITHOUT_BEFORE = 1;
	public static final int AD_MODEL_NONE = 2;
}
