/*
 * Plays one on-demand program with its ads inside a caller's FrameLayout, splitting work between
 * this HandlerThread and mMainHandler on the constructing thread. The control thread waits on a
 * shared semaphore, starts VideoDataService, requests ads, resolves the play URL and reports ad
 * logs; the main handler builds surfaces, overlays and players. Setup runs constructor, LOCK,
 * MAIN_HANDLER_START, first surfaceCreated, INIT, THREAD_PREPARE, then before ads or the program.
 * Ad and program players share mPelbeVexPlayInterface, so isADPlaying, isStartVideo and
 * isVideoCompleted pick what onCompletion plays next. release() reports, tears down views and
 * players, then makes the thread quit.
 */
package tv.pelbevex.icntvplayersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.been.FlipADInfo;
import tv.pelbevex.been.FloatADInfo;
import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.util.DisplayUtil;
import tv.pelbevex.util.UploadADLogClass;
import tv.pelbevex.util.UploadVodLogClass;
import tv.pelbevex.vds.VideoDataService;

/**
 * The instance is itself the control thread: the constructor starts it and binds mThreadHandler to
 * its looper, and quit() ends it after release() sends THREAD_HANDLER_FLAG_RELEASE.
 */
@SuppressWarnings("deprecation")
public class PelbevexPlayer extends HandlerThread {
    /**
     * Seconds left for the image ad on screen. Each show*ADPlayer image branch sets it to the
     * material's m_playTime, or 15 when that is 0 or less; addADTextView takes one off per tick
     * and ends the ad once it drops below 0. With m_playTime 5 the first tick goes 5 to 4, the
     * ticks at 1 to 5 seconds go on down to -1, and the last one completes the ad, so it stays up
     * about 5 seconds.
     */
    protected int PIC_AD_DURATION = 15;
    /**
     * View tag used to find and replace the before and after image ad views in mFrameLayout.
     */
    private String mADImageViewTag = "adImageView";
    private String mTextViewTag = "text";
    /**
     * Label prefix of the countdown view; addADTextView appends the seconds value and a unit
     * suffix.
     */
    private String mTextViewDisplay = "广告剩余 ";

    /**
     * Main-handler message that starts the program through showVideoPlayer; removePicAD drops any
     * pending one.
     */
    protected static final int PLAY_MOVIE = 3000;
    /**
     * Program duration from the play info, passed unchanged to the VOD logs and divided by 1000
     * for the ad request in requestADInfo.
     */
    private long mDuration = 0;
    private String mColumnId = "";
    private String mSeriesID = "";
    private String mProgramID = "";
    private float mPrice = 0;
    private String mCpCode = "";
    private String mSecretKey = "";
    private String mFSource = "";
    private String mLogServerAddr = "";
    private String mADServerAddr = "";

    /**
     * Kept as "SD" unless the play info gives a resolution that is not null, not empty and not a
     * single space; it goes to VDS start and to every VOD log.
     */
    private String mResolution = "SD";
    private String mExtend = "";
    private String mKey;
    private String mDynamicKeyUrl;
    private String mDeviceID;


    private final String TAG = "PelbevexPlayer";
    private final String floatADImageViewTAG = "floatImageView";
    private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";
    private final String VIEW_ADSURFACEVIEW_TAG = "ADSURFACEVIEW";

    /**
     * Reset to VOD in the constructor and sent as the play type of the ad request.
     */
    private String mPlayType = Constants.PLAY_MODEL_VOD;

    /**
     * Ad lists filled by addProgram from the map returned by the ad manager; a list left null or
     * empty means no ad of that kind.
     */
    private List<PelbevexAdManager.BeforeInfo> beforeInfos;
    private List<PelbevexAdManager.MiddleInfo> middleInfos;
    private List<PelbevexAdManager.PauseInfo> pauseinInfos;
    private List<PelbevexAdManager.AfterInfo> afterInfos;
    /**
     * Result of the ad request, keyed by "before", "middle", "pause", "float", "flip" and "after".
     */
    private Map<String, Object> mAdDataMap = null;

    /**
     * Ids of the ad now showing, overwritten by every show*ADPlayer call; onCompletion and release
     * read them to report the ad that just ended or was cut off.
     */
    private String mid;
    private String aid;
    private String mtid;
    // 贴片广告
    private int beforeDuration = 0;
    /**
     * This and beforeDuration hold the m_playTime of the current after or before ad, in seconds;
     * the report code multiplies them by 1000 for adUploadLog_N2, and the next video ad subtracts
     * them from the remaining group total.
     */
    private int afterDuration = 0;
    // 中贴广告
    private int middleDuration = 0;
    /**
     * Program position when the pause ad was shown, reported with the three pauseAD ids when the
     * overlay is removed.
     */
    private int pauseADShowTime = 0;
    private String pauseADMid;
    private String pauseADAid;
    private String pauseADMtid;
    /**
     * Index of the next ad to show in each list. When it equals the list size the list is used up,
     * which is how the timeout handler skips the remaining ads.
     */
    private int beforeADIndex;
    private int middleADIndex;
    private int afterADIndex;
    private int pauseADIndex;
    /**
     * Total seconds of each ad group from the ad manager. The video branches of show*ADPlayer
     * subtract the previous ad's duration so this holds the seconds still to come. Example: before
     * ads of 15 and 10 give 25; the first video ad subtracts 0 and keeps 25, the second subtracts
     * 15 and leaves 10.
     */
    private int beforeAdDuration = 0;
    private int middleAdDuration = 0;
    private int afterAdDuration = 0;
    /**
     * Countdown values for image ads: seeded with the group totals in requestADInfo, reset to
     * total minus the previous ad's duration when an image ad starts, and taken down by one each
     * tick in addADTextView.
     */
    private int notAfterADPlayedDuration = 0;
    private int notBeforeADPlayedDuration = 0;
    // the timeout of ad video
    private final int AD_VIDEO_TIMEOUT = 10;// second
    /**
     * Monitor counts handed to TimerClass before a play starts: the ad value before an ad video,
     * this one before the program.
     */
    private final int VIDEO_TIMEOUT = 60;// second
    // thread handler message
    private final int THREAD_HANDLER_FLAG_LOCK = 1000;
    /**
     * Control-thread messages, handled in handleMessageThread.
     */
    private final int THREAD_HANDLER_FLAG_INIT = 1001;
    private final int THREAD_HANDLER_FLAG_RELEASE = 1002;
    private final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;
    // main handler message
    private final int MAIN_HANDLER_START = 2000;
    /**
     * Main-thread messages, handled by mMainHandler's callback.
     */
    private final int MAIN_HANDLER_FLAG_AD_TEXT = 2001;
    private final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = 2002;
    private final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = 2003;
    private final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = 2004;
    private final int MAIN_HANDLER_FLAG_THREAD_PREPARE = 2005;
    private static final int MAIN_HANDLER_ADD_AD_SURFACEVIEW = 2006;
    protected static final int MAIN_HANDLER_REMOVE_AD_SURFACEVIEW = 2007;
    private static final int MIDDLE_AD_POLLING = 2008;
    private static final int SHOW_MIDDLE_AD_PLAYER = 2009;

    /**
     * Result of VideoDataService.start; unInitVDS stops the service only when it is true.
     */
    private boolean isVideoDataServiceInit;
    /**
     * True while an ad owns the screen. Pause, seek and start calls are ignored while it is set,
     * and isPlaying reports false.
     */
    private boolean isADPlaying;
    /**
     * Set when showVideoPlayer starts the program, cleared by nothing shown; onCompletion uses it
     * to tell before ads from middle ads.
     */
    private boolean isStartVideo = false;// 正片是否已经开始播放
    private boolean isVideoCompleted = false;// 正片是否已经播放完成
    private boolean isShowFloatAD = false;
    /**
     * Set by pauseVideo and cleared by startVideo once it has logged the pause end, so that log is
     * sent once per pause.
     */
    private boolean isPauseStatus = false;
    /**
     * These two pick the end code in release: completion gives 0, an error gives 2.
     */
    private boolean isCompletionStatus = false;
    private boolean isErrorStatus = false;
    /**
     * Makes only the first program surfaceCreated send THREAD_HANDLER_FLAG_INIT.
     */
    private boolean isSurfaceInit = false;
    /**
     * Shared instance from TimerClass.getTimerInstance; its callback is mPelbeVexPlayInterface,
     * whose onTimeout posts MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT. release cancels it and sets it to
     * null.
     */
    private TimerClass mTimerClass;// video monitor

    /**
     * Ad entries now playing in each group; OnPrepared reads the one matching mADPosition to
     * report how long the ad took to load.
     */
    private PelbevexAdManager.BeforeInfo currentADInfo;
    private PelbevexAdManager.MiddleInfo currentMiddleADInfo;
    private PelbevexAdManager.AfterInfo currentAfterADInfo;
    private TextView mTextView;
    private FrameLayout mFrameLayout;// 播放器容器
    /**
     * Captured once in the constructor; later code reads mFrameLayout.getWidth() and getHeight()
     * at the time of use instead.
     */
    private int mFrameLayoutWidth;
    private int mFrameLayoutHeight;
    private PelbevexPlayerInfo mPelbevexPlayerInfo;
    private iPelbeVexPlayInterface callback;
    private FloatADInfo mFloatADInfo;
    private FlipADInfo mFlipADInfo;
    /**
     * Set when an ad starts; OnPrepared reports the time from this moment to the ad player's
     * prepare.
     */
    private Long mADStartTime;
    private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();

    // ==============================VideoController==========================
    private Context mContext;
    private VideoPlayer mVideoPlayer;// icntv播放器
    private VideoPlayer mADVideoPlayer;// 广告播放器
    private VideoDataService mVideoDataService;// VDS server

    /**
     * Public so callers can post to the control thread; quit() sets it to null, so every posting
     * site checks it first.
     */
    public Handler mThreadHandler;// 播放器控制线程
    private SurfaceView mSurfaceView;// 正片surfaceview
    private SurfaceView mADSurfaceView;// 广告surfaceview
    private SurfaceHolder mSurfaceHolder;// 正片SurfaceHolder
    private SurfaceHolder mADSurfaceHolder;// 广告SurfaceHolder
    /**
     * Set in the constructor; OnPrepared of the program reports the elapsed time since then as the
     * start-up delay.
     */
    private long vodStartBufferTime = 0;
    /**
     * "image" or "video"; addADTextView uses it to choose between the player position and the
     * image countdown.
     */
    private String mADType;
    /**
     * "before", "middle" or "after"; picks the duration group for the countdown and the ad entry
     * OnPrepared reports.
     */
    private String mADPosition;
    private boolean mVideoSilent;//true:无声持真，false:不静音，默认false
    private ImageView mSeriesPicAD;// 图片广告
    /**
     * Set by playADUrl and read when the ad player is built after the ad surface is ready.
     */
    private String mADUrl;
    private FlipADUtil mFlipADUtil;

    /**
     * Program position saved by setDataSource; the next program prepare seeks to it and resets it,
     * and 0 means no seek.
     */
    private int mChangeSharpnessPostion;
    private String mUUID;
    private String mAppKey;
    private String mChannalId;
    private String mCdnDispathURl;

