package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.OnTakeShotListener;
import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.playerutils.DisplayUtil;
import tv.pelbevex.icntvplayersdk.playerutils.FlipADUtil;
import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;
import tv.pelbevex.icntvplayersdk.playerutils.UploadVodLogClass;
import tv.pelbevex.vds.VideoDataService;

/**
 * Being a HandlerThread, the instance is the worker thread itself and mThreadHandler runs on its
 * looper, while mMainHandler binds to the looper of the thread running the constructor;
 * construction therefore needs a thread with a Looper, normally the UI thread, since views are
 * changed from mMainHandler.
 */
public class PelbevexPlayer extends HandlerThread implements BasePlayer {

    /**
     * Main-handler code that runs showVideoPlayer; removePicAD cancels any pending copy of it when
     * an image ad is taken down.
     */
    protected static final int PLAY_MOVIE = 3000;
    /**
     * Seconds left on the current image ad. The show methods set it from m_playTime, or 15 when
     * that is not positive, and each addADTextView tick subtracts one; once it drops below zero
     * the tick calls onCompletion. With m_playTime 5 the first tick at image load leaves 4, later
     * ticks a second apart leave 3, 2, 1, 0, and the sixth, about 5 s in, ends the ad.
     */
    protected int PIC_AD_DURATION = 15;
    private String mADImageViewTag = "adImageView";
    private String mTextViewTag = "text";
    /**
     * Leading text of the countdown label; addADTextView appends the remaining seconds and a unit
     * to it.
     */
    private String mTextViewDisplay = "广告剩余 ";
    /**
     * Program length from the play info, read as milliseconds: requestADInfo sends mDuration /
     * 1000 to the ad manager, while the log calls pass it unchanged.
     */
    private long mDuration = 0;
    private String mColumnId = "";
    private String mSeriesContentID = "";
    private String mProgramContentID = "";
    private float mPrice = 0;
    private String mCpCode = "";
    private String mSecretKey = "";
    private String mFSource = "";
    private String mLogServerAddr = "";
    private String mADServerAddr = "";
    /**
     * Stays "SD" unless the play info supplies a resolution that is non-null and neither "" nor "
     * "; it goes to VideoDataService.start and into the VOD logs.
     */
    private String mResolution = "SD";
    private String mExtend = "";
    private final String TAG = "PelbevexPlayer";

    private final String floatADImageViewTAG = "floatImageView";
    private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";
    private final String VIEW_ADSURFACEVIEW_TAG = "ADSURFACEVIEW";

    /**
     * Ad request play type; set to "0" here and again in the constructor, and passed as is to
     * requestADInfo.
     */
    private String mPlayType = "0";

    /**
     * Ad schedules filled by addProgram on the worker thread from mAdDataMap; null means that
     * position has no ads, and readers check null together with size() > 0.
     */
    private List<PelbevexAdManager.BeforeInfo> beforeInfos;
    private List<PelbevexAdManager.MiddleInfo> middleInfos;
    private List<PelbevexAdManager.PauseInfo> pauseinInfos;
    private List<PelbevexAdManager.AfterInfo> afterInfos;
    /**
     * Result of the ad request, keyed "before", "middle", "pause", "float", "flip" and "after";
     * addProgram copies each non-null entry into its field.
     */
    private Map<String, Object> mAdDataMap = null;
    /**
     * Ids of the ad now showing, set by each show method. onCompletion and release report them
     * before the next show call overwrites them, so each report names the ad that just ended.
     */
    private String mid, aid, mtid;
    /**
     * Play time of the current ad at each position, copied from m_playTime when the ad starts and
     * sent as "lbeforeDuration" in the completion reports.
     */
    private int beforeDuration = 0;
    private int afterDuration = 0;
    private int middleDuration = 0;
    /**
     * Snapshot of the pause ad taken when it appears (position and ids), so removePauseImageView
     * logs its end with these even after pauseADIndex has moved on.
     */
    private int pauseADShowTime = 0;
    private String pauseADMid, pauseADAid, pauseADMtid;
    /**
     * Index of the next ad to show per list; each advances once its ad starts. Setting one to its
     * list's size marks that list done, which makes the matching onCompletion test false.
     * pauseADIndex wraps back to 0 instead.
     */
    private int beforeADIndex, middleADIndex, afterADIndex, pauseADIndex;
    /**
     * Remaining video-ad time per position for the countdown. They start at the manager's totals
     * and each new video ad subtracts the previous ad's play time. With a before total of 30 and
     * ads of 10 and 20: the first ad leaves 30 - 0 = 30, the second 30 - 10 = 20, and 3 s into the
     * second the label shows 20 - 3 = 17.
     */
    private int beforeAdDuration = 0;
    private int middleAdDuration = 0;
    private int afterAdDuration = 0;
    /**
     * Image-ad counterparts of the totals above, seeded from the same values by requestADInfo and
     * lowered by one on every countdown tick; each new image ad resets them to the total minus the
     * previous ad's play time.
     */
    private int notAfterADPlayedDuration = 0;
    private int notBeforeADPlayedDuration = 0;

    /**
     * Monitor counts given to TimerClass: AD_VIDEO_TIMEOUT before a video ad starts, VIDEO_TIMEOUT
     * before the program starts.
     */
    private final int AD_VIDEO_TIMEOUT = 10;
    private final int VIDEO_TIMEOUT = 60;
    /**
     * Worker-thread codes handled by handleMessageThread; quit removes each of them, then
     * everything else, from the worker queue.
     */
    private final int THREAD_HANDLER_FLAG_LOCK = 1000;
    private final int THREAD_HANDLER_FLAG_INIT = 1001;
    private final int THREAD_HANDLER_FLAG_RELEASE = 1002;
    private final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;

    /**
     * Main-thread codes handled by mMainHandler's callback; release removes these and then clears
     * the whole main queue.
     */
    private final int MAIN_HANDLER_START = 2000;
    private final int MAIN_HANDLER_FLAG_AD_TEXT = 2001;
    private final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = 2002;
    private final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = 2003;
    private final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = 2004;
    private final int MAIN_HANDLER_FLAG_THREAD_PREPARE = 2005;
    private final static int MAIN_HANDLER_ADD_AD_SURFACEVIEW = 2006;
    protected final static int MAIN_HANDLER_REMOVE_AD_SURFACEVIEW = 2007;
    private final static int MIDDLE_AD_POLLING = 2008;
    private final static int SHOW_MIDDLE_AD_PLAYER = 2009;

    /**
     * True while an ad (video or image) is current. While set, startVideo, pauseVideo and seekTo
     * return at once, isPlaying reports false, takeScreenShot fails, and addADTextView keeps
     * ticking.
     */
    private boolean isADPlaying;
    private boolean isVideoDataServiceInit;
    /**
     * isStartVideo turns true when showVideoPlayer starts the program and isVideoCompleted when
     * the program ends; together they tell onCompletion, the timeout handler and release whether
     * the current ad is a before, middle or after one.
     */
    private boolean isStartVideo = false;
    private boolean isVideoCompleted = false;
    private boolean isShowFloatAD = false;
    /**
     * Set by pauseVideo; startVideo logs the pause end only when it is set, then clears it.
     */
    private boolean isPauseStatus = false;
    /**
     * release uses these two to pick the end-log value: 1 for a stop with a program player and no
     * completion or error, 0 for a completed program without error, 2 for any other case.
     */
    private boolean isCompletionStatus = false;
    private boolean isErrorStatus = false;
    /**
     * Guards the main surface's surfaceCreated so INIT is posted only for the first surface.
     */
    private boolean isSurfaceInit = false;
    private boolean mUnitLocked;// lockStep took a mSemaphoreUnit permit that quit() gives back

    /**
     * Obtained from TimerClass.getTimerInstance with this instance's listener as callback; release
     * closes its monitors, cancels it and drops the reference.
     */
    private TimerClass mTimerClass;
    private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();
    /**
     * The entry now showing per position. OnPrepared reads the before and after entries to log ad
     * load time; showVideoPlayer clears currentADInfo.
     */
    private PelbevexAdManager.BeforeInfo currentADInfo;
    private PelbevexAdManager.MiddleInfo currentMiddleADInfo;
    private PelbevexAdManager.AfterInfo currentAfterADInfo;
    private TextView mTextView;
    private FrameLayout mFrameLayout;
    private ImageView mPauseImageView;
    private int mFrameLayoutWidth;
    private int mFrameLayoutHeight;
    private NewTVPlayerInfo mPelbevexPlayerInfo;
    private NewTVPlayerInterface callback;
    private FloatADInfo mFloatADInfo;
    private FlipADInfo mFlipADInfo;
    /**
     * Set when an ad starts; OnPrepared subtracts it from the current time to log, in
     * milliseconds, how long the ad took to prepare.
     */
    private Long mADStartTime;
    private Context mContext;
    private VideoPlayer mVideoPlayer;
    private VideoPlayer mADVideoPlayer;
    /**
     * Last value from setVideoSilent, reapplied in OnPrepared to each newly prepared ad or program
     * player.
     */
    private boolean isVideoSilent;

    /**
     * Position saved by setDataSource; OnPrepared seeks to it on the next program prepare and
     * resets it to 0, so a saved value of 0 triggers no seek.
     */
    private int mChangeSharpnessPostion;
    private VideoDataService mVideoDataService;
    /**
     * Handle to the worker's queue; quit sets it to null, and senders outside the constructor
     * check for null first, so messages after quit are dropped.
     */
    public Handler mThreadHandler;
    private SurfaceView mSurfaceView;
    private SurfaceView mADSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceHolder mADSurfaceHolder;
    /**
     * Taken in the constructor once the play info passes its checks; OnPrepared logs the time from
     * here to the program's prepare.
     */
    private long vodStartBufferTime = 0;
    /**
     * mADType ("image" or "video") and mADPosition ("before", "middle" or "after") describe the
     * current ad; addADTextView and OnPrepared call equals on them, so each must be set before the
     * first ad is shown.
     */
    private String mADType;
    private String mADPosition;
    private ImageView mSeriesPicAD;
    /**
     * Set by playADUrl before the AD surface is attached; read when the ad player is built in
     * surfaceCreated or addADSurfaceView.
     */
    private String mADUrl;
    /**
     * Cache flag of the current ad material, passed through to the ad logs. showMiddleADPlayer
     * does not set it, so middle-ad logs carry the value from the last before or after ad.
     */
    private int localCached;
    private FlipADUtil mFlipADUtil;

    private String mDeviceID;
    private String mUUID;
    private String mAppKey;
    private String mChannalId;
    private String mCdnDispathURl;
    private String mDynamicKeyUrl;
    private String mKey;