    /**
     * Created without a Looper, so it binds to the thread that constructs PelbevexPlayer. The
     * constructor must run on the UI thread, which owns mFrameLayout. release() sets this field to
     * null, which is why posting sites check it first. Returning false still lets
     * Handler.handleMessage run, which does nothing here.
     */
    private Handler mMainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every case runs on the thread that built this handler, so each may touch
            // mFrameLayout and its child views.
            switch (msg.what) {
                case MAIN_HANDLER_START:
                    initPlayerSDK();
                    break;
                case MAIN_HANDLER_FLAG_AD_TEXT:
                    addADTextView((String) msg.obj);
                    break;
                // Show and dismiss call each other through this message: showFloatAD schedules a
                // dismiss after getDuration seconds and dissmissFloatAD schedules the next show
                // after getInterval seconds, so the float ad cycles until release clears the
                // queue.
                case MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL:
                    if (isShowFloatAD) {
                        dissmissFloatAD();
                    } else {
                        showFloatAD();
                    }
                    break;
                // Sent by the timer monitor and by a failed after-ad image. While an ad plays
                // after the program has finished, the remaining after ads are skipped and the app
                // gets AD_TIMEOUT_TYPE; while any other ad plays, the remaining before ads are
                // skipped and the program starts. With no ad playing the program itself timed out.
                case MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT:// timeout of ad video
                    if (isADPlaying) {
                        if (isVideoCompleted && isStartVideo) {
                            Log.d(TAG,
                                    "mHandler----------------- play after ad timeout!stop program!");
                            if (afterInfos != null && afterInfos.size() > 0) {
                                // Setting the index to the list size makes onCompletion and
                                // showAfterADPlayer see no after ad left.
                                afterADIndex=afterInfos.size();
                            }
                            if (mTimerClass != null) {
                                mTimerClass.closeVideoMonitor();
                            }
                            callback.onTimeout(iPelbeVexPlayInterface.AD_TIMEOUT_TYPE);
                        } else {
                            Log.d(TAG,
                                    "mHandler-----------------play before ad timeout!play program!");

                            if (beforeInfos != null && beforeInfos.size() > 0) {
                                // Same skip for before ads, so a later onCompletion does not go
                                // back to them.
                                beforeADIndex=beforeInfos.size();
                            }
                            if (mTimerClass != null) {
                                mTimerClass.closeVideoMonitor();
                            }
                            showVideoPlayer();
                        }
                    } else {
                        callback.onTimeout(iPelbeVexPlayInterface.VIDEO_TIMEOUT_TYPE);
                    }
                    break;
                case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE:
                    Log.i(TAG,
                            "handleMessage: MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE");
                    OnPrepared((LinkedHashMap<String, String>) msg.obj);
                    break;
                // Posted by addProgram on the control thread once the play URL is resolved and the
                // ad lists are in place.
                case MAIN_HANDLER_FLAG_THREAD_PREPARE:
                    if (beforeInfos != null && beforeInfos.size() > 0) {
                        showBeforeADPlayer(beforeInfos);
                    } else {
                        showVideoPlayer();
                    }
                    break;
                case MAIN_HANDLER_ADD_AD_SURFACEVIEW:
                    addADSurfaceView();
                    break;
                case MAIN_HANDLER_REMOVE_AD_SURFACEVIEW:
                    removeADSurfaceView();
                    break;
                case MIDDLE_AD_POLLING: {
                    // Current position of player
                    int videoCurrentPosition = 0;
                    // Before the program player exists the position counts as 0, which stays
                    // outside the window below and keeps the polling going.
                    if(mVideoPlayer!=null) {
                        videoCurrentPosition = mVideoPlayer.getCurrentPosition();
                    }
                    Log.i(TAG,"handleMessageThread------------------->videoCurrentPosition="+videoCurrentPosition);
                    // The middle ad is fixed to the window of 5000 to 6500 from the player's
                    // position. One poll per 1000 normally lands inside a window 1500 wide; a
                    // position of 5200 shows the notice and starts the middle ad 5000 later, near
                    // 10200, and polling then stops. A seek past 6500 leaves the poll running each
                    // second with no ad.
                    if (videoCurrentPosition > 5000 && videoCurrentPosition < 6500) {
                        Toast.makeText(mContext, "即将进入广告", Toast.LENGTH_SHORT).show();
                        mMainHandler.sendEmptyMessageDelayed(SHOW_MIDDLE_AD_PLAYER, 5000);
                    } else {
                        mMainHandler.sendEmptyMessageDelayed(MIDDLE_AD_POLLING, 1000);

                    }
                    break;
                }
                case SHOW_MIDDLE_AD_PLAYER: {
                    Log.i(TAG, "SHOW_MIDDLE_AD_PLAYER");
                    showMiddleADPlayer(middleInfos);
                    break;
                }
                case PLAY_MOVIE:
                {
                    showVideoPlayer();
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * One listener for the program player, every ad player and the timer. It turns their events
     * into ad sequencing and logs before passing them on to the app's callback.
     */
    private iPelbeVexPlayInterface mPelbeVexPlayInterface = new iPelbeVexPlayInterface() {

        @Override
        public void onPrepared(
                LinkedHashMap<String, String> definationSpecialData) {
            // Prepare is handed to OnPrepared on the main handler's thread, so the UI work there
            // runs on the thread that owns the views; after release the event is dropped.
            if (mMainHandler != null) {
                Message msg = Message.obtain();
                msg.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
                msg.obj = definationSpecialData;
                mMainHandler.sendMessage(msg);
            }
        }

        // The type argument is ignored; the branch order decides what comes next. Remaining before
        // ads come first, then middle ads once the program has started, then after ads once it has
        // completed, then the end of the last before ad, the end of the after phase, the end of a
        // middle ad, and last the program's own end. Example with two before ads: after the first
        // shows beforeADIndex is 1, so the first branch reports it and shows the second; when that
        // ends the index is 2 and the !isStartVideo branch starts the program.
        @Override
        public void onCompletion(int type) {

                if(beforeInfos != null && beforeInfos.size()>0 && beforeADIndex < beforeInfos.size()) {

                    if (mThreadHandler != null) {
                        Log.d(TAG, "reportBeforeADLog-----------------report ad：(PELBEVEX before ad)>mid："
                                + mid + "   aid:" + aid + "    mtid:" + mtid
                                + "  mSeriesID:" + mSeriesID + "   mProgramID:"
                                + mProgramID);
                        // Each finished ad is reported twice: to the ad manager on the control
                        // thread through THREAD_HANDLER_FLAG_REPORT_AD_LOG with seconds, and to
                        // UploadADLogClass with the duration times 1000.
                        Map<String, Object> adParam = new HashMap<String, Object>();
                        adParam.put("lmid", mid);
                        adParam.put("laid", aid);
                        adParam.put("lmtid", mtid);
                        adParam.put("lbeforeDuration", beforeDuration);
                        Message.obtain(mThreadHandler,
                                THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                        UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID,
                                mProgramID, beforeDuration * 1000, mid, aid, mtid);
                    }
                    showBeforeADPlayer(beforeInfos);
                }else if(isStartVideo && middleInfos != null && middleInfos.size()>0 && middleADIndex < middleInfos.size()){

                    if(mThreadHandler != null){
                        Log.d(TAG, "reportMiddleADLog-----------------report ad：(PELBEVEX middle ad)>mid："
                                + mid + "   aid:" + aid + "    mtid:" + mtid
                                + "  mSeriesID:" + mSeriesID + "   mProgramID:"
                                + mProgramID);
                        Map<String, Object> adParam = new HashMap<String, Object>();
                        adParam.put("lmid", mid);
                        adParam.put("laid", aid);
                        adParam.put("lmtid", mtid);
                        adParam.put("lbeforeDuration", middleDuration);
                        Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                        UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID, middleDuration * 1000, mid, aid, mtid);
                    }
                    showMiddleADPlayer(middleInfos);
                }else if(isVideoCompleted && afterInfos != null && afterInfos.size()>0 && afterADIndex < afterInfos.size()){

                    if(mThreadHandler != null){
                        Log.d(TAG, "reportMiddleADLog-----------------report ad：(PELBEVEX after ad)>mid："
                                + mid + "   aid:" + aid + "    mtid:" + mtid
                                + "  mSeriesID:" + mSeriesID + "   mProgramID:"
                                + mProgramID);
                        Map<String, Object> adParam = new HashMap<String, Object>();
                        adParam.put("lmid", mid);
                        adParam.put("laid", aid);
                        adParam.put("lmtid", mtid);
                        adParam.put("lbeforeDuration", afterDuration);
                        Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                        UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID, afterDuration * 1000, mid, aid, mtid);
                    }
                    showAfterADPlayer(afterInfos);
                }else if (!isStartVideo) {
                    if (mThreadHandler != null) {
                        Log.d(TAG, "reportBeforADLog-----------------report ad：(PELBEVEX before ad)>mid："
                                + mid + "   aid:" + aid + "    mtid:" + mtid
                                + "  mSeriesID:" + mSeriesID + "   mProgramID:"
                                + mProgramID);
                        Map<String, Object> adParam = new HashMap<String, Object>();
                        adParam.put("lmid", mid);
                        adParam.put("laid", aid);
                        adParam.put("lmtid", mtid);
                        adParam.put("lbeforeDuration", beforeDuration);
                        Message.obtain(mThreadHandler,
                                THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                        UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID,
                                mProgramID, beforeDuration * 1000, mid, aid, mtid);
                    }
                    if (callback != null) {
                        callback.onCompletion(iPelbeVexPlayInterface.AD_COMPLETE_TYPE);
                    }
                    showVideoPlayer();
                } else if (isVideoCompleted) {
                    if (callback != null) {
                        callback.onCompletion(iPelbeVexPlayInterface.AFTER_AD_COMPLETE_TYPE);
                    }
                    isADPlaying=false;
                } else if (isADPlaying) {
                    removePicAD();
                    removeADTextView();
                    isADPlaying = false;
                    startVideo();
                    if (mADVideoPlayer != null) {
                        mADVideoPlayer.release();
                    }
                    if (mMainHandler != null) {
                        mMainHandler.sendEmptyMessage(MAIN_HANDLER_REMOVE_AD_SURFACEVIEW);
                    }
                } else { // program completed, play after ads if any
                    // Marking completion makes release log end code 0 and sends the next
                    // completion, from an after ad, to the after-ad branches.
                    isCompletionStatus = true;
                    isVideoCompleted = true;
                    if (afterInfos != null && afterInfos.size() > 0 && afterADIndex < afterInfos.size()) {
                        showAfterADPlayer(afterInfos);
                    } else {
                        if (callback != null) {
                            callback.onCompletion(iPelbeVexPlayInterface.VIDEO_COMPLETE_TYPE);
                        }
                    }
                }
        }

        @Override
        public void onError(int what, int extra, String des) {
            // Recorded so release logs end code 2 for this play.
            isErrorStatus = true;
            callback.onError(what, extra, des);
        }

        @Override
        public void onBufferStart(String message) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferStart>");
            if (callback != null) {
                callback.onBufferStart(message);
            }
            // The buffer-start log is sent only for a 701 stall while the program, not an ad, is
            // playing.
            long location = 0;
            if (message.equals(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_701_STATUS) && isPlaying()
                    && (!isADPlaying)) {
                if (mVideoPlayer != null) {
                    location = mVideoPlayer.getCurrentPosition();
                }
                UploadVodLogClass.getInstance()
                        .vodPlayLog201T4N13_BufferStart(mSeriesID, mProgramID, mPrice,
                                mResolution, mDuration, location);
            }
        }