    /**
     * Float ad view, created on the first show and kept attached between the show and hide
     * animations; release removes it.
     */
    private ImageView mFloatImageView = null;
    /**
     * Bound to the constructing thread's looper, and all view work funnels through here. release
     * sets it to null, and the null checks around it stop late callbacks from posting more work.
     */
    private Handler mMainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by lockStep once the permit is held; builds the surfaces on this thread.
                case MAIN_HANDLER_START:
                    initPlayerSDK();
                    break;
                // Countdown tick; obj carries the position, and addADTextView recomputes the
                // remaining seconds itself rather than reading arg1.
                case MAIN_HANDLER_FLAG_AD_TEXT:
                    String adType = (String) msg.obj;
                    addADTextView(adType);
                    break;
                // Float-ad toggle: showFloatAD queues the hide after getDuration seconds and
                // dissmissFloatAD queues the next show after getInterval seconds, so this one code
                // keeps the cycle going.
                case MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL:
                    if (isShowFloatAD) {
                        dissmissFloatAD();
                    } else {
                        showFloatAD();
                    }
                    break;
                // Sent by onTimeout and by an after-ad image that fails to load. During an after
                // ad the remaining after ads are skipped and the client gets AD_TIMEOUT_TYPE;
                // during any other ad the before list is marked done and the program starts. With
                // no ad playing the client gets VIDEO_TIMEOUT_TYPE.
                case MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT:
                    if (isADPlaying) {
                        if (isVideoCompleted == true && isStartVideo == true) {
                            Log.d(TAG, "mHandler----------------- play after ad timeout!stop program!");
                            if (afterInfos != null && afterInfos.size() > 0) {
                                // An index at size() makes onCompletion's after-ad test false, so
                                // no further after ad is chained.
                                afterADIndex = afterInfos.size();
                            }
                            if (mTimerClass != null) {
                                mTimerClass.closeVideoMonitor();
                            }
                            callback.onTimeout(NewTVPlayerInterface.AD_TIMEOUT_TYPE);
                        } else {
                            // Only the after case is tested above, so this path covers middle ads
                            // as well as before ads; showVideoPlayer rebuilds the program player
                            // at getStartPosition.
                            Log.d(TAG, "mHandler-----------------play before ad timeout!play program!");
                            if (beforeInfos != null && beforeInfos.size() > 0) {
                                beforeADIndex = beforeInfos.size();
                            }
                            if (mTimerClass != null) {
                                mTimerClass.closeVideoMonitor();
                            }
                            showVideoPlayer();
                        }
                    } else {
                        callback.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);
                    }
                    break;
                // Relays the listener's onPrepared onto this looper, so OnPrepared changes views
                // from mMainHandler's thread whichever thread reported the prepare.
                case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE:
                    Log.i(TAG, "handleMessage: MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE");
                    LinkedHashMap<String, String> definitionDatas = (LinkedHashMap<String, String>) msg.obj;
                    OnPrepared(definitionDatas);
                    break;
                // Posted by the worker once INIT is done: starts the first before ad, or the
                // program when there are none.
                case MAIN_HANDLER_FLAG_THREAD_PREPARE:
                    if (beforeInfos != null && beforeInfos.size() > 0) {
                        showBeforeADPlayer(beforeInfos);
                    } else {
                        showVideoPlayer();
                    }
                    break;
                // Adds the AD surface; its removal below is sent after the last middle ad and
                // after the program prepares.
                case MAIN_HANDLER_ADD_AD_SURFACEVIEW:
                    addADSurfaceView();
                    break;
                case MAIN_HANDLER_REMOVE_AD_SURFACEVIEW:
                    removeADSurfaceView();
                    break;
                // Polls the program position once a second while middle ads exist; showVideoPlayer
                // starts the poll and showMiddleADPlayer removes it.
                case MIDDLE_AD_POLLING:
                    int videoCurrentPosition = 0;
                    if (mVideoPlayer != null) {
                        videoCurrentPosition = mVideoPlayer.getCurrentPosition();
                    }
                    Log.i(TAG, "handleMessageThread------------------->videoCurrentPosition=" + videoCurrentPosition);
                    // The window is 1500 ms wide and polls come about 1000 ms apart, so steady
                    // playback lands a poll inside it; with polls at 4.6 s and 5.6 s, the second
                    // matches. A match queues no new poll, which ends the polling.
                    if (videoCurrentPosition > 5000 && videoCurrentPosition < 6500) {
                        Toast.makeText(mContext, "即将进入广告", Toast.LENGTH_SHORT).show();
                        mMainHandler.sendEmptyMessageDelayed(SHOW_MIDDLE_AD_PLAYER, 5000);    //延迟五秒播放广告
                    } else {
                        mMainHandler.sendEmptyMessageDelayed(MIDDLE_AD_POLLING, 1000);
                    }
                    break;
                case SHOW_MIDDLE_AD_PLAYER:
                    Log.i(TAG, "SHOW_MIDDLE_AD_PLAYER");
                    showMiddleADPlayer(middleInfos);
                    break;
                case PLAY_MOVIE:
                    showVideoPlayer();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; it is not overridden, so
            // nothing more happens.
            return false;
        }
    });
    /**
     * Listener given to each VideoPlayer built here and to TimerClass; it turns player events into
     * ad sequencing, client callbacks and logs.
     */
    private NewTVPlayerInterface mPelbeVexPlayInterface = new NewTVPlayerInterface() {

        // onPrepared is relayed to mMainHandler instead of handled in place; the definition map is
        // passed through unchanged.
        @Override
        public void onPrepared(LinkedHashMap<String, String> definitionDatas) {
            if (mMainHandler != null) {
                Message msg = Message.obtain();
                msg.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
                msg.obj = definitionDatas;
                mMainHandler.sendMessage(msg);
            }

        }

        @Override
        public void onBandWidthUpdate(List<Integer> bandwidth) {

        }

        // Every ad or program end arrives here and the type argument is not read; state picks the
        // branch, tested in order. With two before ads only: the first ends at beforeADIndex 1 of
        // 2, is reported, and the second starts, moving the index to 2. When that ends the first
        // test fails and !isStartVideo holds, so the client gets PRE_AD_TYPE and the program
        // starts. When the program ends no ad test matches and the last branch finishes it.
        @Override
        public void onCompletion(int type) {
            if (beforeInfos != null && beforeInfos.size() > 0 && beforeADIndex < beforeInfos.size()) {
                if (mThreadHandler != null) {
                    Log.d(TAG, "reportBeforeADLog-----------------report ad：(PELBEVEX before ad)>mid：" + mid
                            + "   aid:" + aid + "    mtid:" + mtid
                            + "  mSeriesID:" + mSeriesContentID + "   mProgramID:" + mProgramContentID);
                    // The report is built from mid, aid and mtid before showBeforeADPlayer
                    // replaces them; the worker forwards it to the ad manager.
                    Map adParam = new HashMap();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", beforeDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                    // The worker message carries the play time as given, while adUploadLog_N2 gets
                    // it times 1000: m_playTime 15 becomes 15000 here.
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, beforeDuration * 1000,
                            mid, aid, mtid, localCached);
                }
                showBeforeADPlayer(beforeInfos);
            } else if (isStartVideo && middleInfos != null && middleInfos.size() > 0 && middleADIndex < middleInfos.size()) {
                // This test does not look at isADPlaying, so any completion after the program
                // starts, while middle entries remain, reports the last middle ad and plays the
                // next.
                if (mThreadHandler != null) {
                    Log.d(TAG, "reportMiddleADLog-----------------report ad：(PELBEVEX middle ad)>mid：" + mid
                            + "   aid:" + aid + "    mtid:" + mtid
                            + "  mSeriesID:" + mSeriesContentID + "   mProgramID:" + mProgramContentID);
                    Map adParam = new HashMap();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", middleDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, middleDuration * 1000,
                            mid, aid, mtid, localCached);
                }
                showMiddleADPlayer(middleInfos);
            } else if (isVideoCompleted && (afterInfos != null) && (afterInfos.size() > 0) && (afterADIndex < afterInfos.size())) {
                // After ads chain the same way once the program has ended.
                if (mThreadHandler != null) {
                    Log.d(TAG, "reportAfterADLog-----------------report ad：(PELBEVEX after ad)>mid：" + mid
                            + "   aid:" + aid + "    mtid:" + mtid
                            + "  mSeriesID:" + mSeriesContentID + "   mProgramID:" + mProgramContentID);
                    Map adParam = new HashMap();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", afterDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, afterDuration * 1000,
                            mid, aid, mtid, localCached);
                }
                showAfterADPlayer(afterInfos);
            } else if (!isStartVideo) {
                // The before list is used up: report the last before ad, tell the client the
                // pre-roll finished, and start the program.
                if (mThreadHandler != null) {
                    Log.d(TAG, "reportBeforADLog-----------------report ad：(PELBEVEX before ad)>mid：" + mid
                            + "   aid:" + aid + "    mtid:" + mtid
                            + "  mSeriesID:" + mSeriesContentID + "   mProgramID:" + mProgramContentID);
                    Map adParam = new HashMap();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", beforeDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, beforeDuration * 1000,
                            mid, aid, mtid, localCached);
                }
                if (callback != null) {
                    callback.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);
                }
                showVideoPlayer();
            } else if (isVideoCompleted) {
                // The last after ad ended (the after test above failed with isVideoCompleted set);
                // only the client is told, with no report.
                if (callback != null) {
                    callback.onCompletion(NewTVPlayerInterface.POST_AD_TYPE);
                }
            } else if (isADPlaying) {
                // The last middle ad ended. isADPlaying is cleared before startVideo because
                // startVideo returns at once while the flag is set; the program player paused by
                // playADUrl then resumes where it stopped.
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
            } else {
                // The program itself ended: both flags are set so release logs a completed end and
                // later completions take the after-ad paths.
                isCompletionStatus = true;
                isVideoCompleted = true;
                // After ads, if any remain, start now; otherwise the client hears the program
                // finished.
                if (afterInfos != null && afterInfos.size() > 0 && afterADIndex < afterInfos.size()) {
                    showAfterADPlayer(afterInfos);
                } else {
                    if (callback != null) {
                        // 0 片头广告播放完成，1 正片播放完成，2 片尾广告播放完成
                        callback.onCompletion(NewTVPlayerInterface.CONTENT_TYPE);
                    }
                }
            }
        }

        @Override
        public void onError(int what, int extra, String msg) {
            // Recorded so release logs the end with value 2; the client is called on the thread
            // that reported the error.
            isErrorStatus = true;
            callback.onError(what, extra, msg);
        }

        @Override
        public void onBufferStart(String typeString) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferStart>");
            if (callback != null) {
                callback.onBufferStart(typeString);
                // After the raw type string, the client gets an int type: PRE_AD_TYPE for a before
                // ad, POST_AD_TYPE for an after ad, and CONTENT_TYPE for the program and for a
                // middle ad.
                int type = NewTVPlayerInterface.CONTENT_TYPE;
                if (isADPlaying) {
                    if ("before".equals(mADPosition)) {
                        type = NewTVPlayerInterface.PRE_AD_TYPE;
                    } else if ("after".equals(mADPosition)) {
                        type = NewTVPlayerInterface.POST_AD_TYPE;
                    }
                }
                callback.onBufferStart(type);
            }

            // typeString must not be null, since equals is called on it. The buffer-start log is
            // written only for the 701 status while the program, not an ad, is playing.
            if (typeString.equals(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS) && isPlaying() && !isADPlaying) {
                long location = 0;
                if (mVideoPlayer != null) {
                    location = mVideoPlayer.getCurrentPosition();
                }

                UploadVodLogClass.getInstance().vodPlayLog201T4N13_BufferStart(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, location);
            }
        }

        @Override
        public void onBufferEnd(String typeString) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferEnd>");

            // Seek completion: any pause ad is removed and the seek end is logged at the target
            // kept by seekTo.
            if (typeString.equals(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE)) {
                removePauseImageView();
                UploadVodLogClass.getInstance().vodPlayLog201T4N1_SeekEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, mSeekLocation);
            }
            // Buffer end is logged only for the 702 status while the program itself is playing.
            if (typeString.equals(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS) && isPlaying() && !isADPlaying) {
                long location = 0;
                if (mVideoPlayer != null) {
                    location = mVideoPlayer.getCurrentPosition();
                }
                UploadVodLogClass.getInstance().vodPlayLog201T4N4_BufferEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, location);
            }
            if (callback != null) {
                callback.onBufferEnd(typeString);
            }

        }

        // Timeouts are not handled here; they move to mMainHandler as
        // MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT, where the current phase decides the outcome.
        @Override
        public void onTimeout(int arg) {
            Log.d(TAG, "onTimeout--------VideoMonitor-----------start!" + "isADPlaying:" + isADPlaying);
            if (mMainHandler != null)
                mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
        }

        @Override
        public void onAdStartPlaying() {
            if (callback != null) {
                callback.onAdStartPlaying();
            }
        }

    };


    /**
     * Starts the worker, binds mThreadHandler, checks inputs, copies the play info into fields,
     * hooks TimerClass to the listener, and last posts LOCK. The FrameLayout must be non-null, as
     * its size is read without a check.
     */
    public PelbevexPlayer(Context context, FrameLayout fl, NewTVPlayerInfo pelbevexPlayInfo,
                       NewTVPlayerInterface pelbevexPlayInterface) {
        // start() runs before getLooper(), which waits until the started thread has prepared its
        // looper, so the handler can be bound at once.
        super("VodPlayerControlThread");
        start();
        if (getLooper() == null) {
            Log.d(TAG, "PelbevexMediaPlayer------------>getlooper is null!");
        }
        Log.d(TAG, "PelbevexMediaPlayer------------> play thread start");
        mThreadHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessageThread(msg);
            }
        };
        // If any check below fails the constructor returns early: the thread keeps running but
        // LOCK is never posted, so this instance takes no permit and quit gives none back.
        Log.i(TAG, "PelbevexPlayer ------------------->Version:2.1.19.2 Date:2018-11-21 11：54" + this + "threadName=" + Thread.currentThread().getName());
        //检验播放所有信息是否存在
        if (pelbevexPlayInfo == null) {
            Log.i(TAG, "PelbevexPlayer:------------------->playInfo is null !");
            return;
        }
        if (pelbevexPlayInfo.getPlayUrl() == null) {
            Log.i(TAG, "PelbevexPlayer:------------------->playInfo.getPlayUrl is null !");
            return;
        }
        if (pelbevexPlayInfo.getPlayUrl().equals("")) {
            Log.i(TAG, "PelbevexPlayer:------------------->playInfo.getPlayUrl().equals() !");
            return;
        }
        // Start of the prepare timer; OnPrepared logs the time from here to the program's prepare.
        vodStartBufferTime = System.currentTimeMillis();
        this.mContext = context;

        if (mContext == null) {
            Log.i(TAG, "PelbevexPlayer: mContext==null");
            return;
        }
        this.callback = pelbevexPlayInterface;
        if (callback == null) {
            Log.i(TAG, "PelbevexPlayer: callback is null");
            return;
        }

        this.mFrameLayout = fl;
        mFrameLayoutWidth = mFrameLayout.getWidth();
        mFrameLayoutHeight = mFrameLayout.getHeight();
        this.mPelbevexPlayerInfo = pelbevexPlayInfo;
        this.currentADInfo = null;
        mFSource = mPelbevexPlayerInfo.getfSource();
        mSeriesContentID = mPelbevexPlayerInfo.getSeriesContentID();
        mColumnId = mPelbevexPlayerInfo.getColumnId();
        mProgramContentID = mPelbevexPlayerInfo.getProgramContentID();
        mDuration = mPelbevexPlayerInfo.getDuration();
        mPrice = mPelbevexPlayerInfo.getPrice();
        mCpCode = mPelbevexPlayerInfo.getCpCode();

        // Blank values, "" and " ", keep the "SD" default.
        if (mPelbevexPlayerInfo.getResolution() != null && !mPelbevexPlayerInfo.getResolution().equals("") && !mPelbevexPlayerInfo.getResolution().equals(" ")) {
            mResolution = mPelbevexPlayerInfo.getResolution();
        }

        mKey = mPelbevexPlayerInfo.getDhDecryption();
        mDynamicKeyUrl = mPelbevexPlayerInfo.getDynamicKeyUrl();
        // Constants.key is static and shared by every instance, so the newest constructor's key
        // replaces any earlier one.
        Constants.key = mKey;
        mExtend = mPelbevexPlayerInfo.getExtend();

        mDeviceID = mPelbevexPlayerInfo.getDeviceId();
        mUUID = mPelbevexPlayerInfo.getUuid();
        mAppKey = mPelbevexPlayerInfo.getAppKey();
        mChannalId = mPelbevexPlayerInfo.getChanneId();
        mCdnDispathURl = mPelbevexPlayerInfo.getCdnDispathURl();

        mPlayType = "0";
        beforeADIndex = 0;
        pauseADIndex = 0;
        afterADIndex = 0;
        // Hands TimerClass this instance's listener, so the timeouts it reports reach onTimeout
        // here.
        mTimerClass = TimerClass.getTimerInstance();
        mTimerClass.setCallback(mPelbeVexPlayInterface);
        UploadVodLogClass.getInstance().setPlayId();

        // Posted last, so the worker runs lockStep only after every field above is assigned.
        Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_LOCK).sendToTarget();
    }

    /**
     * Only delegates to HandlerThread.run, which loops on the worker's looper until quit.
     */
    @Override
    public void run() {
        super.run();
    }

    /**
     * Runs on the worker when RELEASE arrives. It drops every queued worker message, nulls
     * mThreadHandler so new sends are skipped, removes the program from VideoDataService while
     * holding mSemaphoreEnd, gives back the unit permit, and finally stops the looper.
     */
    @Override
    public boolean quit() {
        Log.i(TAG, "quit:------------------->start!   " + Thread.currentThread().getName());
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);
            mThreadHandler.removeCallbacksAndMessages(null);
            mThreadHandler = null;
        }
        // mSemaphoreEnd is held only around removeProgram, so removals by different holders of it
        // do not overlap.
        try {
            Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd start!");
            Constants.mSemaphoreEnd.acquire();
            Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd finish!");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        VideoDataService.getInstance().removeProgram();

        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd start!");
        Constants.mSemaphoreEnd.release();
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd finish!");

        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit start!" + Constants.mSemaphoreUnit);

        // Gives back the permit taken in lockStep, which lets the next instance's lockStep
        // continue. An instance whose lockStep never ran gives back nothing.
        if (Constants.mSemaphoreUnit != null && mUnitLocked) {
            Constants.mSemaphoreUnit.release();
        } else {
            Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit failed!");
        }
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit finish!");

        // Stops the looper; the queued messages were already removed above.
        return super.quit();
    }

    /**
     * Worker-side dispatcher; everything here runs on "VodPlayerControlThread", off the UI thread.
     */
    private void handleMessageThread(Message msg) {
        Log.i(TAG, "handleMessageThread------------------->what:" + msg.what);
        switch (msg.what) {
            // First step after construction; blocks this thread until the unit permit is free.
            case THREAD_HANDLER_FLAG_LOCK:
                lockStep();
                break;
            case THREAD_HANDLER_FLAG_INIT:
                // The CCTV VOD model skips VideoDataService and ads and plays getPlayUrl as given.
                // Other models run three steps in order: start VideoDataService, request ads
                // through it, then let addProgram read the ad map and rewrite the URL through it.
                if (mPelbevexPlayerInfo.getPlayType() != Constants.PLAY_MODEL_CCTV_VOD) {
                    initVideoDataService();
                    requestADInfo();
                    addProgram();
                } else {
                    if (mMainHandler != null) {
                        Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();
                    }
                }
                break;

            case THREAD_HANDLER_FLAG_RELEASE:
                quit();
                break;
            // Report messages carry a Map with the keys lmid, laid, lmtid and lbeforeDuration; the
            // last must be a boxed Integer because the cast unboxes it.
            case THREAD_HANDLER_FLAG_REPORT_AD_LOG:
                if (msg.obj != null) {
                    Map adParame = (Map) msg.obj;
                    String lmid = (String) adParame.get("lmid");
                    String laid = (String) adParame.get("laid");
                    String lmtid = (String) adParame.get("lmtid");
                    int lbeforeDuration = (int) adParame.get("lbeforeDuration");
                    reportBeforADLogByThread(lmid, laid, lmtid, lbeforeDuration);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs the play start, then waits for a Constants.mSemaphoreUnit permit, which the previous
     * instance's quit gives back. Success sets mUnitLocked and posts START; on an interrupt START
     * is not posted and no surface is ever built.
     */
    private void lockStep() {
        Log.i(TAG, "lockStep----------sem--------->" + Thread.currentThread().getName());
        UploadVodLogClass.getInstance().vodPlayLog201T4N0_Start(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration);
        try {
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit start!" + Constants.mSemaphoreUnit);
            // A null semaphore skips the wait, and mUnitLocked stays false so quit releases
            // nothing.
            if (Constants.mSemaphoreUnit != null) {
                Constants.mSemaphoreUnit.acquire();
                mUnitLocked = true;
            }
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit finish!");
            Message.obtain(mMainHandler, MAIN_HANDLER_START).sendToTarget();
        } catch (InterruptedException e) {
            Log.i(TAG, "lockStep----------sem--------->InterruptedException error");
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "lockStep----------sem--------->Exception error");
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker and needs mVideoDataService from initVideoDataService; without it no ad
     * info is requested and the totals stay 0. The program length goes in seconds: 5,400,000 ms
     * becomes "5400".
     */
    private void requestADInfo() {
        if (mPelbevexPlayerInfo != null) {
            String position = "";
            String extend = mExtend + "";

            if (mVideoDataService != null) {
                mAdDataMap = mPelbevexAdManager.requestADInfo(mContext, mPlayType, position, mColumnId,
                        mSeriesContentID, mProgramContentID,
                        mDuration / 1000 + "", extend, mVideoDataService, mPelbevexPlayerInfo.getAdModel());
                beforeAdDuration = mPelbevexAdManager.getBeforeAdDurationTotal();
                middleAdDuration = mPelbevexAdManager.getMiddleAdDurationTotal();
                afterAdDuration = mPelbevexAdManager.getAfterAdDurationTotal();
                // Image-ad countdowns start from the same totals as the video-ad ones.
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
     * Runs on the worker right after requestADInfo: copies the ad lists from the map, has
     * VideoDataService rewrite the play URL, and posts THREAD_PREPARE so the main thread starts
     * playback.
     */
    private void addProgram() {
        if (mAdDataMap != null) {
            // Only present keys overwrite the fields; the unchecked casts assume the manager
            // stores lists and info objects under these keys.
            if (mAdDataMap.get("before") != null) {
                beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap.get("before");
            }
            if (mAdDataMap.get("middle") != null) {
                middleInfos = (List<PelbevexAdManager.MiddleInfo>) mAdDataMap.get("middle");
            }
            if (mAdDataMap.get("pause") != null) {
                pauseinInfos = (List<PelbevexAdManager.PauseInfo>) mAdDataMap.get("pause");
            }
            if (mAdDataMap.get("float") != null) {
                mFloatADInfo = (FloatADInfo) mAdDataMap.get("float");
            }
            if (mAdDataMap.get("flip") != null) {
                mFlipADInfo = (FlipADInfo) mAdDataMap.get("flip");
                Log.i(TAG, "addProgram: mFlipADInfo=" + mFlipADInfo.toString());
            }
            if (mAdDataMap.get("after") != null) {
                afterInfos = (List<PelbevexAdManager.AfterInfo>) mAdDataMap.get("after");
            }
        }
        StringBuffer sb = new StringBuffer();

        Log.d(TAG, "addProgram-------------->play program URL：" + mPelbevexPlayerInfo.getPlayUrl());

        // VideoDataService writes the URL to play into sb from the original URL and the decryption
        // value.
        mVideoDataService.addProgram(mPelbevexPlayerInfo.getDhDecryption(), mPelbevexPlayerInfo.getPlayUrl(), 102, sb);

        Log.d(TAG, "addProgram-------------->play program VDS Url：" + sb);

        // The play info now holds the rewritten URL, which showVideoPlayer reads.
        mPelbevexPlayerInfo.setPlayUrl(sb.toString());

        if (mMainHandler != null) {
            Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();
        }
    }

    /**
     * Runs on mMainHandler for each player prepare. For an ad it ends the buffering state, logs
     * load time and reapplies mute; for the program it sets up the flip overlay, logs the start,
     * calls the client, schedules the float ad, restores a saved position, reapplies mute and
     * removes the AD surface.
     */
    private void OnPrepared(LinkedHashMap<String, String> definitionDatas) {
        Log.d(TAG, "OnPrepared------------------->onPrepared");
        // The monitor started when the player was built is closed once the player prepares.
        if (mTimerClass != null) {
            mTimerClass.closeVideoMonitor();
        }
        if (isADPlaying) {
            if (mPelbeVexPlayInterface != null) {
                mPelbeVexPlayInterface.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
            }
            // Milliseconds since the ad was started, logged as its load time; middle ads log
            // nothing.
            Long time = System.currentTimeMillis() - mADStartTime;
            if (mADPosition.equals("before")) {
                UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID, mProgramContentID, time, currentADInfo.getM_mid(),
                        currentADInfo.getM_aid(), currentADInfo.getMaterialInfo().m_id);
            } else if (mADPosition.equals("middle")) {

            } else if (mADPosition.equals("after")) {
                UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID, mProgramContentID, time, currentAfterADInfo.getM_mid(),
                        currentAfterADInfo.getM_aid(), currentAfterADInfo.getMaterialInfo().m_id);
            }

            // Mute set earlier carries over to the next ad player.
            if (this.isVideoSilent && this.mADVideoPlayer != null) {
                Log.i(TAG, "OnPrepared: keep slient status on next ad");
                this.mADVideoPlayer.setVideoSilent(isVideoSilent);
            }
        } else {
            // The flip overlay is built on each program prepare when flip ad info exists.
            if (mFlipADInfo != null) {
                Log.i(TAG, "OnPrepared: mFlipADInfo!=null");
                mFlipADUtil = new FlipADUtil(mContext, mFrameLayout, mFlipADInfo);
                // The flip overlay reports through the worker like the other ads and asks
                // isADPlaying through this callback.
                mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {
                    @Override
                    public void reportADLog(String mid, String aid, String mtid, int duration) {
                        if (mThreadHandler != null) {
                            Map adParame = new HashMap();
                            adParame.put("lmid", mid);
                            adParame.put("laid", aid);
                            adParame.put("lmtid", mtid);
                            adParame.put("lbeforeDuration", duration);
                            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParame).sendToTarget();
                        }
                    }

                    @Override
                    public boolean isADPlaying() {
                        return isADPlaying;
                    }
                });
            }
            // Logs the program start with the time since the constructor took vodStartBufferTime;
            // the next line logs the length read from the prepared player.
            UploadVodLogClass.getInstance().vodPlayLog201T4N7_VodStart(mSeriesContentID, mProgramContentID,
                    mPrice, mResolution, mDuration, 0, System.currentTimeMillis() - vodStartBufferTime);
            UploadVodLogClass.getInstance().vodPlayLog201T4N18_RealDuration(mSeriesContentID, mProgramContentID, getDuration());
            if (callback != null) {
                callback.onPrepared(definitionDatas);
            }
            // The float ad first appears getStart seconds after prepare; with getStart 10 the
            // first toggle is sent after 10000 ms, finds isShowFloatAD false and shows it.
            if (mFloatADInfo != null) {
                int delaySeconds = mFloatADInfo.getStart();
                Log.d(TAG, "OnPrepared----------------->delay" + delaySeconds + "  second show float ad");
                if (mMainHandler != null) {
                    Message msgFloatAD = Message.obtain();
                    msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
                    mMainHandler.sendMessageDelayed(msgFloatAD, delaySeconds * 1000);
                } else {
                    Log.d(TAG, "OnPrepared----------------->mMainHandler is null!");
                }
            } else {
                Log.d(TAG, "OnPrepared----------------->mFloatADInfo is null!");
            }

            // A source switch made by setDataSource resumes at the saved position.
            if (mChangeSharpnessPostion != 0) {
                seekTo(mChangeSharpnessPostion);
                mChangeSharpnessPostion = 0;
            }


            // Mute set while an ad played is reapplied to the program player once it is prepared.
            if (this.isVideoSilent && mVideoPlayer != null) {
                Log.i(TAG, "OnPrepared: keep slient status on ad to video");
                this.mVideoPlayer.setVideoSilent(isVideoSilent);
            }

            // The AD surface is taken out once the program prepares, which also covers the switch
            // after the last before ad.
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MAIN_HANDLER_REMOVE_AD_SURFACEVIEW);
            }
        }
    }

    @Override
    public boolean isADPlaying() {
        return this.isADPlaying;
    }

    /**
     * Runs on mMainHandler after lockStep. Attaching the main SurfaceView leads to its
     * surfaceCreated posting INIT; the AD SurfaceView gets its holder callback now but is attached
     * only by addADSurfaceView when an ad starts.
     */
    private void initPlayerSDK() {
        mSurfaceView = new SurfaceView(mContext);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        addSurfaceView();

        mADSurfaceView = new SurfaceView(mContext);
        mADSurfaceHolder = mADSurfaceView.getHolder();
        mADSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mADSurfaceHolder.addCallback(mADSurfaceHolderCallback);
    }

    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        // Only the first surface starts the INIT step on the worker. A re-created surface (the app
        // back from the background) is handed to the player by surfaceChanged, and playback goes on.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated start!");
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
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged---------------->start! format:" + format
                    + "  width:" + width + "   height:" + height);
            // The program player gets the new surface only when it exists and the surface is
            // valid; setDisplay errors are logged, not thrown.
            if (mVideoPlayer != null && mVideoPlayer.mVideoPlayerAsyncOpt != null && mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null
                    && holder.getSurface().isValid()) {
                try {
                    mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                    Log.w(TAG, "setDisplay in surfaceChanged e=" + e);
                }
            }
            if (mMainHandler != null) {
                // The float position is recomputed for the frame's current size, posted so it runs
                // after this callback on mMainHandler.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                    }
                });
            }

            // The flip overlay is repositioned directly, with the same frame size.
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
        // Fires when the AD surface is attached. mADUrl must already be set by playADUrl, which
        // also drops the previous ad player. A re-created surface (the app back from the
        // background) keeps the ad player built for it; surfaceChanged hands it the new surface.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "mADSurfaceHolderCallback---------------> surfaceCreated start!");
            if (mADVideoPlayer != null) {
                return;
            }

            // The boolean argument is true for before and after ads and false for middle ones; the
            // start position is 0.
            mADVideoPlayer = new VideoPlayer(mContext, mADUrl,
                    mPelbeVexPlayInterface, mADSurfaceHolder, NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX, !"middle".equals(mADPosition), 0);
            if (mTimerClass != null) {
                mTimerClass.startVideoMonitor();
            }
            // The main surface shrinks to 0x0 while the ad plays; showVideoPlayer sets it back to
            // MATCH_PARENT.
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            // Starts the countdown label for this ad's position.
            addADTextView(mADPosition);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "mADSurfaceHolderCallback---surfaceChanged---------------->start!" + " format:" + format
                    + "  width:" + width + "   height:" + height);
            // Same hand-over as the main surface's surfaceChanged, for the ad player.
            if (mADVideoPlayer != null && mADVideoPlayer.mVideoPlayerAsyncOpt != null && mADVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null
                    && holder.getSurface().isValid()) {
                mADVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "mADSurfaceHolderCallback---surfaceDestroyed---------------->start!");
        }

    };

    /**
     * Starts the shared VideoDataService with the device and CDN values from the play info;
     * isVideoDataServiceInit keeps the result so unInitVDS stops the service only when this start
     * succeeded.
     */
    public void initVideoDataService() {
        Log.d(TAG, "initVideoDataService----------------->start" +
                " mDeviceID:" + mDeviceID + "  mUUID:" + mUUID
                + " mAppKey=" + mAppKey + " mChannalId=" + mChannalId + " mResolution=" + mResolution);
        mVideoDataService = VideoDataService.getInstance();
        if (mVideoDataService != null) {
            isVideoDataServiceInit = mVideoDataService.start(mDeviceID, mUUID, mAppKey, mChannalId,
                    mResolution, mCdnDispathURl, mDynamicKeyUrl);
            if (!isVideoDataServiceInit) {
                Log.i(TAG, "initVideoDataService----------------->vds start failed");
            } else {
                StringBuffer sBuffer = new StringBuffer();
                mVideoDataService.getVersion(sBuffer);
                Log.d(TAG, "initVideoDataService----------------->VDS Version:" + sBuffer.toString());
            }
        } else {
            Log.d(TAG, "initVideoDataService----------------->mVideoDataService getInstance is null!");
        }
    }

    /**
     * Stops the service only when start succeeded; otherwise only logs.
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
     * Switches from ads to the program: restores the main surface, emits a buffer start, clears ad
     * state and overlays, sets the 60 count, and builds a new program player at getStartPosition.
     * Each call rebuilds the player, so it also restarts from that position.
     */
    private void showVideoPlayer() {
        Log.i(TAG, "showVideoPlayer:------------------->start!");
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_VIDEO);
        // isADPlaying drops before playUrl, so the listener treats the new player's events as
        // program events.
        isADPlaying = false;
        if (mTimerClass != null) {
            mTimerClass.setmVideoMonitor_Count(VIDEO_TIMEOUT);
        }
        currentADInfo = null;
        removePicAD();
        removeADTextView();
        isStartVideo = true;
        isVideoCompleted = false;
        // The URL is the one rewritten by addProgram, or the original for the CCTV model.
        String url = mPelbevexPlayerInfo.getPlayUrl();
        int historyDuration = mPelbevexPlayerInfo.getStartPosition();
        playUrl(url, historyDuration);
        // Middle-ad polling starts with each program start while middle ads exist.
        if (middleInfos != null && middleInfos.size() > 0) {
            mMainHandler.sendEmptyMessage(MIDDLE_AD_POLLING);
        }
    }

    /**
     * Shows afterInfos[afterADIndex] as an image or a video; a null material or another type shows
     * nothing. The float and flip overlays are taken down at the end of every call.
     */
    private void showAfterADPlayer(List<PelbevexAdManager.AfterInfo> adInfos) {
        Log.i(TAG, "showAfterADPlayer:------------------->start!");
        if ((adInfos != null) && (adInfos.size() > 0) && (afterADIndex < adInfos.size())) {
            currentAfterADInfo = adInfos.get(afterADIndex);
            if (currentAfterADInfo.getMaterialInfo() != null) {
                mADPosition = "after";
                if (currentAfterADInfo.getMaterialInfo().m_type.equals("image")) {
                    // Image ads set isADPlaying here; video ads get it from playADUrl.
                    isADPlaying = true;
                    mADType = "image";
                    Log.i(TAG, "after ad type is image");
                    if (currentAfterADInfo.getMaterialInfo().m_playTime > 0) {
                        PIC_AD_DURATION = currentAfterADInfo.getMaterialInfo().m_playTime;
                    } else {
                        PIC_AD_DURATION = 15;
                    }
                    Log.i(TAG, "PIC_AD_DURATION = " + PIC_AD_DURATION + "---currentADInfo.getMaterialInfo().m_playTime = "
                            + currentAfterADInfo.getMaterialInfo().m_playTime);

                    String picADUrl = currentAfterADInfo.getMaterialInfo().m_filePath;

                    mSeriesPicAD = new ImageView(mContext);
                    mSeriesPicAD.setTag(mADImageViewTag);
                    mid = currentAfterADInfo.getM_mid();
                    aid = currentAfterADInfo.getM_aid();
                    mtid = currentAfterADInfo.getMaterialInfo().m_id;
                    localCached = currentAfterADInfo.getMaterialInfo().m_localCached;
                    // With an after total of 20 and image ads of 5 and 15 s: the first counts down
                    // from 20 - 0 = 20 and sets afterDuration 5; the second counts down from 20 -
                    // 5 = 15. The remainder uses the previous ad's time, so it is computed before
                    // afterDuration is replaced.
                    notAfterADPlayedDuration = afterAdDuration - afterDuration;
                    afterDuration = adInfos.get(afterADIndex).getMaterialInfo().m_playTime;
                    mADStartTime = System.currentTimeMillis();
                    // submit() starts the load without a target view; the image is placed by hand
                    // in onResourceReady, and a failure goes to the timeout handler.
                    Glide.with(mContext)
                            .load(picADUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    Log.i(TAG, "showAfterADPlayer---onLoadingFailed");
                                    if (mMainHandler != null)
                                        mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    Log.i(TAG, "showAfterADPlayer---onLoadingComplete");
                                    // clearSurfaceView removes the main SurfaceView and releases
                                    // the ad player, and the program player too, since the program
                                    // has ended.
                                    clearSurfaceView();
                                    View adImageView = mFrameLayout.findViewWithTag(mADImageViewTag);
                                    if (adImageView != null) {
                                        mFrameLayout.removeView(adImageView);
                                    }
                                    FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (mSeriesPicAD != null) {
                                        mSeriesPicAD.setImageDrawable(drawable);
                                        mFrameLayout.addView(mSeriesPicAD, layParams);
                                        // The client gets a buffer end with "picAD" once the image
                                        // is in place.
                                        callback.onBufferEnd("picAD");
                                        View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                                        if (textView != null) {
                                            mFrameLayout.removeView(textView);
                                        }
                                        addADTextView("after");
                                        // The after index advances only when mSeriesPicAD is still
                                        // set; a failed load leaves it to the timeout handler,
                                        // which moves it to the end.
                                        afterADIndex++;
                                    }
                                    if (mPelbeVexPlayInterface != null) {
                                        mPelbeVexPlayInterface.onAdStartPlaying();
                                    }
                                    return false;
                                }
                            }).submit();
                } else if (currentAfterADInfo.getMaterialInfo().m_type.equals("video")) {
                    mADType = "video";
                    if (mPelbeVexPlayInterface != null) {
                        mPelbeVexPlayInterface.onAdStartPlaying();
                    }
                    mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
                    // The short ad count replaces the monitor's count before the ad player is
                    // built.
                    if (mTimerClass != null) {
                        mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                    }
                    Log.d(TAG, "showAfterADPlayer------------------>beforeADIndex:" + beforeADIndex);
                    mid = currentAfterADInfo.getM_mid();
                    aid = currentAfterADInfo.getM_aid();
                    mtid = currentAfterADInfo.getMaterialInfo().m_id;
                    localCached = currentAfterADInfo.getMaterialInfo().m_localCached;
                    // The video remainder drops by the previous after ad's play time, then
                    // afterDuration takes this ad's.
                    afterAdDuration = afterAdDuration - afterDuration;
                    mADStartTime = System.currentTimeMillis();
                    afterDuration = adInfos.get(afterADIndex).getMaterialInfo().m_playTime;
                    UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, mid, aid, mtid, localCached);

                    // playADUrl pauses or releases the program player, sets isADPlaying and
                    // attaches the AD surface 100 ms later; the index moves on right away.
                    playADUrl(adInfos.get(afterADIndex).getMaterialInfo().m_filePath);
                    afterADIndex++;
                    // A label left from the previous ad is removed; the new one is created when
                    // the ad player is built.
                    View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                    if (textView != null) {
                        mFrameLayout.removeView(textView);
                    }
                }
            }
        }
        // Runs even when no after ad was left, so each call takes the float and flip overlays
        // down.
        dismissFloatAdAndClockAD();
    }

    /**
     * Hides the float ad, which also queues its next show after getInterval seconds, and removes
     * the flip overlay.
     */
    private void dismissFloatAdAndClockAD() {
        Log.i(TAG, "dismissFloatAdAndClockAD: ");
        dissmissFloatAD();
        if (mFlipADUtil != null) {
            mFlipADUtil.removeFlipADFrameLayout();
        }
    }

    /**
     * Shows beforeInfos[beforeADIndex]; with none left it starts the program instead. Unlike the
     * after path, the image branch does not call clearSurfaceView.
     */
    private void showBeforeADPlayer(List<PelbevexAdManager.BeforeInfo> adInfos) {
        Log.i(TAG, "showADPlayer:------------------->start!");
        if ((adInfos != null) && (adInfos.size() > 0) && (beforeADIndex < adInfos.size())) {
            currentADInfo = adInfos.get(beforeADIndex);
            if (currentADInfo.getMaterialInfo() != null) {
                mADPosition = "before";
                if (currentADInfo.getMaterialInfo().m_type.equals("image")) {
                    isADPlaying = true;
                    mADType = "image";
                    Log.i(TAG, "before ad type is image");
                    if (currentADInfo.getMaterialInfo().m_playTime > 0) {
                        PIC_AD_DURATION = currentADInfo.getMaterialInfo().m_playTime;
                    } else {
                        PIC_AD_DURATION = 15;
                    }
                    Log.i(TAG, "PIC_AD_DURATION=" + PIC_AD_DURATION + "---currentADInfo.getMaterialInfo().m_playTime=" + currentADInfo.getMaterialInfo().m_playTime);
                    String picADUrl = currentADInfo.getMaterialInfo().m_filePath;
                    // An image from the previous before ad is removed before the new view is made.
                    View adImageView = mFrameLayout.findViewWithTag(mADImageViewTag);
                    if (adImageView != null) {
                        mFrameLayout.removeView(adImageView);
                    }
                    mSeriesPicAD = new ImageView(mContext);
                    mSeriesPicAD.setTag(mADImageViewTag);
                    mid = currentADInfo.getM_mid();
                    aid = currentADInfo.getM_aid();
                    mtid = currentADInfo.getMaterialInfo().m_id;
                    localCached = currentADInfo.getMaterialInfo().m_localCached;
                    // Same order as the after path: the remainder from the previous image ad's
                    // play time first, then this ad's time recorded.
                    notBeforeADPlayedDuration = beforeAdDuration - beforeDuration;
                    beforeDuration = adInfos.get(beforeADIndex).getMaterialInfo().m_playTime;
                    mADStartTime = System.currentTimeMillis();
                    Glide.with(mContext)
                            .load(picADUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    Log.i(TAG, "showADPlayer---onLoadFailed");
                                    // A failed before-ad image skips all remaining before ads and
                                    // goes straight to the main video. Moving the index to the end
                                    // keeps the before-ad branch in onCompletion false from here
                                    // on. After release() (mMainHandler null) nothing is started.
                                    if (mMainHandler != null) {
                                        beforeADIndex = adInfos.size();
                                        showVideoPlayer();
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    Log.i(TAG, "showADPlayer---  onResourceReady");
                                    FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (mSeriesPicAD != null) {
                                        mSeriesPicAD.setImageDrawable(drawable);
                                        mFrameLayout.addView(mSeriesPicAD, layParams);
                                        callback.onBufferEnd("picAD");
                                        View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                                        if (textView != null) {
                                            mFrameLayout.removeView(textView);
                                        }
                                        addADTextView("before");
                                    }
                                    // The index advances even if mSeriesPicAD was cleared, for
                                    // example by removePicAD, before the image arrived.
                                    beforeADIndex++;
                                    if (mPelbeVexPlayInterface != null) {
                                        mPelbeVexPlayInterface.onAdStartPlaying();
                                    }
                                    return false;
                                }
                            }).submit();
                } else if (currentADInfo.getMaterialInfo().m_type.equals("video")) {
                    mADType = "video";
                    mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
                    if (mPelbeVexPlayInterface != null) {
                        mPelbeVexPlayInterface.onAdStartPlaying();
                    }

                    if (mTimerClass != null) {
                        mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                    }

                    Log.d(TAG, "showADPlayer------------------>beforeADIndex:" + beforeADIndex);
                    mid = currentADInfo.getM_mid();
                    aid = currentADInfo.getM_aid();
                    mtid = currentADInfo.getMaterialInfo().m_id;
                    localCached = currentADInfo.getMaterialInfo().m_localCached;
                    // The video remainder drops by the previous before ad's play time before
                    // beforeDuration takes this ad's.
                    beforeAdDuration = beforeAdDuration - beforeDuration;
                    mADStartTime = System.currentTimeMillis();
                    beforeDuration = adInfos.get(beforeADIndex).getMaterialInfo().m_playTime;
                    UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, mid, aid, mtid, localCached);

                    // Builds the ad player through the AD surface; the index moves on right away
                    // so the next completion picks the following entry.
                    playADUrl(adInfos.get(beforeADIndex).getMaterialInfo().m_filePath);
                    beforeADIndex++;
                    View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                    if (textView != null) {
                        mFrameLayout.removeView(textView);
                    }
                }
            }
        } else {
            // No before ad left, or none at all: go straight to the program.
            showVideoPlayer();
        }
    }

    /**
     * Stops position polling, then plays middleInfos[middleADIndex] when its material is a video;
     * other types show nothing. When the list is used up, the paused program player resumes.
     */
    private void showMiddleADPlayer(List<PelbevexAdManager.MiddleInfo> ADInfos) {
        Log.i(TAG, "showMiddleADPlayer:------------------->start!");
        mMainHandler.removeMessages(MIDDLE_AD_POLLING);
        if ((ADInfos != null) && (ADInfos.size() > 0) && (middleADIndex < ADInfos.size())) {
            currentMiddleADInfo = ADInfos.get(middleADIndex);
            if (currentMiddleADInfo.getMaterialInfo() != null) {
                mADPosition = "middle";
                // Only video middle ads are played; isADPlaying is set later by playADUrl.
                if (currentMiddleADInfo.getMaterialInfo().m_type.equals("video")) {
                    mADType = "video";
                    mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);

                    if (mTimerClass != null) {
                        mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                    }

                    Log.d(TAG, "showMiddleADPlayer------------------>middleADIndex:" + middleADIndex);
                    mid = currentMiddleADInfo.getM_mid();
                    aid = currentMiddleADInfo.getM_aid();
                    mtid = currentMiddleADInfo.getMaterialInfo().m_id;
                    middleAdDuration = middleAdDuration - middleDuration;
                    mADStartTime = System.currentTimeMillis();
                    middleDuration = ADInfos.get(middleADIndex).getMaterialInfo().m_playTime;
                    UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, mid, aid, mtid, localCached);
                    playADUrl(ADInfos.get(middleADIndex).getMaterialInfo().m_filePath);
                    middleADIndex++;

                    View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                    if (textView != null) {
                        mFrameLayout.removeView(textView);
                    }
                }
            }
        } else {
            // List used up: resume the program player directly, without startVideo's checks.
            if (mVideoPlayer != null) {
                mVideoPlayer.start();
            }
        }
    }

    /**
     * Shows one pause ad, centred, and reports its start; a second pause while one is showing adds
     * nothing. The index cycles: with 3 pause ads, successive pauses show 0, 1, 2, then 0 again.
     */
    private void showPauseImageView(int currentLocation) {
        Log.i(TAG, "showPauseImageView----------------->start");
        if (pauseinInfos != null && pauseinInfos.size() > 0 && pauseADIndex < pauseinInfos.size()) {
            removeADTextView();
            if (mPauseImageView == null) {
                mPauseImageView = new ImageView(mContext);
                // Two thirds of the frame, with the division done first: a 1920x1080 frame gives
                // 1280x720.
                FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams((mFrameLayout.getWidth() / 3) * 2,
                        (mFrameLayout.getHeight() / 3) * 2);
                layParams.gravity = Gravity.CENTER;
                PelbevexAdManager.PauseInfo pauseInfo = pauseinInfos.get(pauseADIndex);
                Log.i(TAG, "showPauseImageView----------------->pauseinInfos size:" + pauseinInfos.size());
                Glide.with(mContext)
                        .load(pauseInfo.getImageUrl())
                        .into(mPauseImageView);
                mFrameLayout.addView(mPauseImageView, layParams);
                Log.d(TAG, "showPauseImageView-----------------report ad：(PELBEVEX vod pause ad)>mid：" + pauseInfo.getM_mid()
                        + "   aid:" + pauseInfo.getM_aid() + "    mtid:" + pauseInfo.getM_id()
                        + "  mSeriesContentID:" + mSeriesContentID + "   mProgramContentID:" + mProgramContentID);
                if (mThreadHandler != null) {
                    Map adParame = new HashMap();
                    adParame.put("lmid", pauseInfo.getM_mid());
                    adParame.put("laid", pauseInfo.getM_aid());
                    adParame.put("lmtid", pauseInfo.getM_id());
                    adParame.put("lbeforeDuration", 0);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParame).sendToTarget();
                }
                // Kept for removePauseImageView, which logs the end with these ids and the
                // position at which the ad appeared.
                this.pauseADShowTime = currentLocation;
                this.pauseADMid = pauseInfo.getM_mid();
                this.pauseADAid = pauseInfo.getM_aid();
                this.pauseADMtid = pauseInfo.getM_id();

                UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, currentLocation, pauseADMid,
                        pauseADAid, pauseADMtid, localCached);

                Log.d(TAG, "showPauseImageView----------------->pause ad log: mid:" + pauseInfo.getM_mid() + "    aid:" + pauseInfo.getM_aid() + "   id:" + pauseInfo.getM_id());
                pauseInfo.setShow(true);
                pauseADIndex++;
            }
            // Wrap to the first pause ad once the last has been used.
            if (pauseADIndex == pauseinInfos.size()) {
                pauseADIndex = 0;
            }
        } else {
            Log.i(TAG, "showPauseImageView----------------->failed");
        }
    }

    /**
     * Removes the pause ad, if shown, and logs its end with the ids saved when it appeared. Called
     * from startVideo, seekTo, the seek-complete branch of onBufferEnd, removePauseAD and release.
     */
    private void removePauseImageView() {
        if (mFrameLayout == null) return;
        if (mFrameLayout != null && mPauseImageView != null) {
            mFrameLayout.removeView(mPauseImageView);
            mPauseImageView = null;
            if (pauseinInfos != null && pauseinInfos.size() > 0 && pauseADIndex < pauseinInfos.size()) {
                PelbevexAdManager.PauseInfo pauseInfo = pauseinInfos.get(pauseADIndex); //这里需要检验下下标，否则当数组越界时上的结束日志将失败
                UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, pauseADShowTime, pauseADMid, pauseADAid, pauseADMtid, localCached);
            }
        }
    }

    /**
     * Resumes the program after a pause; ignored during ads. The pause ad is removed even when the
     * player is not yet prepared, but the player only starts once prepared.
     */
    @Override
    public void startVideo() {
        if (isADPlaying) {
            Log.i(TAG, "startVideo---isADPlaying==true");
            return;
        }
        removePauseImageView();
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            isADPlaying = false;
            mVideoPlayer.start();
            // The pause-end log needs a preceding pauseVideo; a resume without one logs nothing.
            if (isPauseStatus) {
                long location = 0;
                if (mVideoPlayer != null) {
                    location = mVideoPlayer.getCurrentPosition();
                }
                UploadVodLogClass.getInstance().vodPlayLog201T4N2_PauseEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, location);
                isPauseStatus = false;
            }
        }

    }

    /**
     * Switches the program source once the player is prepared. The position read afterwards is
     * kept so OnPrepared seeks there when the new source prepares.
     */
    @Override
    public void setDataSource(String path) {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.setDataSource(path);
            mChangeSharpnessPostion = mVideoPlayer.getCurrentPosition();
        }
    }

    @Override
    public void setBandWidth(int bandWidth) {

    }

    /**
     * Pauses the program, shows a pause ad if any exist and logs the pause start; ignored during
     * ads and before the player is prepared.
     */
    @Override
    public void pauseVideo() {
        if (isADPlaying) {
            Log.i(TAG, "------------->play ad can not pause");
            return;
        }
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            Log.i(TAG, "------------->pause start");
            mVideoPlayer.pause();
            isPauseStatus = true;
            // The pause ad and the pause-start log both use the position at the moment of pausing.
            showPauseImageView(mVideoPlayer.getCurrentPosition());
            UploadVodLogClass.getInstance().vodPlayLog201T4N12_PauseStart(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, mVideoPlayer.getCurrentPosition());
        }
    }

    /**
     * False while an ad plays, even if the ad player is running.
     */
    @Override
    public boolean isPlaying() {
        if (mVideoPlayer != null && !isADPlaying) {
            return mVideoPlayer.isPlaying();
        } else {
            Log.i(TAG, "isPlaying----------------->player is null!");
            return false;
        }
    }

    public void stopVideo() {

        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.stop();
        }
    }

    /**
     * 0 until the program player is prepared, or if reading the length throws; OnPrepared logs
     * this value as the real length.
     */
    @Override
    public int getDuration() {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            int totalDuration = 0;
            try {
                totalDuration = mVideoPlayer.getDuration();
            } catch (Exception e) {
                return 0;
            }

            return totalDuration;
        } else {
            return 0;
        }

    }

    @Override
    public int getCurrentPosition() {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            try {
                return mVideoPlayer.getCurrentPosition();
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }

    }

    /**
     * Last seek target; written by seekTo and logged by the seek-complete branch of onBufferEnd.
     */
    private long mSeekLocation;

    /**
     * Ignored during ads. Removes the pause ad, logs the seek start and asks a prepared player to
     * seek; the target is kept even when the player is not prepared. milliseconds is cast to int,
     * so targets above Integer.MAX_VALUE (about 24.8 days) do not fit. Exceptions are printed or
     * dropped, so this never throws to the caller.
     */
    @Override
    public void seekTo(long milliseconds) {
        Log.i(TAG, "seekTo--------->seekTo start!");
        if (isADPlaying) {
            return;
        }
        Log.i(TAG, "seek to milliseconds= " + milliseconds + "second");
        try {
            removePauseImageView();
            UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, milliseconds);
            if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
                Log.i(TAG, "seekTo----------------->start!");
                mVideoPlayer.seekTo((int) milliseconds);
                Log.i(TAG, "seekTo----------------->end!");
            }
            mSeekLocation = milliseconds;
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
     * Builds a fresh program player on the main surface: any existing ad or program player is
     * released first so at most one of each is alive, then TimerClass's monitor starts for the
     * prepare.
     */
    private void playUrl(String path, int historyPosition) {
        Log.i(TAG, "playUrl--------->start!");
        View view = mFrameLayout.findViewWithTag("video");
        if (view != null) {
            mFrameLayout.removeView(view);
        }
        // A leftover ad player, for example after the last before ad, goes before the program
        // starts.
        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }
        if (mVideoPlayer != null) {
            Log.i(TAG, "playUrl--------->mVideoPlayer!=null");
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        // historyPosition is the start position in the new player.
        mVideoPlayer = new VideoPlayer(mContext, path,
                mPelbeVexPlayInterface, mSurfaceHolder, NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX, historyPosition);
        mVideoPlayer.setSurfaceView(mSurfaceView);

        if (mTimerClass != null) {
            mTimerClass.startVideoMonitor();
        }
    }

    /**
     * Prepares the switch to a video ad: stores the URL, drops the old ad player, releases the
     * program player only when the program has ended, otherwise pauses it for a later resume, and
     * attaches the AD surface 100 ms later on mMainHandler.
     */
    private void playADUrl(String path) {
        Log.i(TAG, "playADUrl--------->start!");
        // Read later by surfaceCreated or addADSurfaceView, so it must be set before the surface
        // is attached.
        this.mADUrl = path;
        View view = mFrameLayout.findViewWithTag("video");
        if (view != null) {
            mFrameLayout.removeView(view);
        }
        // mADVideoPlayer must be null for the AD surface's surfaceCreated to build the next
        // player.
        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }

        if (isVideoCompleted && mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        // pauseVideo runs before isADPlaying is set, since it returns early once the flag is true;
        // when it does run it also logs a pause start and shows a pause ad when pause ads exist.
        pauseVideo();
        isADPlaying = true;

        // addADSurfaceView runs 100 ms later on mMainHandler, which must not be null at this
        // point.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addADSurfaceView();
            }
        }, 100);
    }

    /**
     * Used before an after-ad image is shown: removes the main SurfaceView and releases the ad
     * player and, once the program has ended, the program player.
     */
    private void clearSurfaceView() {
        View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (view != null) {
            mFrameLayout.removeView(view);
        }

        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }

        if (isVideoCompleted && mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * Logs how playback ended, tears down timer, overlays, players, surfaces and the main queue on
     * the calling thread, and last posts RELEASE so quit runs on the worker. synchronized keeps
     * two calls from interleaving.
     */
    @Override
    public synchronized void release() {
        Log.i(TAG, "release------------------------>start" + this);
        int duration = 0;
        // Position of whichever player is current, in milliseconds.
        if (isADPlaying) {
            if (mADVideoPlayer != null) {
                duration = mADVideoPlayer.getCurrentPosition();
            }
        } else {
            if (mVideoPlayer != null) {
                duration = mVideoPlayer.getCurrentPosition();
            }
        }
        // An interrupted before ad (program not started) or after ad (program ended) is reported
        // with what was watched: the worker gets seconds and adUploadLog_N2 milliseconds, so
        // 12,345 ms gives 12 and 12345. An interrupted middle ad fits neither test and sends no
        // report.
        if (isADPlaying()) {
            if (!isStartVideo) {
                Log.i(TAG, "release--------->play before ad interrupt report ad log duration:" + duration
                        + "  mid:" + mid + "  aid:" + aid + "  mtid:" + mtid);
                Log.d(TAG, "release-----------------report ad (PELBEVEX vod before ad interrupt)>mid：" + mid
                        + "   aid:" + aid + "    mtid:" + mtid
                        + "  mSeriesContentID:" + mSeriesContentID + "   mProgramContentID:" + mProgramContentID);
                if (mThreadHandler != null) {
                    Map adParame = new HashMap();
                    adParame.put("lmid", mid);
                    adParame.put("laid", aid);
                    adParame.put("lmtid", mtid);
                    adParame.put("lbeforeDuration", duration / 1000);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParame).sendToTarget();
                }

                Log.i(TAG, "release--------->play before ad interrupt report ad log!");
                UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, duration,
                        mid, aid, mtid, localCached);
                Log.i(TAG, "release--------->play before ad interrupt report ad log end!");
            }
            if (isVideoCompleted && isStartVideo) {
                Log.i(TAG, "release--------->play after ad interrupt report ad log duration:" + duration
                        + "  mid:" + mid + "  aid:" + aid + "  mtid:" + mtid);
                Log.d(TAG, "release-----------------report ad (PELBEVEX vod after ad interrupt)>mid：" + mid
                        + "   aid:" + aid + "    mtid:" + mtid + "  mSeriesContentID:" + mSeriesContentID
                        + "   mProgramContentID:" + mProgramContentID);
                if (mThreadHandler != null) {
                    Map adParame = new HashMap();
                    adParame.put("lmid", mid);
                    adParame.put("laid", aid);
                    adParame.put("lmtid", mtid);
                    adParame.put("lbeforeDuration", duration / 1000);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParame).sendToTarget();
                }
                Log.i(TAG, "release--------->play after ad interrupt report ad log!");
                UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, duration,
                        mid, aid, mtid, localCached);
                Log.i(TAG, "release--------->play after ad interrupt report ad log end!");
            }
        } else {
            // The end value is 1 for a stop during playback, 0 after completion, 2 otherwise,
            // including errors.
            if (mVideoPlayer != null && !isCompletionStatus && !isErrorStatus) {
                UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID, mPrice,
                        mResolution, mDuration, duration, 1);

            } else if (isCompletionStatus && !isErrorStatus) {
                UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID, mPrice,
                        mResolution, mDuration, duration, 0);
            } else {
                UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration,
                        duration, 2);
            }
        }
        // Teardown order: timer, flip overlay, labels and images, then each player before its
        // surface, then the main queue, and last the RELEASE message.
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
        if (mFloatImageView != null && mFrameLayout != null) {
            mFloatImageView.setImageDrawable(null);
            mFrameLayout.removeView(mFloatImageView);
            mFloatImageView = null;
        }

        // The holder reference is dropped before its player is released and its view removed.
        mSurfaceHolder = null;
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        removeSurfaceView();

        mADSurfaceHolder = null;
        if (mADVideoPlayer != null) {
            mADVideoPlayer.stop();
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }
        removeADSurfaceView();
        // removeCallbacksAndMessages(null) clears any remaining message or Runnable, including
        // countdown ticks and float toggles; once the handler is null, the null checks elsewhere
        // drop late posts.
        if (mMainHandler != null) {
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
        // quit runs on the worker, and that is where the mSemaphoreUnit permit goes back.
        if (mThreadHandler != null) {
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_RELEASE).sendToTarget();
        }
    }

    /**
     * Worker-side sink for every REPORT_AD_LOG message: before, middle, after, pause, float and
     * flip reports all arrive here.
     */
    private void reportBeforADLogByThread(String lmid, String laid, String lmtid, int lbeforeDuration) {
        Log.d(TAG, "reportBeforADLogByThread------------------>lmid:" + lmid
                + " laid:" + laid + "  lmtid:" + lmtid + "   lbeforeDuration:" + lbeforeDuration);
        mPelbevexAdManager.reportBeforADLog(lmid, laid, lmtid, lbeforeDuration);
    }

    /**
     * One countdown tick, first called when an ad appears and then re-sent every second through
     * MAIN_HANDLER_FLAG_AD_TEXT until removeADTextView stops it. It returns at once when no ad is
     * playing, and mADType must be set.
     */
    @SuppressLint("RtlHardcoded")
    private void addADTextView(String adType) {
        if (!isADPlaying) {
            return;
        }
        Message msg = Message.obtain();
        // For a video ad the remainder comes from the position total and the ad player's current
        // position.
        if (mADType.equals("video")) {
            int currentDuration = 0;
            if (mADVideoPlayer != null) {
                currentDuration = mADVideoPlayer.getCurrentPosition();
            }
            msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
            // Remainder = position total minus whole seconds into this ad; a position other than
            // the three leaves arg1 at 0.
            if (adType.equals("before")) {
                msg.arg1 = beforeAdDuration - (currentDuration / 1000);
            } else if (adType.equals("middle")) {
                msg.arg1 = middleAdDuration - (currentDuration / 1000);
            } else if (adType.equals("after")) {
                msg.arg1 = afterAdDuration - (currentDuration / 1000);
            }
            msg.obj = adType;
        } else if (mADType.equals("image")) {
            msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
            // For an image ad two counters drop by one per tick: the shown remainder and
            // PIC_AD_DURATION, which ends the ad.
            if (adType.equals("after")) {
                msg.arg1 = notAfterADPlayedDuration;
                notAfterADPlayedDuration--;
                PIC_AD_DURATION--;
                msg.obj = adType;
                // Below zero the image ad is over: onCompletion chains the next step and no tick
                // is re-sent.
                if (PIC_AD_DURATION < 0) {
                    mPelbeVexPlayInterface.onCompletion(0);
                    return;
                }
            } else if (adType.equals("before")) {
                msg.arg1 = notBeforeADPlayedDuration;
                notBeforeADPlayedDuration--;
                PIC_AD_DURATION--;
                msg.obj = adType;
                if (PIC_AD_DURATION < 0) {
                    mPelbeVexPlayInterface.onCompletion(0);
                    return;
                }
            }
        }
        // Negative remainders show as 0.
        if (msg.arg1 < 0) {
            msg.arg1 = 0;
        }
        // An existing label, found by tag, is updated in place; otherwise a new one is added at
        // the top right.
        mTextView = (TextView) mFrameLayout.findViewWithTag(mTextViewTag);
        View textView = mFrameLayout.findViewWithTag(mTextViewTag);
        if (textView == null) {
            mTextView = new TextView(mContext);
            mTextView.setTag(mTextViewTag);
            mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
            mTextView.setTextColor(Color.WHITE);
            mTextView.setTextSize(24);
            mTextView.setBackgroundColor(Color.BLACK);
            mTextView.setAlpha(0.6f);
            mTextView.setPadding(15, 5, 15, 5);
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layParams.gravity = (Gravity.RIGHT);
            layParams.topMargin = 20;
            layParams.rightMargin = 60;
            mFrameLayout.addView(mTextView, layParams);

        } else {
            mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
        }
        Log.e(TAG, "msg current position::" + msg.arg1);
        if (mMainHandler != null) {
            // Only one tick stays queued: any pending one is dropped before the next is sent, so
            // calls from several places do not speed up the countdown.
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
            mMainHandler.sendMessageDelayed(msg, 1000);
        }
    }


    /**
     * Stops the tick chain and removes the label; does nothing to the frame when no label exists.
     */
    private void removeADTextView() {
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
     * Cancels a pending PLAY_MOVIE and removes the image ad view, if any.
     */
    private void removePicAD() {
        Log.i(TAG, "removePicAD--------------->start!");
        if (mMainHandler != null) {
            mMainHandler.removeMessages(PLAY_MOVIE);
        }
        if (mFrameLayout != null && mSeriesPicAD != null) {
            Log.i(TAG, "removePicAD---mFrameLayout!=null && this.mFrameLayout.findViewWithTag(seriespicad) != null");
            mFrameLayout.removeView(mSeriesPicAD);
            mSeriesPicAD = null;
        } else {
            Log.i(TAG, "removePicAD---mFrameLayout!=null---" + (mFrameLayout != null));
        }
    }

    /**
     * Replaces any view with the main surface's tag, so the frame holds one main SurfaceView.
     */
    private void addSurfaceView() {
        Log.i(TAG, "addSurfaceView");
        View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (view != null) {
            mFrameLayout.removeView(view);
        }
        mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
        mFrameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Two paths lead to the same ad player build: if the AD surface is already attached it is
     * built here, otherwise the surface is attached and its surfaceCreated builds it.
     */
    private void addADSurfaceView() {
        Log.i(TAG, "addADSurfaceView");
        // Already attached, as for the second of two before ads in a row: surfaceCreated will not
        // fire again, so the player is built here with the same steps.
        View view = mFrameLayout.findViewWithTag(VIEW_ADSURFACEVIEW_TAG);
        if (view != null) {
            mADVideoPlayer = new VideoPlayer(mContext, mADUrl,
                    mPelbeVexPlayInterface, mADSurfaceHolder, NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX, !"middle".equals(mADPosition), 0);
            if (mTimerClass != null) {
                mTimerClass.startVideoMonitor();
            }
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            addADTextView(mADPosition);
        } else {
            // Not attached yet: attach it; its surfaceCreated then builds the ad player.
            mADSurfaceView.setTag(VIEW_ADSURFACEVIEW_TAG);
            mFrameLayout.addView(mADSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void removeSurfaceView() {
        Log.i(TAG, "removeSurfaceView");
        if (mFrameLayout != null) {
            View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
            if (view != null) {
                mFrameLayout.removeView(view);
            }
        }
    }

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
     * Shows the float ad and queues its hide after getDuration seconds, then reports the show
     * through the worker.
     */
    private void showFloatAD() {
        Log.i(TAG, "showFloatAD: ");
        Message msgFloatAD = Message.obtain();
        msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
        if (mMainHandler != null) {
            mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo.getDuration() * 1000);
        }
        // During an ad nothing is shown and isShowFloatAD stays false, so the queued message calls
        // showFloatAD again and the check repeats every getDuration seconds.
        if (isADPlaying) {
            Log.i(TAG, "showFloatAD: isADPlaying is true");
            return;
        }
        // The first show creates the view with the raw size and offsets; refreshFloatADPosition
        // rescales it once the image loads.
        if (mFloatImageView == null) {
            mFloatImageView = loadFloatImageView(mFloatADInfo.getPathurl());
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(mFloatADInfo.getW(), mFloatADInfo.getH());
            layParams.leftMargin = mFloatADInfo.getX();
            layParams.topMargin = mFloatADInfo.getY();
            mFrameLayout.addView(mFloatImageView, layParams);
            // Grows from 10% to full size around its centre over 300 ms; fillAfter keeps the end
            // state.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300L);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
        } else {
            mFloatImageView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300L);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
        }
        // The next toggle message will hide it.
        isShowFloatAD = true;
        Log.d(TAG, "showFloatAD----------------->open float ad delay " + mFloatADInfo.getDuration() + " second close!");
        // Each show is reported with the float ad's duration as its time.
        if (mThreadHandler != null) {
            Log.d(TAG, "showFloatAD-----------------report ad：(PELBEVEX vod float ad)>mid：" + mFloatADInfo.getMid()
                    + "   aid:" + mFloatADInfo.getAid() + "    mtid:" + mFloatADInfo.getMtid()
                    + "  mSeriesContentID:" + mSeriesContentID + "   mProgramContentID:" + mProgramContentID);
            Map adParame = new HashMap();
            adParame.put("lmid", mFloatADInfo.getMid());
            adParame.put("laid", mFloatADInfo.getAid());
            adParame.put("lmtid", mFloatADInfo.getMtid());
            adParame.put("lbeforeDuration", mFloatADInfo.getDuration());
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParame).sendToTarget();
        } else {
            Log.d(TAG, "showFloatAD-----------------mThreadHandler is null");
        }
    }

    /**
     * Scales the float ad's size and offsets by frame size over screen size, rounding half up with
     * + 0.5. On a 1920x1080 screen with a 960x540 frame, w 400, h 200, x 100, y 50 become 200x100
     * at left 50, top 25.
     */
    private void refreshFloatADPosition(int fw, int fh) {
        if (mFloatImageView == null || mFloatADInfo == null || mContext == null) return;
        int vWidth = (int) (mFloatADInfo.getW() * 1.0f * fw / DisplayUtil.getScreenWidth(mContext) + 0.5);
        int vHeight = (int) (mFloatADInfo.getH() * 1.0f * fh / DisplayUtil.getScreenHeight(mContext) + 0.5);
        float pw = (1.0f * fw / (1.0f * DisplayUtil.getScreenWidth(mContext)));
        float ph = (1.0f * fh / (1.0f * DisplayUtil.getScreenHeight(mContext)));

        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(vWidth, vHeight);
        layParams.leftMargin = (int) (1.0f * mFloatADInfo.getX() * pw + 0.5);
        layParams.topMargin = (int) (1.0f * mFloatADInfo.getY() * ph + 0.5);
        layParams.width = vWidth;
        layParams.height = vHeight;
        mFloatImageView.setLayoutParams(layParams);
        Log.i(TAG, "refreshFloatADPosition4 fw:" + fw + "   fH:" + fh + "   vWidth:" + vWidth
                + "    vHeight:" + vHeight + "   pw:" + pw + "   ph:" + ph
                + "   leftMargin:" + layParams.leftMargin + "    topMargin: " + layParams.topMargin);
    }

    /**
     * Hides the float ad with a shrink animation and queues the next show after getInterval
     * seconds; with no view it does nothing and queues nothing.
     */
    private void dissmissFloatAD() {
        if (mFloatImageView != null) {
            mFloatImageView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300L);
            // The view stays attached, held at scale 0 by fillAfter; the next show animates it
            // back.
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            isShowFloatAD = false;
            Log.d(TAG, "dissmissFloatAD-----------------FloatAD>close float ad delay " + mFloatADInfo.getInterval() + " second start!");

            Message msgFloatAD = Message.obtain();
            msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
            if (mMainHandler != null) {
                mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo.getInterval() * 1000);
            }
        }
    }


    /**
     * Returns a new ImageView at once and loads the image into it; returns null without a context.
     */
    private ImageView loadFloatImageView(String imgURL) {
        if (mContext == null) return null;
        ImageView loadImageView = new ImageView(mContext);
        // imgURL must be non-null; an empty URL gives a blank ImageView.
        if (!imgURL.equals("")) {
            Glide.with(mContext)
                    .load(Uri.parse(imgURL))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                            // Once the image is ready, the position is recomputed on mMainHandler;
                            // the checks cover a release in between.
                            if (mMainHandler != null) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFrameLayout == null || mFloatImageView == null || mContext == null)
                                            return;
                                        refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                                    }
                                });
                            }
                            return false;
                        }
                    })
                    .into(loadImageView);
        }
        // Returned before the image arrives; Glide fills it in later.
        return loadImageView;
    }

    /**
     * Resizes only the main SurfaceView inside the frame, centred.
     */
    @Override
    public void setVideoSize(int videoSizeType) {
        Log.i(TAG, "setVideoSize: ");
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        switch (videoSizeType) {
            case Constants.VIDEO_SIZE_FULLSCREEN:
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                break;
            case Constants.VIDEO_SIZE_ORIGINAL:
                // Original size scales the frame by Constants.mVideoProportionX and
                // mVideoProportionY.
                layoutParams.width = (int) (mFrameLayout.getWidth() * Constants.mVideoProportionX);
                layoutParams.height = (int) (mFrameLayout.getHeight() * Constants.mVideoProportionY);
                break;
            case Constants.VIDEO_SIZE_FOUR_RATIO_THREE:
                // 4:3 width from the frame height: 1080 gives 1440, and the height stays
                // MATCH_PARENT.
                layoutParams.width = (mFrameLayout.getHeight() * 4) / 3;
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                break;
            default:
                break;
        }
        // An unknown type keeps the size and only adds centring.
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Mutes or unmutes both players now and stores the flag for players prepared later.
     */
    @Override
    public void setVideoSilent(boolean isSilent) {
        Log.i(TAG, "setVideoSilent: " + isSilent);
        this.isVideoSilent = isSilent;
        if (this.mADVideoPlayer != null) {
            this.mADVideoPlayer.setVideoSilent(isSilent);
        }
        if (this.mVideoPlayer != null) {
            this.mVideoPlayer.setVideoSilent(isSilent);
        }
    }

    public void removePauseAD() {
        // 移除暂停图片浮层
        removePauseImageView();
    }

    /*
     * 视频截屏
     * */
    @Override
    public void takeScreenShot(OnTakeShotListener listener) {
        // Captures the program surface only: fails during ads and below API 24, where PixelCopy
        // does not exist. A null listener returns without any call.
        Log.w(TAG, "Using vod media player, take screen shot!");
        if (listener == null) {
            return;
        }

        if (!isADPlaying()) {
            // Util.SDK_INT is ExoPlayer's copy of Build.VERSION.SDK_INT.
            if (Util.SDK_INT >= Build.VERSION_CODES.N) {
                Log.w(TAG, "Using surfaceView api >= 24, Using CopyPixels to take screen shot");
                takeShot(listener);
            } else {
                listener.onTakeShotFailed();
                Log.w(TAG, "Using surfaceView api < 24, Not support copy pixels from SurfaceView");
            }
        } else {
            Log.w(TAG, "The AD is playing, can't take screen shot");
            listener.onTakeShotFailed();
        }
    }

    /**
     * Copies the main SurfaceView into an ARGB_8888 bitmap of its size with PixelCopy.
     * Bitmap.createBitmap throws for a zero width or height, so the surface must already be laid
     * out.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void takeShot(final OnTakeShotListener listener) {
        SurfaceView surfaceView = getSurfaceView();

        if (surfaceView != null) {
            final Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(),
                    surfaceView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Log.d(TAG, "Bitmap width :" + bitmap.getWidth() + ", height = " + bitmap.getHeight());
            // The listener is called on this "PixelCopier" thread, not on the main thread. The
            // thread quits once the copy has finished.
            final HandlerThread handlerThread = new HandlerThread("PixelCopier");
            handlerThread.start();
            PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        Log.e(TAG, "Success to copy pixels");
                        listener.onTakeShotSuccess(bitmap);
                    } else {
                        Log.w(TAG, "Failed to copy pixels");
                        listener.onTakeShotFailed();
                    }
                    handlerThread.quitSafely();
                }
            }, new Handler(handlerThread.getLooper()));

        } else {
            Log.w(TAG, "SurfaceView is null");
            listener.onTakeShotFailed();
        }
    }

    /**
     * Returns the program surface; the AD surface is not used for screenshots.
     */
    private SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
}