        @Override
        public void onBufferEnd(String message) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferEnd>");
            long location = 0;
            // A finished seek also takes down the pause overlay, which reports how long the pause
            // ad was shown, then logs the seek end at the new position.
            if (message.equals(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE)) {
                removePauseImageView();
                if (mVideoPlayer != null) {
                    location = mVideoPlayer.getCurrentPosition();
                }
                UploadVodLogClass.getInstance()
                        .vodPlayLog201T4N1_SeekEnd(mSeriesID, mProgramID, mPrice,
                                mResolution, mDuration, location);
            }
            if (message.equals(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_702_STATUS) && isPlaying()
                    && (!isADPlaying)) {
                if (mVideoPlayer != null) {
                    location = mVideoPlayer.getCurrentPosition();
                }
                UploadVodLogClass.getInstance()
                        .vodPlayLog201T4N4_BufferEnd(mSeriesID, mProgramID, mPrice,
                                mResolution, mDuration, location);
            }

            // The app hears of the buffer end only after the logs above are sent.
            if (callback != null) {
                callback.onBufferEnd(message);
            }
        }

        public void onTimeout(int type) {
            // The timeout type is ignored; the main handler works out from the play flags whether
            // an ad or the program timed out.
            Log.d(TAG, "onTimeout--------VideoMonitor-----------start!isADPlaying:"
                    + isADPlaying);
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
            }
        }

    };
    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated start!");
            // Only the first surface starts INIT on the control thread; a re-created one is handed
            // to the player by surfaceChanged, and playback goes on.
            if (isSurfaceInit) {
                return;
            }
            isSurfaceInit = true;
            if (mThreadHandler != null) {
                Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler send THREAD_HANDLER_FLAG_INIT!");
                Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_INIT).sendToTarget();
            } else {
                Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler is null!!");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.i(TAG, "surfaceChanged---------------->start! format:" + format
                    + "  width:" + width + "   height:" + height);

            // The display is set again only when the program player has a MediaPlayer and the
            // surface is valid, so a surface re-created after the player was built still gets the
            // picture.
            if (mVideoPlayer != null) {
                if (mVideoPlayer.mVideoPlayerAsyncOpt != null) {
                    if (mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null) {
                        if (holder.getSurface().isValid()) {
                            mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer.setDisplay(holder);
                        }
                    }
                }
            }
            // The float ad resize is posted so it runs with the container's size at that moment.
            if (mMainHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                    }
                });

            }
            // refresh FlipADUtil position
            if (mFlipADUtil != null) {
                mFlipADUtil.refreshFlipADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed---------------->start!");
        }
    };
    SurfaceHolder.Callback mADSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG,
                    "mADSurfaceHolderCallback---------------> surfaceCreated start!");
            // A re-created ad surface keeps the ad player built for it (playADUrl drops the
            // previous one first).
            if (mADVideoPlayer != null) {
                return;
            }
            // The final true argument marks this player as the ad player; it reports through the
            // same listener as the program player.
            mADVideoPlayer = new VideoPlayer(mContext, mADUrl,
                    mPelbeVexPlayInterface, mADSurfaceHolder, 0, true);
            if (mTimerClass != null) {
                mTimerClass.startVideoMonitor();
            }
            // The program surface is shrunk to 0 by 0 so the ad surface shows; showVideoPlayer
            // sets it back to full size.
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

            // Starts the countdown label, which then updates itself each second.
            addADTextView(mADPosition);//显示广告剩余时间
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.i(TAG,
                    "mADSurfaceHolderCallback---surfaceChanged---------------->start! format:"
                            + format + "  width:" + width + "   height:"
                            + height);
            if (mADVideoPlayer != null) {
                if (mADVideoPlayer.mVideoPlayerAsyncOpt != null) {
                    if (mADVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null) {
                        if (holder.getSurface().isValid()) {
                            mADVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer.setDisplay(holder);
                        }
                    }
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG,
                    "mADSurfaceHolderCallback---surfaceDestroyed---------------->start!");

        }
    };

    /**
     * Must run on the UI thread, since mMainHandler binds to the calling thread. The control
     * thread is started and its handler made before any checks, so an early return on a null play
     * info, an empty URL, a null context or a null callback leaves the thread running with no LOCK
     * message sent and nothing set up.
     */
    public PelbevexPlayer(Context context, FrameLayout layout,
                       PelbevexPlayerInfo playInfo, iPelbeVexPlayInterface callback) {
        super("VodPlayerControlThread");
        // start() has to come first: getLooper waits for the thread's looper and returns null if
        // the thread is not alive.
        start();
        if(getLooper() == null){
            Log.d(TAG, "PelbevexMediaPlayer------------>getlooper is null!");
        }
        Log.d(TAG, "PelbevexMediaPlayer------------> play thread start");
        mThreadHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessageThread(msg);
            }
        };

        Log.i(TAG,
                "PelbevexPlayer ------------------->Version:2.1.16 Date:2018-09-5 16：50"
                        + this + "threadName="
                        + Thread.currentThread().getName());

        if (playInfo == null) {
            Log.i(TAG, "PelbevexPlayer:------------------->playInfo is null !");
            return;
        } else {
            if (playInfo.getPlayUrl() == null) {
                Log.i(TAG,
                        "PelbevexPlayer:------------------->playInfo.getPlayUrl is null !");
                return;
            } else if (playInfo.getPlayUrl().equals("")) {
                Log.i(TAG,
                        "PelbevexPlayer:------------------->playInfo.getPlayUrl().equals() !");
                return;
            }
        }
        vodStartBufferTime = System.currentTimeMillis();

        mContext = context;
        if (mContext == null) {
            Log.i(TAG, "PelbevexPlayer: mContext==null");
            return;
        }
        this.callback = callback;
        if (callback == null) {
            Log.i(TAG, "PelbevexPlayer: callback is null");
            return;
        }
        mFrameLayout = layout;
        // A container not yet laid out gives 0 here.
        mFrameLayoutWidth = layout.getWidth();
        mFrameLayoutHeight = layout.getHeight();
        mPelbevexPlayerInfo = playInfo;
        currentADInfo = null;
        mFSource = this.mPelbevexPlayerInfo.getfSource();
        mSeriesID = this.mPelbevexPlayerInfo.getProgramListID();
        mColumnId = this.mPelbevexPlayerInfo.getColumnId();
        mProgramID = this.mPelbevexPlayerInfo.getProgramID();
        mDuration = this.mPelbevexPlayerInfo.getDuration();
        mPrice = this.mPelbevexPlayerInfo.getPrice();
        mCpCode = this.mPelbevexPlayerInfo.getCpCode();
        mSecretKey = this.mPelbevexPlayerInfo.getSecureKey();

        // Any other value leaves the "SD" default in place.
        if (this.mPelbevexPlayerInfo.getResolution() != null
                && !this.mPelbevexPlayerInfo.getResolution().equals("")
                && !this.mPelbevexPlayerInfo.getResolution().equals(" ")) {
            mResolution = this.mPelbevexPlayerInfo.getResolution();
        }
        mKey = this.mPelbevexPlayerInfo.getKey();
        mDynamicKeyUrl=this.mPelbevexPlayerInfo.getDynamicKeyUrl();
        // Constants.key is static, so the newest player sets the key for all code that reads it.
        Constants.key=mKey;
        mExtend = this.mPelbevexPlayerInfo.getExtend();
        mDeviceID = this.mPelbevexPlayerInfo.getDeviceID();
        mUUID = mPelbevexPlayerInfo.getUuid();
        mAppKey = mPelbevexPlayerInfo.getAppKey();
        mChannalId = mPelbevexPlayerInfo.getChannalId();
        mCdnDispathURl = mPelbevexPlayerInfo.getCdnDispatchUrl();

        mPlayType = Constants.PLAY_MODEL_VOD;
        beforeADIndex = 0;
        pauseADIndex = 0;
        afterADIndex = 0;


        // The timer is one shared instance, so its callback now points at this player.
        mTimerClass = TimerClass
                .getTimerInstance();
        mTimerClass.setCallback(mPelbeVexPlayInterface);
        UploadVodLogClass.getInstance().setPlayId();
        // start play thread
        Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_LOCK)
                .sendToTarget();
    }

    @Override
    public void run() {
        super.run();
    }

    /*
     * Stop thread
     */
    @Override
    public boolean quit() {
        // Runs on the control thread when release sends THREAD_HANDLER_FLAG_RELEASE. It clears the
        // queue and sets mThreadHandler to null so later posting sites skip it, waits on
        // mSemaphoreEnd around removing the program from VDS, and then releases mSemaphoreUnit,
        // the permit the next player's lockStep waits for; one playback therefore holds the unit
        // from lockStep until its quit.
        Log.i(TAG, "quit:------------------->start!   "
                + Thread.currentThread().getName());

        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);
            // Passing null removes every message and callback, covering the four removals above.
            mThreadHandler.removeCallbacksAndMessages(null);

            mThreadHandler = null;
        }
        try {
            Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd start!");
            // If the wait is interrupted the program is still removed and the permit is still
            // released.
            Constants.mSemaphoreEnd.acquire();
            Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd finish!");

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        VideoDataService.getInstance().removeProgram();
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd start!");
        Constants.mSemaphoreEnd.release();
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd finish!");
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit start!"+Constants.mSemaphoreUnit);
        if(Constants.mSemaphoreUnit!=null) {
            Constants.mSemaphoreUnit.release();
        }else {
            Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit failed!");
        }
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit finish!");
        return super.quit();
    }

    /**
     * Runs on the control thread, so the blocking semaphore wait, VDS start, ad request and ad
     * reports stay off the UI thread.
     */
    private void handleMessageThread(Message msg) {
        Log.i(TAG, "handleMessageThread------------------->what:" + msg.what);
        switch (msg.what) {
            case THREAD_HANDLER_FLAG_LOCK:
                lockStep();
                break;

            case THREAD_HANDLER_FLAG_INIT:
                // The order matters: requestADInfo and addProgram both use mVideoDataService,
                // which is set here.
                initVideoDataService();
                requestADInfo();
                addProgram();
                break;
            case THREAD_HANDLER_FLAG_RELEASE:
                quit();
                break;
            case THREAD_HANDLER_FLAG_REPORT_AD_LOG:
                if (msg.obj != null) {
                    Map<String, Object> adParam = (Map<String, Object>) msg.obj;
                    String lmid = (String) adParam.get("lmid");
                    String laid = (String) adParam.get("laid");
                    String lmtid = (String) adParam.get("lmtid");
                    // All ad kinds use the "lbeforeDuration" key with an Integer in seconds;
                    // release passes the position divided by 1000.
                    int lbeforeDuration = (Integer) adParam.get("lbeforeDuration");

                    reportBeforADLogByThread(lmid, laid, lmtid, lbeforeDuration);
                }

                break;
            default:
                break;
        }

    }


    /**
     * Logs the play start, then blocks until the shared mSemaphoreUnit permit is free, which
     * another player returns in its quit(); a null semaphore means no wait. MAIN_HANDLER_START is
     * posted only after the permit is taken, so an interrupted or failed wait leaves the surfaces
     * unbuilt and playback never starts.
     */
    private void lockStep() {
        Log.i(TAG,
                "lockStep----------sem--------->"
                        + Thread.currentThread().getName());
        UploadVodLogClass.getInstance().vodPlayLog201T4N0_Start(mSeriesID,
                mProgramID, mPrice, mResolution, mDuration);
        try {
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit start!"+Constants.mSemaphoreUnit);
            if(Constants.mSemaphoreUnit!=null) {
                Constants.mSemaphoreUnit.acquire();
            }
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit finish!");
            Message.obtain(mMainHandler,
                    MAIN_HANDLER_START).sendToTarget();
        } catch (InterruptedException e) {
            Log.i(TAG,
                    "lockStep----------sem--------->InterruptedException error");
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "lockStep----------sem--------->Exception error");
            e.printStackTrace();
        }
    }

    /**
     * A blocking request on the control thread; the group id is empty and the duration is sent
     * divided by 1000. The group totals are read after the call and also seed the image
     * countdowns. When the play info or VDS is missing, mAdDataMap keeps its old value, null on
     * the first run.
     */
    private void requestADInfo() {
            if(mPelbevexPlayerInfo!=null ) {
                String gid = "";
                String extend = mExtend+"";
				if (mVideoDataService!=null) {
					mAdDataMap = mPelbevexAdManager.requestADInfo(mContext,
							mPlayType, gid, mColumnId, mSeriesID, mProgramID,
							mDuration / 1000 + "", extend, mVideoDataService, mPelbevexPlayerInfo.getAdModel());
					beforeAdDuration = mPelbevexAdManager.getBeforeAdDurationTotal();
					middleAdDuration = mPelbevexAdManager.getMiddleAdDurationTotal();
					afterAdDuration = mPelbevexAdManager.getAfterAdDurationTotal();
					notAfterADPlayedDuration = afterAdDuration;
					notBeforeADPlayedDuration = beforeAdDuration;
                } else {
                    Log.d(TAG, "requestADInfo----------------->mVDS is null!");
                }
            } else {
                Log.d(TAG, "requestADInfo----------------->mPelbevexPlayerInfo is null!");
            }
        }

    /**
     * Takes each ad list out of the map only when its key is present, so a missing key leaves the
     * field null and that kind of ad is skipped.
     */
    private void addProgram() {

        if (mAdDataMap != null) {
            if (mAdDataMap.get("before") != null) {
                beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap
                        .get("before");
            }
            // middle ads are not taken over here
            mAdDataMap.get("middle");
            if (mAdDataMap.get("pause") != null) {
                pauseinInfos = (List<PelbevexAdManager.PauseInfo>) mAdDataMap
                        .get("pause");
            }
            if (mAdDataMap.get("float") != null) {
                mFloatADInfo = (FloatADInfo) mAdDataMap.get("float");
            }
            if (mAdDataMap.get("flip") != null) {
                mFlipADInfo = (FlipADInfo) mAdDataMap.get("flip");
                Log.i(TAG, "addProgram: mFlipADInfo=" + mFlipADInfo.toString());
            }
            if (mAdDataMap.get("after") != null) {
                afterInfos = (List<PelbevexAdManager.AfterInfo>) mAdDataMap
                        .get("after");
            }

        }
        // VDS writes the URL to play into this buffer, and it replaces the play info's URL so
        // showVideoPlayer plays the VDS address.
        StringBuffer sb = new StringBuffer();
        Log.d(TAG, "addProgram-------------->play program URL："
                + mPelbevexPlayerInfo.getPlayUrl());
        mVideoDataService.addProgram(mPelbevexPlayerInfo.getKey(),
                mPelbevexPlayerInfo.getPlayUrl(), 102, sb);
        Log.d(TAG, "addProgram-------------->play program VDS Url："
                + sb.toString());

        mPelbevexPlayerInfo.setPlayUrl(sb.toString());

        // THREAD_PREPARE goes to the main thread to start the first before ad or the program.
        if (mMainHandler != null) {
            Message.obtain(mMainHandler,
                    MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();
        }
    }

    /**
     * Both the ad player and the program player report through mPelbeVexPlayInterface, so isADPlaying
     * tells which one prepared. A prepare closes the video monitor used by the timeout watchdog.
     */
    private void OnPrepared(LinkedHashMap<String, String> definationDatas) {
        Log.d(TAG, "OnPrepared------------------->onPrepared");
        Long mADCurrentTime;
        if (mTimerClass != null) {
            mTimerClass.closeVideoMonitor();
        }
        // Ad branch: the buffer end is forwarded and the time from ad start to prepare is sent as
        // adUploadLog_N1, with the ids taken from the entry that matches mADPosition.
        if(isADPlaying){
            if (mPelbeVexPlayInterface != null) {
                mPelbeVexPlayInterface.onBufferEnd(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
            }
                mADCurrentTime = System.currentTimeMillis() - mADStartTime;
                if (mADPosition.equals("before")) {
                    UploadADLogClass.getInstance().adUploadLog_N1(mSeriesID, mProgramID, mADCurrentTime, currentADInfo.getM_mid(), currentADInfo.getM_aid(), currentADInfo.getMaterialInfo().m_id);
                } else if (mADPosition.equals("middle")) {
                    UploadADLogClass.getInstance().adUploadLog_N1(mSeriesID, mProgramID, mADCurrentTime, currentMiddleADInfo.getM_mid(), currentMiddleADInfo.getM_aid(), currentMiddleADInfo.getMaterialInfo().m_id);
                } else if (mADPosition.equals("after")) {
                    UploadADLogClass.getInstance().adUploadLog_N1(mSeriesID, mProgramID, mADCurrentTime, currentAfterADInfo.getM_mid(), currentAfterADInfo.getM_aid(), currentAfterADInfo.getMaterialInfo().m_id);
                }

            // Each ad gets a new VideoPlayer, so mute set earlier is applied again to it.
            if (mVideoSilent && mADVideoPlayer != null) {
                Log.i(TAG, "OnPrepared: keep slient status on next ad");
                mADVideoPlayer.setVideoSilent(mVideoSilent);
            }
        }else {
            // Program branch: a FlipADUtil is built on every program prepare, and its reports go
            // through the control thread like every other ad log.
            if(mFlipADInfo != null){
                Log.i(TAG, "OnPrepared: mFlipADInfo!=null");

                mFlipADUtil = new FlipADUtil(mContext, mFrameLayout, mFlipADInfo);
                mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {
                    @Override
                    public void reportADLog(String mid, String aid, String mtid, int duration) {
                        if (mThreadHandler != null) {
                            Map<String, Object> adParam = new HashMap<String, Object>();
                            adParam.put("lmid", mid);
                            adParam.put("laid", aid);
                            adParam.put("lmtid", mtid);
                            adParam.put("lbeforeDuration", duration);
                            Message.obtain(mThreadHandler,
                                    THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam)
                                    .sendToTarget();
                        }
                    }
                });
            }
            if (callback != null) {
                callback.onPrepared(definationDatas);
            }
            // The float ad's first show waits getStart seconds; after that it cycles through
            // MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL.
            if (mFloatADInfo != null) {
                int delayMillis = mFloatADInfo.getStart();
                Log.d(TAG, "OnPrepared----------------->delay" + delayMillis
                        + "  second show float ad");
                if (mMainHandler != null) {
                    Message msgFloatAD = Message.obtain();
                    msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
                    mMainHandler.sendMessageDelayed(msgFloatAD, delayMillis * 1000);
                } else {
                    Log.d(TAG, "OnPrepared----------------->mMainHandler is null!");
                }
            } else {
                Log.d(TAG, "OnPrepared----------------->mFloatADInfo is null!");
            }
            // After a definition switch the new stream prepares at its start, so it is sent back
            // to the position saved by setDataSource.
            if (mChangeSharpnessPostion != 0) {
                seekTo(mChangeSharpnessPostion);
                mChangeSharpnessPostion = 0;
            }

            UploadVodLogClass.getInstance().vodPlayLog201T4N7_VodStart(mSeriesID, mProgramID, mPrice, mResolution, mDuration, 0, System.currentTimeMillis() - vodStartBufferTime);
            if(mVideoSilent && mVideoPlayer != null){
                Log.i(TAG, "OnPrepared: keep slient status on ad to video");
                mVideoPlayer.setVideoSilent(mVideoSilent);
                }
            // The ad surface is taken down only once the program is ready, so the screen is not
            // left empty between ad and program.
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MAIN_HANDLER_REMOVE_AD_SURFACEVIEW);
            }
        }
    }

    /**
     * True from the start of an ad until the code moves on to the program or the ad phase ends.
     */
    public boolean isADPlaying() {
        return isADPlaying;
    }

    /*
    Init player SDK
     */
    private void initPlayerSDK() {
        // Init ImageLoader
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(mContext);
        // Runs on the main thread from MAIN_HANDLER_START, after the control thread got the
        // semaphore permit.
        ImageLoader.getInstance().init(config);
        // Adding the program surface here is what leads to surfaceCreated and then
        // THREAD_HANDLER_FLAG_INIT. The ad surface is only built; addADSurfaceView adds it when an
        // ad plays.
        mSurfaceView = new SurfaceView(mContext);
        mSurfaceHolder = mSurfaceView.getHolder();
        // setType is deprecated, hence the class-level suppression, and has no effect on newer
        // Android versions.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        // add SurfaceView
        addSurfaceView();
        mADSurfaceView = new SurfaceView(mContext);
        mADSurfaceHolder = mADSurfaceView.getHolder();
        mADSurfaceHolder
                .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mADSurfaceHolder.addCallback(mADSurfaceHolderCallback);
    }

    /**
     * Called on the control thread during INIT; starts the shared VDS with the device, app and CDN
     * values from the play info, and queries the version only when start succeeds.
     */
    public void initVideoDataService() {

        Log.d(TAG, "initVideoDataService----------------->start mDeviceID:"
                + mDeviceID + "  mUUID:" + mUUID + " mAppKey=" + mAppKey
                + " mChannalId=" + mChannalId + " mResolution=" + mResolution);


        mVideoDataService = VideoDataService.getInstance();
            if(mVideoDataService!=null) {
                isVideoDataServiceInit = mVideoDataService.start(mDeviceID, mUUID,
                        mAppKey, mChannalId, mResolution, mCdnDispathURl,mDynamicKeyUrl);
                if (!isVideoDataServiceInit) {
                    Log.i(TAG,
                            "initVideoDataService----------------->vds start failed");
                } else {

                    StringBuffer sBuffer = new StringBuffer();
                    mVideoDataService.getVersion(sBuffer);
                    Log.d(TAG, "initVideoDataService----------------->VDS Version:"
                            + sBuffer.toString());
				}
            } else {
                Log.d(TAG,"initVideoDataService----------------->mVideoDataService getInstance is null!");
            }
    }

    /**
     * Stops VDS only when this player's start succeeded.
     */
    public void unInitVDS() {
        if (mVideoDataService != null && isVideoDataServiceInit) {
            mVideoDataService.stop();
            Log.d(TAG, "VDS------stop-----------unInitVDS>");
        } else {
            Log.d(TAG, "VDS------stop-----------unInitVDS failed!>");
        }

    }

    /**
     * Switches from ads to the program: the program surface goes back to full size after an ad
     * shrank it, the buffer start goes through the internal listener, and the monitor gets the
     * program timeout. Any image ad and countdown are removed, the start and completion flags are
     * set for onCompletion, and playUrl builds a new program player.
     */
    private void showVideoPlayer() {
        Log.i(TAG, "showVideoPlayer:------------------->start!");
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        mPelbeVexPlayInterface.onBufferStart(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_VIDEO);
        isADPlaying = false;
        if (mTimerClass != null) {
            mTimerClass.setmVideoMonitor_Count(VIDEO_TIMEOUT);
        }
        currentADInfo = null;
        removePicAD();
        removeADTextView();
        isStartVideo = true;
        isVideoCompleted = false;
        playUrl(mPelbevexPlayerInfo.getPlayUrl());

        // Polling starts only when there are middle ads.
        if (middleInfos != null && middleInfos.size() > 0) {
            //检测固定时间点
            mMainHandler.sendEmptyMessage(MIDDLE_AD_POLLING);
        }

    }

    // 播放片尾广告
    private void showAfterADPlayer(List<PelbevexAdManager.AfterInfo> afterADList) {

        // Does nothing when the list is null, empty or used up, and nothing for a material type
        // other than "image" or "video".
        Log.i(TAG,
                "showAfterADPlayer:------------------->start!");

        if (afterADList != null
                && afterADList.size() > 0
                && afterADIndex < afterADList.size()) {

            currentAfterADInfo = afterADList.get(afterADIndex);

            if (currentAfterADInfo.getMaterialInfo() != null) {
                mADPosition = "after";
                if (currentAfterADInfo.getMaterialInfo().m_type
                        .equals("image")) {
                    // Image ads set isADPlaying here; video ads get it from playADUrl.
                    isADPlaying = true;
                    mADType = "image";
                    Log.i(TAG, "after ad type is image");
                    if (currentAfterADInfo.getMaterialInfo().m_playTime > 0) {
                        PIC_AD_DURATION = currentAfterADInfo
                                .getMaterialInfo().m_playTime;
                    } else {
                        PIC_AD_DURATION = 15;

                    }
                    Log.i("PelbevexPlayer",
                            "PIC_AD_DURATION = "
                                    + PIC_AD_DURATION
                                    + "---currentADInfo.getMaterialInfo().m_playTime = "
                                    + currentAfterADInfo.getMaterialInfo().m_playTime);
                    String picADUrl = currentAfterADInfo.getMaterialInfo().m_filePath;
                    mSeriesPicAD = new ImageView(mContext);
                    mSeriesPicAD.setTag(mADImageViewTag);
                    mid = currentAfterADInfo.getM_mid();
                    aid = currentAfterADInfo.getM_aid();
                    mtid = currentAfterADInfo.getMaterialInfo().m_id;
                    // 片尾已经播放的时间
                    notAfterADPlayedDuration = afterAdDuration-afterDuration;

                    // The current ad's duration is read after the countdown is reset, so the
                    // subtraction uses the previous ad's length.
                    afterDuration = afterADList.get(afterADIndex)
                            .getMaterialInfo().m_playTime;
                    mADStartTime = System.currentTimeMillis();
                    ImageLoader.getInstance().displayImage(picADUrl,
                            mSeriesPicAD, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {
                                    Log.i(TAG,
                                            "showAfterADPlayer---onLoadingStarted");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    Log.i(TAG,
                                            "showAfterADPlayer---onLoadingFailed");
                                    // A failed image goes through the timeout path, which in the
                                    // after phase skips the remaining after ads and reports
                                    // AD_TIMEOUT_TYPE.
                                    if (mMainHandler != null) {
                                        mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    Log.i(TAG,
                                            "showAfterADPlayer---onLoadingComplete");
                                    // Because the program has completed, this removes the program
                                    // surface and releases its player along with any ad player.
                                    clearSurfaceView();

                                    View adImageView = mFrameLayout
                                            .findViewWithTag(mADImageViewTag);
                                    if (adImageView != null) {
                                        mFrameLayout
                                                .removeView(adImageView);
                                    }

                                    LayoutParams layParams = new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);

                                    if (mSeriesPicAD != null) {
                                        mFrameLayout.addView(mSeriesPicAD,
                                                layParams);
                                        callback.onBufferEnd("picAD");
                                        View adTextView = mFrameLayout
                                                .findViewWithTag(mTextViewTag);
                                        if (adTextView != null) {
                                            mFrameLayout.removeView(adTextView);
                                        }
                                        addADTextView("after");
                                        // The index moves on only after the image is shown, so a
                                        // failed load leaves it in place.
                                        afterADIndex++;
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    Log.i(TAG,
                                            "showAfterADPlayer---onLoadingCancelled");
                                }
                            });

                } else if (currentAfterADInfo.getMaterialInfo().m_type
                        .equals("video")) {
                    // Video path: isADPlaying is set by playADUrl, and the countdown uses
                    // afterAdDuration less the previous ad. Example with totals 20 of 12 and 8:
                    // the first ad leaves 20, the second 20 - 12 = 8.
                    mADType = "video";
                    mPelbeVexPlayInterface
                            .onBufferStart(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_AD);
                    if (mTimerClass != null) {
                        mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                    }
                    Log.d(TAG, "showAfterADPlayer------------------>beforeADIndex:"
                            + beforeADIndex);
                    mid = currentAfterADInfo.getM_mid();
                    aid = currentAfterADInfo.getM_aid();
                    mtid = currentAfterADInfo.getMaterialInfo().m_id;
                    afterAdDuration -= afterDuration;
                    mADStartTime = System.currentTimeMillis();
                    afterDuration = afterADList.get(afterADIndex)
                            .getMaterialInfo().m_playTime;

                    // The ad start is logged with position -1 before the ad player exists.
                    UploadADLogClass.getInstance().adUploadLog_N0(mSeriesID, mProgramID,
                            -1, mid, aid, mtid);

                        playADUrl(afterADList.get(afterADIndex).getMaterialInfo().m_filePath);

                    afterADIndex++;
                    // Any old countdown label is removed here; the ad surface callback adds a
                    // fresh one once the player exists.
                    View adTextView = mFrameLayout
                            .findViewWithTag(mTextViewTag);
                    if (adTextView != null) {
                        mFrameLayout.removeView(adTextView);
                    }
                }
            }

        }

    }

    /**
     * Shows the next before ad or, when the list is null, empty or used up, starts the program.
     * Image ads are added over the layout and timed by the countdown; video ads go to playADUrl.
     * Its successors are started from onCompletion as each ad ends.
     */
    private void showBeforeADPlayer(List<PelbevexAdManager.BeforeInfo> beforeADList) {
        Log.i(TAG,
                "showADPlayer:------------------->start!");
        if (beforeADList != null
                && beforeADList.size() > 0
                && beforeADIndex < beforeADList.size()) {
            // before ad
            currentADInfo = beforeADList.get(beforeADIndex);
            if (currentADInfo.getMaterialInfo() != null) {
                mADPosition = "before";
                if (currentADInfo.getMaterialInfo().m_type
                        .equals("image")) {
                    isADPlaying = true;
                    mADType = "image";
                    Log.i(TAG, "before ad type is image");
                    if (currentADInfo.getMaterialInfo().m_playTime > 0) {
                        PIC_AD_DURATION = currentADInfo
                                .getMaterialInfo().m_playTime;
                    } else {
                        PIC_AD_DURATION = 15;
                    }
                    Log.i("PelbevexPlayer", "PIC_AD_DURATION=" + PIC_AD_DURATION
                            + "---currentADInfo.getMaterialInfo().m_playTime="
                            + currentADInfo.getMaterialInfo().m_playTime);

                    String picADUrl = currentADInfo.getMaterialInfo().m_filePath;
                    // The old image view is removed before the new one loads, so two before images
                    // never stack.
                    View adImageView = mFrameLayout
                            .findViewWithTag(mADImageViewTag);
                    if (adImageView != null) {
                        mFrameLayout
                                .removeView(adImageView);
                    }

                    mSeriesPicAD = new ImageView(mContext);
                    mSeriesPicAD.setTag(mADImageViewTag);
                    mid = currentADInfo.getM_mid();
                    aid = currentADInfo.getM_aid();
                    mtid = currentADInfo.getMaterialInfo().m_id;
                    // Remaining seconds for the image countdown: the group total less the previous
                    // before ad. Example: total 25, previous ad 15 gives 10.
                    notBeforeADPlayedDuration = beforeAdDuration
                            - beforeDuration;
                    beforeDuration = beforeADList.get(beforeADIndex)
                            .getMaterialInfo().m_playTime;
                    mADStartTime = System.currentTimeMillis();
                    ImageLoader.getInstance().displayImage(picADUrl,
                            mSeriesPicAD, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {
                                    Log.i(TAG,
                                            "showADPlayer---onLoadingStarted");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    Log.i(TAG,
                                            "showADPlayer---onLoadingFailed");
                                    // A failed before-ad image goes straight to the program, and
                                    // no before ad is left for onCompletion. After release()
                                    // (mMainHandler null) nothing is started.
                                    if (mMainHandler != null) {
                                        beforeADIndex = beforeADList.size();
                                        showVideoPlayer();
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    Log.i(TAG,
                                            "showADPlayer---onLoadingComplete");
                                    LayoutParams layParams = new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (mSeriesPicAD != null) {
                                        mFrameLayout.addView(mSeriesPicAD,
                                                layParams);
                                        callback.onBufferEnd("picAD");
                                        View adTextView = mFrameLayout
                                                .findViewWithTag(mTextViewTag);
                                        if (adTextView != null) {
                                            mFrameLayout.removeView(adTextView);
                                        }
                                        addADTextView("before");
                                    }
                                    // The index moves on even when the view was already released,
                                    // so the next completion moves past this ad.
                                    beforeADIndex++;
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    Log.i(TAG,
                                            "showADPlayer---onLoadingCancelled");
                                }
                            });

                } else if (currentADInfo.getMaterialInfo().m_type
                        .equals("video")) {
                    mADType = "video";
                    mPelbeVexPlayInterface
                            .onBufferStart(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_AD);
                    if (mTimerClass != null) {
                        mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                    }
                    Log.d(TAG, "showADPlayer------------------>beforeADIndex:"
                            + beforeADIndex);
                    mid = currentADInfo.getM_mid();
                    aid = currentADInfo.getM_aid();
                    mtid = currentADInfo.getMaterialInfo().m_id;
                    // 减去上一次播放的时间
                    beforeAdDuration -= beforeDuration;
                    mADStartTime = System.currentTimeMillis();
                    // Example with before ads of 15 and 10 and total 25: the first call subtracts
                    // 0 and keeps 25 with beforeDuration 15; the second leaves 10 with
                    // beforeDuration 10, so the countdown covers the whole group.
                    beforeDuration = beforeADList.get(beforeADIndex)
                            .getMaterialInfo().m_playTime;

                    UploadADLogClass.getInstance().adUploadLog_N0(mSeriesID, mProgramID,
                            -1, mid, aid, mtid);
                    playADUrl(beforeADList.get(beforeADIndex)
                            .getMaterialInfo().m_filePath);
                    beforeADIndex++;
                    View adTextView = mFrameLayout
                            .findViewWithTag(mTextViewTag);
                    if (adTextView != null) {
                        mFrameLayout.removeView(adTextView);
                    }
                }
            }

        } else {
            showVideoPlayer();
        }
    }

    /**
     * Called from SHOW_MIDDLE_AD_PLAYER and from onCompletion while middle ads remain; polling is
     * stopped first so the window check cannot queue a second middle ad. When no middle ad is left
     * the program player is started again.
     */
    private void showMiddleADPlayer(List<PelbevexAdManager.MiddleInfo> middleInfos) {

        Log.i(TAG, "showMiddleADPlayer:------------------->start!");
        mMainHandler.removeMessages(MIDDLE_AD_POLLING);
        if (middleInfos != null && middleInfos.size() > 0 && middleADIndex < middleInfos.size()) {
            currentMiddleADInfo = middleInfos.get(middleADIndex);
            if (currentMiddleADInfo.getMaterialInfo() != null) {
                mADPosition = "middle";
                if (currentMiddleADInfo.getMaterialInfo().m_type.equals("image")) {
                    isADPlaying = true;
                    mADType = "image";
                    Log.i(TAG, "middle ad type is image");
                    if (currentMiddleADInfo.getMaterialInfo().m_playTime > 0) {
                        PIC_AD_DURATION = currentMiddleADInfo.getMaterialInfo().m_playTime;
                    } else {
                        PIC_AD_DURATION = 15;
                    }
                    Log.i("PelbevexPlayer", "PIC_AD_DURATION=" + PIC_AD_DURATION
                            + "---currentMiddleADInfo.getMaterialInfo().m_playTime=" + currentMiddleADInfo.getMaterialInfo().m_playTime);

                    String picADUrl = currentMiddleADInfo.getMaterialInfo().m_filePath;
                    mSeriesPicAD = new ImageView(mContext);
                    // This view uses its own tag, not mADImageViewTag, so lookups by that tag do
                    // not find it; removePicAD removes it by reference.
                    mSeriesPicAD.setTag("seriespicad");
                    mid = currentMiddleADInfo.getM_mid();
                    aid = currentMiddleADInfo.getM_aid();
                    mtid = currentMiddleADInfo.getMaterialInfo().m_id;

                    // The image branch moves the index before loading, so a failed image is not
                    // tried again.
                    middleDuration = middleInfos.get(middleADIndex).getMaterialInfo().m_playTime;
                    middleADIndex++;
                    mADStartTime = System.currentTimeMillis();
                    ImageLoader.getInstance().displayImage(picADUrl, mSeriesPicAD, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Log.i(TAG,
                                    "showADPlayer---onLoadingStarted");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Log.i(TAG,
                                    "showADPlayer---onLoadingFailed");
                            // On failure the program is started through showVideoPlayer, which
                            // builds a new program player.
                            showVideoPlayer();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Log.i(TAG,
                                    "showADPlayer---onLoadingComplete");
                            // Sized to the container's current pixels instead of MATCH_PARENT.
                            LayoutParams layParams = new FrameLayout.LayoutParams(mFrameLayout.getWidth(),
                                    mFrameLayout.getHeight());
                            if (mSeriesPicAD != null) {
                                mFrameLayout.addView(mSeriesPicAD,
                                        layParams);
                                callback.onBufferEnd("picAD");
                                View adTextView = mFrameLayout
                                        .findViewWithTag(mTextViewTag);
                                if (adTextView != null) {
                                    mFrameLayout.removeView(adTextView);
                                }
                                addADTextView("middle");
                                //暂停节目
                                pauseVideo();
                                isADPlaying = true;
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            Log.i(TAG,
                                    "showADPlayer---onLoadingCancelled");
                        }
                    });

                } else if (currentMiddleADInfo.getMaterialInfo().m_type
                        .equals("video")) {
                    mADType = "video";
                    mPelbeVexPlayInterface
                            .onBufferStart(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_AD);
                    if (mTimerClass != null) {
                        mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                    }
                    Log.d(TAG, "showMiddleADPlayer------------------>middleADIndex:"
                            + middleADIndex);
                    mid = currentMiddleADInfo.getM_mid();
                    aid = currentMiddleADInfo.getM_aid();
                    mtid = currentMiddleADInfo.getMaterialInfo().m_id;

                    // 减去上一次播放的时间
                    middleAdDuration -= middleDuration;
                    mADStartTime = System.currentTimeMillis();
                    middleDuration = middleInfos.get(middleADIndex)
                            .getMaterialInfo().m_playTime;

                    UploadADLogClass.getInstance().adUploadLog_N0(mSeriesID, mProgramID,
                            -1, mid, aid, mtid);
                    playADUrl(middleInfos.get(middleADIndex)
                            .getMaterialInfo().m_filePath);
                    middleADIndex++;
                    View adTextView = mFrameLayout
                            .findViewWithTag(mTextViewTag);
                    if (adTextView != null) {
                        mFrameLayout.removeView(adTextView);
                    }
                }

            }
        } else {
            // No middle ad left: the paused program player is started directly.
            if (mVideoPlayer != null) {
                mVideoPlayer.start();
            }
        }

    }

    /**
     * Shows a pause ad centred at two thirds of the container, such as 1280 by 720 in a 1920 by
     * 1080 layout. Nothing is added while a view tagged "imageView" is present. It reports the
     * show on both log paths and keeps the position and ids for the end report in
     * removePauseImageView.
     */
    private void showPauseImageView(int currentLocation) {
        Log.i(TAG, "showPauseImageView----------------->start");
        if (pauseinInfos == null || pauseinInfos.size() <= 0
                || pauseADIndex >= pauseinInfos.size()) {
            Log.i(TAG, "showPauseImageView----------------->failed");
            return;
        }
        removeADTextView();
        ImageView mImageViewInpage = (ImageView) this.mFrameLayout
                .findViewWithTag("imageView");
        if (mImageViewInpage == null) {
            LayoutParams layParams2 = new FrameLayout.LayoutParams(
                    this.mFrameLayout.getWidth() / 3 * 2,
                    this.mFrameLayout.getHeight() / 3 * 2);
            layParams2.gravity = Gravity.CENTER;
            PelbevexAdManager.PauseInfo pauseInfo = pauseinInfos.get(pauseADIndex);
            Log.i(TAG,
                    "showPauseImageView----------------->pauseinInfos size:"
                            + pauseinInfos.size());

            ImageView mImageView = pauseInfo.getImageView();

            this.mFrameLayout.addView(mImageView, layParams2);
            Log.d(TAG, "showPauseImageView-----------------report ad：(PELBEVEX vod pause ad)>mid："
                    + pauseInfo.getM_mid() + "   aid:" + pauseInfo.getM_aid()
                    + "    mtid:" + pauseInfo.getM_id() + "  mSeriesID:"
                    + mSeriesID + "   mProgramID:" + mProgramID);

            if (mThreadHandler != null) {
                Map<String, Object> adParam = new HashMap<String, Object>();
                adParam.put("lmid", pauseInfo.getM_mid());
                adParam.put("laid", pauseInfo.getM_aid());
                adParam.put("lmtid", pauseInfo.getM_id());
                adParam.put("lbeforeDuration", 0);
                Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
            }

            pauseADShowTime = currentLocation;
            pauseADMid = pauseInfo.getM_mid();
            pauseADAid = pauseInfo.getM_aid();
            pauseADMtid = pauseInfo.getM_id();
            UploadADLogClass.getInstance().adUploadLog_N0(mSeriesID, mProgramID,
                    currentLocation, pauseADMid, pauseADAid, pauseADMtid);
            Log.d(TAG, "showPauseImageView----------------->pause ad log: mid:"
                    + pauseInfo.getM_mid() + "    aid:"
                    + pauseInfo.getM_aid() + "   id:"
                    + pauseInfo.getM_id());
            pauseInfo.setShow(true);

            // Pause ads rotate: with three ads the index runs 0, 1, 2, then the check below
            // returns it to 0.
            pauseADIndex += 1;
        }

        if (pauseADIndex == pauseinInfos.size()) {
            pauseADIndex = 0;
        }
    }

    /**
     * Removes the pause overlay if present and reports its end with the position and ids saved
     * when it was shown; nothing is reported when no overlay is found.
     */
    private void removePauseImageView() {
        if (this.mFrameLayout != null) {
            ImageView showImageView = (ImageView) this.mFrameLayout
                    .findViewWithTag("imageView");
            if (this.mFrameLayout != null && showImageView != null) {
                this.mFrameLayout.removeView(showImageView);
                if (pauseinInfos != null && pauseinInfos.size() > 0
                        && pauseADIndex < pauseinInfos.size()) {

                    PelbevexAdManager.PauseInfo pauseInfo = pauseinInfos.get(pauseADIndex);

                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID,
                            pauseADShowTime, pauseADMid, pauseADAid,
                            pauseADMtid);
                }
            }
        }

    }

    /**
     * Ignored while an ad plays and before the program player is prepared. It removes the pause
     * overlay and logs the pause end only when a pause came first.
     */
    public void startVideo() {
        if (isADPlaying) {
            Log.i(TAG, "startVideo---isADPlaying==true");
            return;// 广告播放时暂停仍然暂停
        }

        removePauseImageView();
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            isADPlaying = false;
            mVideoPlayer.start();

            if (isPauseStatus) {
                long location = 0;
                if (mVideoPlayer != null) {
                    location = mVideoPlayer.getCurrentPosition();
                }
                UploadVodLogClass.getInstance().vodPlayLog201T4N2_PauseEnd(
                        mSeriesID, mProgramID, mPrice, mResolution, mDuration, location);
                isPauseStatus = false;
            }

        }
    }

    /**
     * set DataSource
     * @param definition definition to switch to
     */
    public void setDataSource(String definition) {
        // The position is saved so the prepare of the new definition seeks back to it; nothing
        // happens before the player is prepared.
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.setDataSource(definition);
            mChangeSharpnessPostion = mVideoPlayer.getCurrentPosition();
        }
    }

    /**
     * 广告播放不能暂停
     */
    public void pauseVideo() {
        // During an ad it returns at once, so playADUrl must call it before setting isADPlaying. A
        // pause also shows the next pause ad and logs the pause start at the current position.
        if (isADPlaying) {
            Log.i(TAG, "------------->play ad can not pause");
            return;
        }
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            Log.i(TAG, "------------->pause start");
        	mVideoPlayer.pause();
            isPauseStatus = true;
            showPauseImageView(mVideoPlayer.getCurrentPosition());
            UploadVodLogClass.getInstance().vodPlayLog201T4N12_PauseStart(
                    mSeriesID, mProgramID, mPrice, mResolution, mDuration,
                    mVideoPlayer.getCurrentPosition());
        }
    }

    /**
     * 判断是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        // Reports false during ads even when the program player is still playing underneath.
        if (mVideoPlayer != null && (!isADPlaying)) {
            return mVideoPlayer.isPlaying();
        }
        Log.i(TAG, "isPlaying----------------->player is null!");
        return false;
    }

    /**
     * stop play
     */
    public void stopVideo() {
        // Acts only on a prepared program player; ad players are not touched.
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.stop();
        }
    }

    /**
     * 获取播放时长
     *
     * @return
     */
    public int getDuration() {
        // Returns 0 before prepare or when the player throws.
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            try {
                return mVideoPlayer.getDuration();
            } catch (Exception e) {
                return 0;
            }

        }
        return 0;
    }

    /**
     * 获取播放进度
     *
     * @return
     */
    public int getCurrentPosition() {
        // Same rule: 0 before prepare or when the player throws.
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            try {
                return mVideoPlayer.getCurrentPosition();
            } catch (Exception e) {
                return 0;
            }

        }
        return 0;
    }

    /**
     * seek to current position
     * @param milliseconds
     */
    public void seekTo(int milliseconds) {
        // Ignored during ads. The seek-start log is sent even when the player is not yet prepared,
        // and any exception is swallowed.
        Log.i(TAG, "seekTo--------->seekTo start!");

        if (isADPlaying) {
            return;
        }
        Log.i(TAG, "seek to milliseconds= " + milliseconds + "second");
        try {
            removePauseImageView();
            if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
                Log.i(TAG, "seekTo----------------->start!");
                mVideoPlayer.seekTo(milliseconds);
                Log.i(TAG, "seekTo----------------->end!");
            }

            UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(
                    mSeriesID, mProgramID, mPrice, mResolution, mDuration, milliseconds);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

    }

    /**
     * Keeps at most one player per role: any ad player and the previous program player are
     * released before the new program player is built on the program surface. The monitor then
     * starts with the timeout the caller set.
     */
    private void playUrl(String videoUrl) {
        Log.i(TAG, "playUrl--------->start!");
        View view = mFrameLayout
                .findViewWithTag("video");
        if (view != null) {
            mFrameLayout.removeView(view);
        }
        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer=null;
        }

        if (mVideoPlayer != null) {
            Log.i(TAG, "playUrl--------->mVideoPlayer!=null");
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        mVideoPlayer = new VideoPlayer(mContext, videoUrl,
                mPelbeVexPlayInterface, mSurfaceHolder, 0);

        mVideoPlayer.setSurfaceView(mSurfaceView);

        if (mTimerClass != null) {
            mTimerClass.startVideoMonitor();
        }

    }

    /**
     * Keeps the URL for the ad player, which is built once the ad surface is ready. The previous
     * ad player is released; the program player is released only after the program has completed.
     * Otherwise it stays, paused, under the ad.
     */
    private void playADUrl(String video_url) {
        Log.i(TAG, "playADUrl--------->start!");
        mADUrl = video_url;
        View view = mFrameLayout
                .findViewWithTag("video");
        if (view != null) {
            mFrameLayout.removeView(view);
        }
        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer=null;
        }
        if (isVideoCompleted && mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        pauseVideo();// pause program before the ad surfaceview overlays it
        isADPlaying = true;

        // The ad surface is added on the next pass of the main handler after 100; either its
        // surfaceCreated or addADSurfaceView then builds the ad player.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addADSurfaceView();// delayed init of the ad surfaceview
            }
        },100);

    }

    /**
     * Used before an after-ad image is shown: removes the program surface and frees both players,
     * the program one only when the program has completed.
     */
    private void clearSurfaceView() {
        View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (view != null) {
            mFrameLayout.removeView(view);
        }
        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer=null;
        }
        if (isVideoCompleted && mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }
    /**
     * release resources
     * VideoPlayer, SurfaceView, SurfaceHolder
     */
    public synchronized void release() {
        // Touches views, so it belongs on the UI thread. It reads the active player's position,
        // reports a cut-off ad or the program end, stops the timer, removes overlays, releases
        // players and surfaces, and clears and nulls mMainHandler so queued UI work stops. Last,
        // it sends THREAD_HANDLER_FLAG_RELEASE so the control thread quits.
        Log.i(TAG, "release------------------------>start" + this);
        // Position of whichever player is active, or 0 when it is missing.
        int duration = 0;

        if (isADPlaying) {
            if (mADVideoPlayer != null) {
                duration = mADVideoPlayer.getCurrentPosition();
            } else {
                duration = 0;
            }
        } else {
            if (mVideoPlayer != null) {
                duration = mVideoPlayer.getCurrentPosition();
            } else {
                duration = 0;
            }

        }

        // A before ad cut off before the program started is reported with the seconds played to
        // the ad manager and the raw position to UploadADLogClass.
        if (isADPlaying()) {
            if (!isStartVideo) {
                Log.i(TAG, "release--------->play before ad interrupt report ad log duration:" + duration
                        + "  mid:" + mid + "  aid:" + aid + "  mtid:" + mtid);
                Log.d(TAG, "release-----------------report ad (PELBEVEX vod before ad interrupt)>mid："
                        + mid + "   aid:" + aid + "    mtid:" + mtid
                        + "  mSeriesID:" + mSeriesID + "   mProgramID:"
                        + mProgramID);
                if (mThreadHandler != null) {
                    Map<String, Object> adParam = new HashMap<String, Object>();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", duration/1000);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                }

                Log.i(TAG, "release--------->play before ad interrupt report ad log!");
                UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID,
                        duration, mid, aid, mtid);
                Log.i(TAG, "release--------->play before ad interrupt report ad log end!");

            }

            // An after ad cut off after the program completed is reported the same way.
            if (isVideoCompleted && isStartVideo) {
                Log.i(TAG,
                        "release--------->play after ad interrupt report ad log duration:"
                                + duration + "  mid:" + mid + "  aid:" + aid
                                + "  mtid:" + mtid);
                Log.d(TAG, "release-----------------report ad (PELBEVEX vod after ad interrupt)>mid："
                        + mid + "   aid:" + aid + "    mtid:" + mtid
                        + "  mSeriesID:" + mSeriesID + "   mProgramID:"
                        + mProgramID);
                if (mThreadHandler != null) {
                    Map<String, Object> adParam = new HashMap<String, Object>();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", duration/1000);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                }
                Log.i(TAG,
                        "release--------->play after ad interrupt report ad log!");
                UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID,
                        duration, mid, aid, mtid);
                Log.i(TAG,
                        "release--------->play after ad interrupt report ad log end!");
            }

        } else if (mVideoPlayer != null && isCompletionStatus == false && isErrorStatus == false) {
            UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(
                    mSeriesID, mProgramID, mPrice, mResolution, mDuration, duration, 1);
        } else if (isCompletionStatus == true && isErrorStatus == false) {
            UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(
                    mSeriesID, mProgramID, mPrice, mResolution, mDuration, duration, 0);
        } else {
            UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(
                    mSeriesID, mProgramID, mPrice, mResolution, mDuration, duration, 2);
        }


            if (mTimerClass != null) {
                mTimerClass.closeAllMonitor();
                mTimerClass.cancel();
                mTimerClass = null;
            }
        if (mFlipADUtil != null) {
            mFlipADUtil.release();
        }

            removeADTextView();
            removePauseImageView();
            removePicAD();

            if (mFrameLayout != null) {
                View currentView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
                if (currentView != null) {
                    mFrameLayout.removeView(currentView);
                }
            }
            mSurfaceHolder = null;
            if (mVideoPlayer != null) {
                mVideoPlayer.release();
                mVideoPlayer = null;
            }

        // The surfaces go only after their players are released.
        removeSurfaceView();

            mADSurfaceHolder = null;
            if (mADVideoPlayer != null) {
                mADVideoPlayer.stop();
                mADVideoPlayer.release();
                mADVideoPlayer = null;
            }
        removeADSurfaceView();
        // Once the handler is null, every posting site that checks it skips its work, so late
        // player events do nothing.
        if(mMainHandler!=null) {
            mMainHandler.removeMessages(MAIN_HANDLER_START);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_THREAD_PREPARE);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_THREAD_PREPARE);
            mMainHandler.removeCallbacksAndMessages(null);

            mMainHandler = null;
        }
        // Sent last, so the ad reports queued above run on the control thread before quit() clears
        // the queue.
        if (mThreadHandler != null) {
            Message.obtain(mThreadHandler,
                    THREAD_HANDLER_FLAG_RELEASE).sendToTarget();
        }

    }

    /**
     * Runs on the control thread for every THREAD_HANDLER_FLAG_REPORT_AD_LOG message, whatever the
     * ad kind.
     */
    private void reportBeforADLogByThread(String lmid, String laid,
                                          String lmtid, int lbeforeDuration) {
        Log.d(TAG, "reportBeforADLogByThread------------------>lmid:" + lmid
                + " laid:" + laid + "  lmtid:" + lmtid + "   lbeforeDuration:"
                + lbeforeDuration);
        mPelbevexAdManager.reportBeforADLog(lmid, laid, lmtid, lbeforeDuration);

    }

    // main thread
    @SuppressLint("RtlHardcoded")
    private void addADTextView(String adPosition) {
        // Updates the countdown label and schedules the next tick; once isADPlaying is cleared it
        // does nothing, so the ticking stops. For video ads the value is the group's remaining
        // seconds less the seconds played, such as 25 - 7300 / 1000 = 18. For before and after
        // image ads it shows the countdown field, then takes one off it and off PIC_AD_DURATION,
        // and completes the ad once PIC_AD_DURATION drops below 0.
        if (isADPlaying == true) {
            int currentDuration = 0;
            Message msg = Message.obtain();
            if (mADType.equals("video")) {
                if (mADVideoPlayer != null) {
                    // Before the ad player exists the position counts as 0, so the full remaining
                    // total is shown.
                    currentDuration = mADVideoPlayer.getCurrentPosition();
                }
                msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
                if (adPosition.equals("before")) {
                    msg.arg1 = beforeAdDuration - currentDuration / 1000;
                } else if (adPosition.equals("middle")) {
                    msg.arg1 = middleAdDuration - currentDuration / 1000;
                } else if (adPosition.equals("after")) {
                    msg.arg1 = afterAdDuration - currentDuration / 1000;
                }
                msg.obj = adPosition;
            } else if (mADType.equals("image")) {
                msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
                if (adPosition.equals("after")) {
                    msg.arg1 = notAfterADPlayedDuration;
                    notAfterADPlayedDuration--;
                    PIC_AD_DURATION--;
                    msg.obj = adPosition;
                    if (PIC_AD_DURATION < 0) {
                        mPelbeVexPlayInterface.onCompletion(iPelbeVexPlayInterface.AD_COMPLETE_TYPE);
                        return;
                    }
                } else if (adPosition.equals("before")) {
                    msg.arg1 = notBeforeADPlayedDuration;
                    notBeforeADPlayedDuration--;
                    PIC_AD_DURATION--;
                    msg.obj = adPosition;
                    if (PIC_AD_DURATION < 0) {
                        mPelbeVexPlayInterface.onCompletion(iPelbeVexPlayInterface.AD_COMPLETE_TYPE);
                        return;
                    }
                }
            }
            // Never shows a negative count.
            if (msg.arg1 < 0) {
                msg.arg1 = 0;
            }

            // An existing label is only given new text, so ticks do not add views.
            mTextView = (TextView) mFrameLayout
                    .findViewWithTag(mTextViewTag);
            View view = mFrameLayout
                    .findViewWithTag(mTextViewTag);
            if (view == null) {
                mTextView = new TextView(mContext);
                mTextView.setTag(mTextViewTag);
                mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
                mTextView.setTextColor(Color.WHITE);
                mTextView.setTextSize(24);
                mTextView.setBackgroundColor(Color.BLACK);
                mTextView.setAlpha(0.6f);
                mTextView.setPadding(15, 5, 15, 5);
                LayoutParams layParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                layParams.gravity = Gravity.RIGHT;
                layParams.topMargin = 20;
                layParams.rightMargin = 60;
                mFrameLayout.addView(mTextView, layParams);
            } else {
                mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
            }

            Log.e(TAG, "msg current position::" + msg.arg1);
            if (mMainHandler != null) {
                // keep only one pending countdown update
                mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
                // The handler calls this method again with msg.obj as the position and works the
                // value out afresh; arg1 serves only this tick.
                mMainHandler.sendMessageDelayed(msg, 1000);

            }
        }
    }

    /**
     * remove the ad countdown text view and its pending updates
     */
    private void removeADTextView() {
        // Cancels the pending tick before removing the view, so a tick cannot bring the label
        // back.
        Log.i(TAG, "removeADTextView--------------->start!");
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
        }
        if (mTextView != null && mFrameLayout != null) {
            mFrameLayout.removeView(mTextView);
            mTextView = null;
        }
    }

    /**
     * Also cancels any pending PLAY_MOVIE before removing the image ad.
     */
    private void removePicAD() {
        Log.i(TAG, "removePicAD--------------->start!");
        if (mMainHandler != null) {
            mMainHandler.removeMessages(PLAY_MOVIE);
        }
        if (mFrameLayout != null && mSeriesPicAD != null) {
            Log.i(TAG,
                    "removePicAD---mFrameLayout!=null && this.mFrameLayout.findViewWithTag(seriespicad) != null");
            mFrameLayout.removeView(mSeriesPicAD);
            mSeriesPicAD = null;// 释放图片设值为null
        } else {
            Log.i(TAG,
                    "removePicAD---mFrameLayout!=null---"
                            + (mFrameLayout != null));
        }
    }

    /**
     * Any view already carrying the program surface tag is removed first, so at most one is
     * present.
     */
    private void addSurfaceView() {
        Log.i(TAG, "addSurfaceView");
        View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (view != null) {
            mFrameLayout.removeView(view);
        }


        mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
        mFrameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * If the ad surface is already in the layout its surfaceCreated will not run again, so the ad
     * player, the monitor, the shrunk program surface and the countdown are set up here. Otherwise
     * adding the surface leads to surfaceCreated, which does the same.
     */
    private void addADSurfaceView() {
        Log.i(TAG, "addADSurfaceView");
        View view = mFrameLayout.findViewWithTag(VIEW_ADSURFACEVIEW_TAG);
        if (view != null) {
            mADVideoPlayer = new VideoPlayer(mContext, mADUrl,
                    mPelbeVexPlayInterface, mADSurfaceHolder, 0, true);
            if (mTimerClass != null) {
                mTimerClass.startVideoMonitor();
            }
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            addADTextView(mADPosition);

        } else {
            mADSurfaceView.setTag(VIEW_ADSURFACEVIEW_TAG);
            mFrameLayout.addView(mADSurfaceView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Removes the program surface by its tag, if present.
     */
    private void removeSurfaceView() {
        Log.i(TAG, "removeSurfaceView");
        if (mFrameLayout != null) {
            View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
            if (view != null) {
                mFrameLayout.removeView(view);
            }
        }
    }

    /**
     * Removes the ad surface by its tag; its next addition goes through surfaceCreated again.
     */
    private void removeADSurfaceView() {
        Log.i(TAG, "removeADSurfaceView");
        if (mFrameLayout != null) {
            View view = mFrameLayout.findViewWithTag(VIEW_ADSURFACEVIEW_TAG);
            if (view != null) {
                mFrameLayout.removeView(view);
            }
        }

    }

    /**
     * The float view is built on the first show and reused afterwards, with a 300 scale-up from
     * 0.1 about its centre. Its size and place come from FloatADInfo and are rescaled to the
     * container. Every show schedules the dismiss and reports one float ad view.
     */
    private void showFloatAD() {
        View currentView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if (currentView == null) {
            ImageView imageView = loadFloatImageView(mFloatADInfo.getPathurl());
            LayoutParams layParams = new FrameLayout.LayoutParams(
                    mFloatADInfo.getW(), mFloatADInfo.getH());
            layParams.leftMargin = mFloatADInfo.getX();
            layParams.topMargin = mFloatADInfo.getY();
            mFrameLayout.addView(imageView, layParams);
            refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f,
                    0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            imageView.setAnimation(scaleAnimation);
            imageView.bringToFront();
        } else {
            currentView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f,
                    0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            currentView.setAnimation(scaleAnimation);
            currentView.bringToFront();
        }

        isShowFloatAD = true;
        Log.d(TAG, "showFloatAD----------------->open float ad delay "
                + mFloatADInfo.getDuration() + " second close!");
        Message msgFloatAD = Message.obtain();
        msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
        if (mMainHandler != null) {
            mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo
                    .getDuration() * 1000);
        }
        if (mThreadHandler != null) {
            Log.d(TAG, "showFloatAD-----------------report ad：(PELBEVEX vod float ad)>mid："
                    + mFloatADInfo.getMid() + "   aid:" + mFloatADInfo.getAid()
                    + "    mtid:" + mFloatADInfo.getMtid() + "  mSeriesID:"
                    + mSeriesID + "   mProgramID:" + mProgramID);
            Map<String, Object> adParam = new HashMap<String, Object>();
            adParam.put("lmid", mFloatADInfo.getMid());
            adParam.put("laid", mFloatADInfo.getAid());
            adParam.put("lmtid", mFloatADInfo.getMtid());
            adParam.put("lbeforeDuration", mFloatADInfo.getDuration());

            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
        } else {
            Log.d(TAG, "showFloatAD-----------------mThreadHandler is null");
        }

    }


    /**
     * Rescales the float ad from screen coordinates to the container. Example: screen 1920 by
     * 1080, container 960 by 540, ad 300 by 200 at 1600, 100: the size becomes 150 by 100 and the
     * margins 800 and 50, each rounded by adding 0.5 before truncating.
     */
    private void refreshFloatADPosition(int fw, int fh) {

        View currentView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if (currentView != null) {
            int currentWidth = mFloatADInfo.getW();
            int currentHeight = mFloatADInfo.getH();

            // scale the float ad from screen size to the container size
            int vWidth = (int) ((currentWidth * 1.0f * fw / DisplayUtil
                    .getScreenWidth(mContext)) + 0.5);
            // Height uses the same rounding as the width above.
            int vHeight = (int) ((currentHeight * 1.0f * fh / DisplayUtil
                    .getScreenHeight(mContext)) + 0.5);

            float pw = (fw * 1.0f / (DisplayUtil
                    .getScreenWidth(mContext) * 1.0f));
            float ph = fh * 1.0f / (DisplayUtil
                    .getScreenHeight(mContext) * 1.0f);

            LayoutParams layParams = new FrameLayout.LayoutParams(vWidth, vHeight);

            layParams.leftMargin = (int) (mFloatADInfo.getX() * 1.0f * pw + 0.5);
            layParams.topMargin = (int) (mFloatADInfo.getY() * 1.0f * ph + 0.5);
            layParams.width = vWidth;
            layParams.height = vHeight;
            ((ImageView)currentView).setLayoutParams(layParams);
            Log.i(TAG, "refreshFloatADPosition4 fw:" + fw + "   fH:" + fh
                    + "   vWidth:" + vWidth + "    vHeight:" + vHeight
                    + "   pw:" + pw + "   ph:" + ph + "   leftMargin:"
                    + layParams.leftMargin + "    topMargin: "
                    + layParams.topMargin);
        }
    }

    /**
     * Scales the view to nothing over 300 without removing it; setFillAfter keeps it hidden until
     * the next show reuses it after getInterval seconds.
     */
    private void dissmissFloatAD() {

        View currentView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if (currentView != null) {

            currentView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f,
                    1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            currentView.setAnimation(scaleAnimation);

            isShowFloatAD = false;
            Log.d(TAG, "dissmissFloatAD-----------------FloatAD>close float ad delay "
                    + mFloatADInfo.getInterval() + " second start!");
            Message msgFloatAD = Message.obtain();
            msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
            if (mMainHandler != null) {
                mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo
                        .getInterval() * 1000);
            }
        }

    }

    /**
     * An empty URL gives a blank view that still carries the float tag.
     */
    private ImageView loadFloatImageView(String url) {
        ImageView imageView = new ImageView(mContext);
        imageView.setTag(floatADImageViewTAG);
        if (!url.equals("")) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        return imageView;
    }

    /**
     * set video play surface size
     * @param sizeType 1:全屏，2：小屏，3：半屏
     */
    public void setVideoSize(int sizeType){
        // Changes the current layout params in place and centres the surface. The original size
        // uses Constants' proportions of the container, the 4:3 size makes the width four thirds
        // of the height (1080 gives 1440), and an unknown type only changes the gravity.
        Log.i(TAG, "setVideoSize: ");
        LayoutParams layoutParams = (LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        switch (sizeType){
            case Constants.VIDEO_SIZE_ORIGINAL:
                layoutParams.width = (int) (mFrameLayout.getWidth() * Constants.mVideoProportionX);
                layoutParams.height = (int) (mFrameLayout.getHeight() * Constants.mVideoProportionY);
                break;
            case Constants.VIDEO_SIZE_FOUR_RATIO_THREE:
                layoutParams.width = mFrameLayout.getHeight() * 4 / 3;
                layoutParams.height = LayoutParams.MATCH_PARENT;
                break;
            case Constants.VIDEO_SIZE_FULLSCREEN:
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
                break;
        }
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * set video slient status
     * @param isSilent true:无声持真，false:不静音
     */
    public void setVideoSilent(boolean isSilent){
        // Stored so that OnPrepared applies it again to players built later.
        Log.i(TAG, "setVideoSilent: "+isSilent);
        mVideoSilent = isSilent;
        if (mADVideoPlayer != null){
            mADVideoPlayer.setVideoSilent(isSilent);
        }
        if (mVideoPlayer != null){
            mVideoPlayer.setVideoSilent(isSilent);
        }
    }

    /**
     * remove show pause ad view
     */
    public void removePauseAD(){
        // Public entry for taking down the pause ad; it also sends that ad's end report.
        removePauseImageView();
    }
}
