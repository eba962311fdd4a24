/*
 * Runs one live playback session: optional pre-roll video ads, then the live stream, with a timed
 * float image ad and a flip ad layered into the caller's FrameLayout, plus playback and ad log
 * reports. Blocking steps run on this object's own worker thread through mThreadHandler: the
 * shared semaphore wait, service start, ad request and ad reports. View and player work runs
 * through mMainHandler. Control runs constructor → LOCK (worker) → START (main, adds SurfaceView)
 * → first surfaceCreated → INIT (worker) → THREAD_PREPARE (main, plays ads then stream). Player
 * events enter through mPelbeVexPlayInterface, and release() ends by sending RELEASE, which makes
 * the worker call quit().
 */
package tv.pelbevex.icntvplayersdk;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.been.FlipADInfo;
import tv.pelbevex.been.FloatADInfo;
import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.util.DisplayUtil;
import tv.pelbevex.util.UploadADLogClass;
import tv.pelbevex.util.UploadLiveLogClass;
import tv.pelbevex.vds.VideoDataService;

/**
 * The instance is itself the worker thread. The constructor starts it, mThreadHandler uses its
 * looper, and quit() stops it.
 */
public class PelbevexLive extends HandlerThread {

    private Context mContext;// 上下文
    private FrameLayout mFrameLayout;// 布局
    private int mFrameLayoutWidth;// 播放区宽度
    private int mFrameLayoutHeight;// 播放区高度
    private PelbevexPlayerInfo mPelbevexPlayerInfo;// 数据打包
    /**
     * Shared instance from TimerClass.getTimerInstance(). Its player-prepare timeouts reach
     * onTimeout of mPelbeVexPlayInterface.
     */
    private TimerClass mTimerClass;// 超时检测
    private iPelbeVexPlayInterface callback;// 提供用户接口
    private VideoPlayer mVideoPlayer;
    private TextView mTextView;
    /**
     * The pre-roll ad now playing, or null once the live stream is chosen. OnPrepared reads its
     * ids for the ad start-up report.
     */
    private PelbevexAdManager.BeforeInfo currentADInfo;
    private FloatADInfo mFloatADInfo;// 浮动广告
    private List<PelbevexAdManager.BeforeInfo> beforeInfos;// 前贴片广告

    /**
     * Filled by requestADInfo on the worker. addProgram reads the keys "before_live", "float" and
     * "flip" from it.
     */
    private Map<String, Object> mAdDataMap = null;// 返回的广告信息类集合
    private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();// SDK-ad
    private VideoDataService mVideoDataService;

    /**
     * 记录广告ID
     */
    private String mid;
    /**
     * Together with mid, these hold the ids of the pre-roll ad now playing. showADPlayer copies
     * them in, and the completion and interruption reports read them.
     */
    private String aid;
    private String mtid;

    /**
     * Play time in seconds of the current pre-roll ad. It goes to the worker report as is and to
     * N2 times 1000 as milliseconds.
     */
    private int beforeDuration = 0;// 前贴片广告时长
    /**
     * Index of the next pre-roll ad to start. showADPlayer increments it after starting an ad, and
     * an ad timeout sets it to the list size so no further ad starts.
     */
    private int beforeADIndex;// 记录前贴片广告播放索引
    /**
     * Seconds left in the whole ad break, counted from the start of the current ad. With ads of 15
     * s and 10 s the total is 25, and showADPlayer lowers it to 10 when the second ad starts.
     */
    private int adDuration = 0;// 前贴片广告总时长

    private String mResolution = "SD";// 清晰度
    /**
     * Set when the constructor finishes. N24 reports the time from here to the live stream's
     * prepare, which therefore includes service start-up and any pre-roll ads.
     */
    private long startPlayLiveTS = 0;
    private Long mADStartTime;// 记录广告开始时间戳

    /**
     * The count is handed to TimerClass before playUrl starts its monitor, so the live stream gets
     * a larger count than each ad.
     */
    private final int VIDEO_TIMEOUT = 60;// 直播播放准备超时时间
    private final int AD_VIDEO_TIMEOUT = 10;// 广告播放准备超时时间

    /**
     * Worker message codes, dispatched in handleMessageThread. quit() removes all four.
     */
    private final int THREAD_HANDLER_FLAG_LOCK = 1000;
    private final int THREAD_HANDLER_FLAG_INIT = 1001;
    private final int THREAD_HANDLER_FLAG_RELEASE = 1002;
    private final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;

    /**
     * Main-handler message codes, dispatched by mMainHandler's callback. release() removes all
     * seven.
     */
    private final int MAIN_HANDLER_START = 2000;
    private final int MAIN_HANDLER_FLAG_AD_TEXT = 2001;
    private final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = 2002;
    private final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = 2003;
    private final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = 2004;
    private final int MAIN_HANDLER_FLAG_THREAD_PREPARE = 2005;
    private final int MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION = 2006;

    private String mPlayType = Constants.PLAY_MODEL_LIVE;// 播放类型
    private final String TAG = "PelbevexLive";
    private final String mTextViewDisplay = "广告剩余 ";
    private final String floatADImageViewTAG = "floatImageView";// 浮动广告View tag
    private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";
    /**
     * Picks the branch taken in OnPrepared, onCompletion, the timeout case, the stall logging and
     * release().
     */
    private boolean isADPlaying;// 是否播放广告
    /**
     * True while the float ad is shown. Each MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL message flips
     * between showing and hiding based on it.
     */
    private boolean isShowFloatAD = false;// 是否播放浮动广告
    private boolean isVideoDataServiceInit = false;
    /**
     * Makes sure only the first surfaceCreated sends INIT, so the service start and ad request run
     * once per instance.
     */
    private boolean isSurfaceInit = false;
    private boolean mUnitLocked;// lockStep took a mSemaphoreUnit permit that quit() gives back

    private String mKey;
    private String mDynamicKeyUrl;
    private String mDeviceID;
    private String mPlatformId;
    private String mSeriesID = "";// 内容事件上报ID (广告接口)
    private String mProgramID = "";// 广告播放项目ID(广告上报接口)
    /**
     * Milliseconds. autoOnComplation uses it directly as a delay, and requestADInfo sends it as
     * whole seconds; 300000 becomes "300".
     */
    private long mDuration = 0;// 开始播放直播流将会定时关闭播放器
    private String mColumnId = "";// 展位ID (广告接口)
    private String mExtend = "";// 扩展字段(广告接口)
    private String mTextViewTag = "text";// 前贴片广告剩余时间显示View tag
    private String mLogServerAddr = "";// 上报URL
    private String mADServerAddr = "";// 广告URL
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private String mUUID;// 播放标识
    private String mAppKey;// 应用标识
    private String mChannalId;// 频道ID
    private String mCdnDispathURl;
    private Handler mThreadHandler;
    private FlipADInfo mFlipADInfo;

    /**
     * Kept so OnPrepared can apply the mute again to each new VideoPlayer that playUrl creates.
     */
    private boolean mVideoSilent;// 设置视频播放背景音

    /**
     * Runs on the worker when RELEASE arrives, or when called directly. Pending worker messages
     * are dropped and mThreadHandler is nulled first, so report or release sends made after this
     * point are skipped instead of being queued on a looper that is stopping.
     */
    @Override
    public boolean quit() {
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);
            mThreadHandler = null;
        }

        try {
            Log.i(TAG,"quit:--------Sem----------->request mSemaphoreEnd start!");
            // mSemaphoreEnd lives in Constants and is held here only around removeProgram. This
            // keeps the removal from overlapping the same step in another instance that shares
            // these semaphores.
            Constants.mSemaphoreEnd.acquire();
            Log.i(TAG,"quit:--------Sem----------->request mSemaphoreEnd finish!");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        VideoDataService.getInstance().removeProgram();

        Log.i(TAG,"quit:--------Sem----------->release mSemaphoreEnd start!");
        Constants.mSemaphoreEnd.release();
        Log.i(TAG,"quit:--------Sem----------->release mSemaphoreEnd finish!");

        // Releasing mSemaphoreUnit pairs with the acquire in lockStep and lets the next instance's
        // lockStep continue; a null semaphore, or an instance whose lockStep never ran, is only
        // logged.
        Log.i(TAG,"quit:--------Sem----------->release mSemaphoreUnit start!"+Constants.mSemaphoreUnit);
        if (Constants.mSemaphoreUnit != null && mUnitLocked) {
            Constants.mSemaphoreUnit.release();
        } else {
            Log.i(TAG,"quit:--------Sem----------->release mSemaphoreUnit failed!");
        }
        Log.i(TAG,"quit:--------Sem----------->release mSemaphoreUnit finish!");

        // HandlerThread.quit stops the looper, which lets the worker thread end.
        return super.quit();
    }

    /**
     * Position in milliseconds. It is 0 when there is no player, when the player is not prepared
     * yet, or when the player throws.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;

        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPrepared()) {
                try {
                    currentPosition = mVideoPlayer.getCurrentPosition();
                } catch (Exception e) {
                    currentPosition = 0;
                }
            }
        }

        return currentPosition;
    }

    /**
     * 直播播放结束后用户资源释放
     */
    public synchronized void release() {

        Log.i(TAG,"release------------------------>start" + this);
        if (isADPlaying()) {// 广告被中断上报
            int currentPlayTime = getCurrentPosition();// 播放时间ms
            Log.i(TAG,"release--------->play ad interrupt report ad log duration:" + currentPlayTime + "  mid:" + mid + "  aid:" + aid + "  mtid:" + mtid);
            Log.d(TAG,"release-----------------report ad (PELBEVEX live before ad interrupt)>mid：" + mid + "   aid:" + aid + "    mtid:" + mtid + "  mSeriesID:" + mSeriesID + "   mProgramID:" + mProgramID);
            if (mThreadHandler != null) {
                Map<String, Object> adParam = new HashMap<String, Object>();
                adParam.put("lmid", mid);
                adParam.put("laid", aid);
                adParam.put("lmtid", mtid);
                // Example: an ad interrupted at 7800 ms sends 7 s to the worker report and 7800 ms
                // to N2.
                adParam.put("lbeforeDuration", currentPlayTime / 1000);// m/s->s
                Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
            }
            Log.i(TAG,"release--------->play ad interrupt report ad log!");
            UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID, currentPlayTime, mid, aid, mtid);// mtid视频物料ID
            Log.i(TAG,"release--------->play ad interrupt report ad log!");
        } else if (mPelbevexPlayerInfo != null) {
            // Status 1 when a player exists and no onError arrived. Status 2 otherwise, including
            // when onError set isErrorStatus.
            if (mVideoPlayer != null && !isErrorStatus) {
                UploadLiveLogClass.getInstance().liveUploadLog_N22(mPelbevexPlayerInfo.getProgramListID(),
                        1,
                        mPelbevexPlayerInfo.getPrice(), mResolution);// 正常播放完成页面销毁
            } else {
                UploadLiveLogClass.getInstance().liveUploadLog_N22(mPelbevexPlayerInfo.getProgramListID(), 2, mPelbevexPlayerInfo.getPrice(), mResolution);// 异常情况时播放器默认为停止播放状态
            }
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
        if (mFrameLayout != null) {
            View floatImageView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
            if (floatImageView != null) {
                mFrameLayout.removeView(floatImageView);
            }
        }
        mSurfaceHolder = null;
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        removeSurfaceView();
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MAIN_HANDLER_START);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_THREAD_PREPARE);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION);
            mMainHandler = null;
        }
        // RELEASE queues behind any report posted above, so the interrupted-ad report runs on the
        // worker before quit() stops it.
        if (mThreadHandler != null) {
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_RELEASE).sendToTarget();
        }
    }

    public PelbevexLive(Context context, FrameLayout mFrameLayout, PelbevexPlayerInfo mPelbevexPlayerInfo, iPelbeVexPlayInterface callback) {
        super("LivePlayerControlThread");
        // init Thread
        start();

        if (getLooper() == null) {
            Log.d(TAG,"PelbevexLive------------>getlooper is null!");
        }

        Log.d(TAG,"PelbevexLive------------> play thread start work");
        mThreadHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessageThread(msg);
            }
        };

        Log.i(TAG,"PelbevexLive ------------------->Version:2.1.16 Date:2018-09-5 16：50" + this);

        // Each early return below leaves the worker running and mThreadHandler set, but LOCK is
        // never sent. Nothing plays, and quit() will not release mSemaphoreUnit because
        // mUnitLocked stays false.
        if (mPelbevexPlayerInfo == null) {
            Log.i(TAG,"PelbevexLive:------------------->playInfo is null !");
            return;
        }
        if (mPelbevexPlayerInfo.getPlayUrl() == null) {
            Log.i(TAG,"PelbevexLive:------------------->playInfo.getPlayUrl is null !");
            return;
        }
        if (mPelbevexPlayerInfo.getPlayUrl().equals("")) {
            Log.i(TAG,"PelbevexLive:------------------->playInfo.getPlayUrl().equals() !");
            return;
        }
        this.mContext = context;

        if (mContext == null) {
            Log.i(TAG,"PelbevexPlayer: mContext==null");
            return;
        }
        this.callback = callback;
        if (callback == null) {
            Log.i(TAG,"PelbevexPlayer: callback is null");
            return;
        }

        this.mFrameLayout = mFrameLayout;
        this.mFrameLayoutWidth = mFrameLayout.getWidth();
        this.mFrameLayoutHeight = mFrameLayout.getHeight();
        this.mPelbevexPlayerInfo = mPelbevexPlayerInfo;
        currentADInfo = null;
        beforeADIndex = 0;

        mKey = mPelbevexPlayerInfo.getKey();
        mDynamicKeyUrl = mPelbevexPlayerInfo.getDynamicKeyUrl();
        // Constants.key is static, so the key of the most recently constructed instance is the one
        // stored there.
        Constants.key = mKey;
        mDeviceID = mPelbevexPlayerInfo.getDeviceID();
        mPlatformId = mPelbevexPlayerInfo.getPlatformId();
        mSeriesID = mPelbevexPlayerInfo.getProgramListID();
        mColumnId = mPelbevexPlayerInfo.getColumnId();
        mProgramID = mPelbevexPlayerInfo.getProgramID();
        mDuration = mPelbevexPlayerInfo.getDuration();
        // Only a resolution that is not null, empty or a single space replaces the default "SD".
        if (mPelbevexPlayerInfo.getResolution() != null
                && !mPelbevexPlayerInfo.getResolution().equals("")
                && !mPelbevexPlayerInfo.getResolution().equals(" ")) {
            // 界面传进来的参数不为空
            mResolution = mPelbevexPlayerInfo.getResolution();
        }
        mExtend = mPelbevexPlayerInfo.getExtend();
        mUUID = mPelbevexPlayerInfo.getUuid();
        mAppKey = mPelbevexPlayerInfo.getAppKey();
        mChannalId = mPelbevexPlayerInfo.getChannalId();
        mCdnDispathURl = mPelbevexPlayerInfo.getCdnDispatchUrl();
        mPlayType = Constants.PLAY_MODEL_LIVE;

        mTimerClass = TimerClass.getTimerInstance();
        // Points the shared timer's events at this instance's internal interface, not at the
        // caller's callback, so timeouts pass through mMainHandler first.
        mTimerClass.setCallback(mPelbeVexPlayInterface);
        UploadLiveLogClass.getInstance().setPlayId();
        currentADInfo = null;
        beforeADIndex = 0;

        // LOCK is the first worker step. Every later step follows from it through the chain of
        // messages.
        if (mThreadHandler != null) {
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_LOCK).sendToTarget();
        }

        startPlayLiveTS = System.currentTimeMillis();
    }

    /**
     * Runs on the main handler after START. Nothing more happens until the new surface's
     * surfaceCreated sends INIT, so the SurfaceView must be in a laid-out FrameLayout for playback
     * to begin.
     */
    private void initPlayerSDK() {
        // add surfaceView
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));

        mSurfaceView = new SurfaceView(mContext);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        addSurfaceView();
    }

    /**
     * Runs on the worker and blocks while another instance holds the mSemaphoreUnit permit.
     * mUnitLocked records that a permit was taken, so quit() releases only what was acquired. With
     * a null semaphore there is no wait. An exception is logged and START is then not sent.
     */
    private void lockStep() {
        Log.i(TAG,"lockStep----------sem--------->" + Thread.currentThread().getName());

        try {
            Log.i(TAG,"lockStep--------Sem----------->request mSemaphoreUnit start!" + Constants.mSemaphoreUnit);
            if (Constants.mSemaphoreUnit != null) {
                Constants.mSemaphoreUnit.acquire();
                mUnitLocked = true;
            }
            Log.i(TAG,"lockStep--------Sem----------->request mSemaphoreUnit finish!");

            UploadLiveLogClass.getInstance().liveUploadLog_N21(mPelbevexPlayerInfo.getProgramListID(),
                    mPelbevexPlayerInfo.getPrice(),
                    mResolution);// 记录播放点时间戳

            if (mMainHandler != null) {
                Message.obtain(mMainHandler, MAIN_HANDLER_START).sendToTarget();
            }
        } catch (InterruptedException e) {
            Log.i(TAG,"lockStep----------sem--------->InterruptedException error");
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG,"lockStep----------sem--------->Exception error");
            e.printStackTrace();
        }
    }

    /**
     * 播放前请求广告信息
     */
    private void requestADInfo() {
        // Runs on the worker after initVideoDataService. Without the service, mAdDataMap stays
        // null and addProgram goes straight to the stream. serialID is sent empty, and extend is
        // mExtend as text, which is "null" when unset. adDuration receives the ad manager's
        // pre-roll total.
        if (mPelbevexPlayerInfo != null) {
            String serialID = "";
            String extend = "" + mExtend;

            if (mVideoDataService != null) {
                mAdDataMap = mPelbevexAdManager.requestADInfo(mContext,
                        mPlayType,
                        serialID,
                        mColumnId,
                        mSeriesID,
                        mProgramID,
                        mDuration / 1000 + "",
                        extend,
                        mVideoDataService,
                        mPelbevexPlayerInfo.getAdModel());
                adDuration = mPelbevexAdManager.getBeforeAdDurationTotal();
            } else {
                Log.d(TAG,"requestADInfo----------------->mVDS is null!");
            }
        } else {
            Log.d(TAG,"requestADInfo----------------->mPelbevexPlayerInfo is null!");
        }
    }

    private void addProgram() {
        // A null map means no ads. The pre-roll list, the float ad and the flip ad are each kept
        // only when their key is present. A float ad whose image path is empty is dropped.
        if (mAdDataMap != null) {
            if (mAdDataMap.get("before_live") != null) {
                beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap.get("before_live");
            }
            if (mAdDataMap.get("float") != null) {// 获取浮动广告
                mFloatADInfo = (FloatADInfo) mAdDataMap.get("float");
                if (mFloatADInfo.getPathurl().equals("")) {
                    mFloatADInfo = null;
                }
            }
            if (mAdDataMap.get("flip") != null) {
                // 暂停广告
                mFlipADInfo = (FlipADInfo) mAdDataMap.get("flip");
                Log.i(TAG,"addProgram: mFlipADInfo=" + mFlipADInfo.toString());
            }
        }

        // 播放器准备开始播放
        StringBuffer buffer = new StringBuffer();
        Log.d(TAG,"addProgram-------------->play program URL：" + mPelbevexPlayerInfo.getPlayUrl());
        // The data service writes its own URL for the stream into buffer. That URL replaces the
        // play URL in the player info, and showLivePlayer later plays it.
        mVideoDataService.addProgram(mKey, mPelbevexPlayerInfo.getPlayUrl(), 103, buffer);
        Log.d(TAG,"addProgram-------------->play program VDS Url：" + buffer);
        mPelbevexPlayerInfo.setPlayUrl(buffer.toString());
        // Moves control back to the main handler, which starts the first pre-roll ad or the
        // stream.
        if (mMainHandler != null) {
            Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();
        }
    }

    private void initVideoDataService() {
        Log.d(TAG,"initVideoDataService----------------->start mDeviceID:" + mDeviceID
                + "  mUUID:" + mUUID +
                " mAppKey=" + mAppKey + " mChannalId=" + mChannalId + " mResolution=" + mResolution);
        mVideoDataService = VideoDataService.getInstance();
        if (mVideoDataService != null) {
            // A failed start is only logged. addProgram still runs after it in the same INIT
            // message.
            isVideoDataServiceInit = mVideoDataService.start(mDeviceID, mUUID, mAppKey, mChannalId, mResolution, mCdnDispathURl, mDynamicKeyUrl);
            if (!isVideoDataServiceInit) {// VDS initialize failed
                Log.i(TAG,"initVideoDataService----------------->vds start failed");
            } else {
                StringBuffer sBuffer = new StringBuffer();
                mVideoDataService.getVersion(sBuffer);
                Log.d(TAG,"initVideoDataService----------------->VDS Version:" + sBuffer.toString());
            }
        } else {
            Log.d(TAG,"initVideoDataService----------------->mVideoDataService getInstance is null!");
        }
    }

    /**
     * 显示直播流
     */
    private void showLivePlayer() {
        // Cleared before playUrl so the new player's prepare, completion and timeout events take
        // their live branches, and so the ad countdown stops.
        isADPlaying = false;// 是否播放广告
        if (mTimerClass != null) {
            // Set before playUrl, because playUrl starts the monitor with the count in effect at
            // that moment.
            mTimerClass.setmVideoMonitor_Count(VIDEO_TIMEOUT);
        }
        currentADInfo = null;
        removeADTextView();
        playUrl(mPelbevexPlayerInfo.getPlayUrl(), 0);
        // The auto-completion delay is counted from when the stream is requested, not from when it
        // prepares.
        autoOnComplation();
    }

    /**
     * 直播剪板时，设置所播流时长后自动通知用户
     */
    private void autoOnComplation() {
        Log.i(TAG,"autoOnComplation--------------->mDuration:" + mDuration);
        // Zero or a negative mDuration disables auto-completion. With mDuration 300000 the caller
        // gets onCompletion(0) five minutes later, followed by release().
        if (mDuration > 0 && mMainHandler != null) {
            Message message = Message.obtain();
            message.what = MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION;
            mMainHandler.sendMessageDelayed(message, mDuration);
        }
    }

    /**
     * 播放内容
     *
     * @param videoUrl -> 播放内容url
     * @param showType -> 播放内容类型
     */
    private void playUrl(String videoUrl, int showType) {
        // Keeps one player at a time: the previous one is released before the new one is built on
        // the same holder. Every new player restarts the prepare monitor, and each call in this
        // class passes 0 for showType.
        Log.i(TAG,"playUrl--------->start!");
        View videoView = mFrameLayout.findViewWithTag("video");
        if (videoView != null) {
            mFrameLayout.removeView(videoView);
        }

        if (mVideoPlayer != null) {
            Log.i(TAG,"playUrl--------->mVideoPlayer!=null");
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        mVideoPlayer = new VideoPlayer(mContext, videoUrl, mPelbeVexPlayInterface, mSurfaceHolder, showType);
        mVideoPlayer.setSurfaceView(mSurfaceView);

        if (mTimerClass != null) {// 开启播放器准备倒计时
            mTimerClass.startVideoMonitor();
        }
    }

    /**
     * 播放出错标记
     */
    private boolean isErrorStatus = false;

    /**
     * 设置播放视频的清晰度
     *
     * @param definition -> 当前内容的清晰度
     */
    public void setDataSource(String definition) {
        // Ignored until the current player is prepared. Calls made during start-up or between ads
        // therefore have no effect.
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.setDataSource(definition);
        }
    }

    private void addSurfaceView() {
        // Any earlier view with the same tag is removed first, so repeated calls leave exactly one
        // SurfaceView in the layout.
        View surfaceView = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (surfaceView != null) {
            mFrameLayout.removeView(surfaceView);
        }

        mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
        mFrameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void removeSurfaceView() {
        if (mFrameLayout != null) {
            View surfaceView = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
            if (surfaceView != null) {
                mFrameLayout.removeView(surfaceView);
            }
        }
    }

    private FlipADUtil mFlipADUtil;

    private void OnPrepared(LinkedHashMap<String, String> map) {
        // Runs on the main handler. Example: an ad prepared 1200 ms after showADPlayer stored
        // mADStartTime is reported to N1 as 1200.
        Log.d(TAG,"mPelbeVexPlayInterface-------------------onPrepared>isADPlaying:"
                + isADPlaying);
        if (mTimerClass != null) {
            mTimerClass.closeVideoMonitor();
        }

        if (isADPlaying) {// 播放广告时buffer结束
            if (callback != null) {
                callback.onBufferEnd(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
            }

            // 计算广告起播时间戳
            Long adStartBufferTotalTimes = System.currentTimeMillis() - mADStartTime;
            // 广告起播时间上报
            UploadADLogClass.getInstance().adUploadLog_N1(mSeriesID,
                    mProgramID,
                    adStartBufferTotalTimes,
                    currentADInfo.getM_mid(),
                    currentADInfo.getM_aid(),
                    currentADInfo.getMaterialInfo().m_id);
        } else {
            // A fresh FlipADUtil is built on each live prepare, after the previous one is
            // released. Its reports call reportBeforADLogByThread directly, so they run on
            // whichever thread FlipADUtil calls back on.
            if (mFlipADInfo != null) {
                Log.i(TAG,"OnPrepared: mFlipADInfo!=null");
                if (mFlipADUtil != null) {
                    mFlipADUtil.release();
                }
                mFlipADUtil = new FlipADUtil(mContext, mFrameLayout, mFlipADInfo);
                mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {
                    @Override
                    public void reportADLog(String mid, String aid, String mtid, int adbeforeCurrentPlayTime) {
                        reportBeforADLogByThread(mid, aid, mtid, adbeforeCurrentPlayTime);
                    }
                });
            }
            long liveStartBufferTotalTimes = System.currentTimeMillis() - startPlayLiveTS;
            UploadLiveLogClass.getInstance().liveUploadLog_N24(mPelbevexPlayerInfo.getProgramListID(),
                    mPelbevexPlayerInfo.getPrice(),
                    mResolution,
                    liveStartBufferTotalTimes);// 判断直播流是否起播，返回起播时间戳

            // 播放直播流 callback
            Log.d(TAG,"mPelbeVexPlayInterface-------------------onPrepared>");
            if (callback != null) {
                callback.onPrepared(map);
            }
            // The float ad first shows getStart() seconds after the stream prepares. Removing
            // earlier toggle messages keeps a second prepare from starting a second show/hide
            // chain.
            if (mFloatADInfo != null) {
                int delaySecond = mFloatADInfo.getStart();
                Log.d(TAG,"mHandler----------------->delay " + delaySecond + "  second show float ad");
                if (mMainHandler != null) {
                    mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL);
                    Message msgFloatAD = Message.obtain();
                    msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
                    mMainHandler.sendMessageDelayed(msgFloatAD, delaySecond * 1000);
                }
            }
        }

        // 消除声音设置
        if (mVideoSilent && null != mVideoPlayer) {
            Log.i(TAG,"OnPrepared: keep slient status on video changed");
            mVideoPlayer.setVideoSilent(mVideoSilent);
        }
    }

    /**
     * Receives events from each VideoPlayer and from TimerClass. onPrepared and onTimeout only
     * post to mMainHandler, so they are dropped after release(). The other events act on the
     * thread that delivers them and then forward to the caller's callback.
     */
    private iPelbeVexPlayInterface mPelbeVexPlayInterface = new iPelbeVexPlayInterface() {

        @Override
        public void onPrepared(LinkedHashMap<String, String> map) {
            if (mMainHandler != null) {
                Message msg = Message.obtain();
                msg.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
                msg.obj = map;
                mMainHandler.sendMessage(msg);
            }

        }

        @Override
        public void onCompletion(int completeType) {

            Log.d(TAG,"onCompletion------------------->" + Thread.currentThread().getName());
            // beforeADIndex already points past the ad that just ended, so this asks whether
            // another pre-roll ad is left. The finished ad is reported in seconds to the worker
            // and in milliseconds (times 1000) to N2. The end of the live stream itself (no ad
            // playing) reports nothing and starts nothing.
            if (beforeInfos != null
                    && beforeInfos.size() > 0
                    && beforeADIndex < beforeInfos.size()) {// 播放前贴片广告
                if (mThreadHandler != null) {
                    Log.d(TAG,"onCompletion-----------------report ad：(PELBEVEX before ad)>mid：" + mid + "   aid:" + aid + "    mtid:" + mtid + "  mSeriesID:" + mSeriesID + "   mProgramID:" + mProgramID);

                    Map<String, Object> adParam = new HashMap<String, Object>();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", beforeDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID, beforeDuration * 1000, mid, aid, mtid);// 上报广告播放完成上报
                }
                showADPlayer(beforeInfos);
            } else if (isADPlaying) {// 播放直播流
                if (mThreadHandler != null) {
                    Log.d(TAG,"onCompletion-----------------report ad：(PELBEVEX before ad)>mid：" + mid + "   aid:" + aid + "    mtid:" + mtid + "  mSeriesID:" + mSeriesID + "   mProgramID:" + mProgramID);

                    Map<String, Object> adParam = new HashMap<String, Object>();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", beforeDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID, mProgramID, beforeDuration * 1000, mid, aid, mtid);
                }
                if (callback != null) {
                    callback.onCompletion(iPelbeVexPlayInterface.AD_COMPLETE_TYPE);
                }
                showLivePlayer();
            }

        }

        @Override
        public void onError(int internalWhat, int internalExtra, String msg) {
            Log.d(TAG,"mPelbeVexPlayInterface-------------------onError>what:"
                    + internalWhat + " extra:" + internalExtra + "  msg:" + msg);
            // Read by release(), which then reports the session with status 2 instead of 1.
            isErrorStatus = true;
            callback.onError(internalWhat, internalExtra, msg);
        }

        @Override
        public void onBufferStart(String internalTypeString) {
            Log.d(TAG,"mPelbeVexPlayInterface-------------------onBufferStart>typeString:"
                    + internalTypeString);

            // Only a 701 stall outside an ad is logged as a live stall start. Every buffer start,
            // including those raised by showADPlayer, is still forwarded to the caller.
            if (internalTypeString.equalsIgnoreCase(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_701_STATUS)) {// buffer start事件不是发生在广告播放过程中
                if (!isADPlaying) {
                    UploadLiveLogClass.getInstance().liveUploadLog_N28(mPelbevexPlayerInfo.getProgramListID(),
                            mPelbevexPlayerInfo.getPrice(), mResolution);// 直播播放过程中的卡顿
                }
            }

            if (callback != null) {
                callback.onBufferStart(internalTypeString);
            }
        }

        @Override
        public void onBufferEnd(String internalTypeString) {
            Log.d(TAG,"mPelbeVexPlayInterface-------------------onBufferEnd>typeString:"
                    + internalTypeString);

            // Only a 702 end outside an ad is logged as a live stall end.
            if (internalTypeString.equalsIgnoreCase(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_702_STATUS)) {// 播放过程中卡顿事件
                if (!isADPlaying) {// 结束卡顿
                    UploadLiveLogClass.getInstance().liveUploadLog_N23(mPelbevexPlayerInfo.getProgramListID(),
                            mPelbevexPlayerInfo.getPrice(), mResolution);// 直播播放过程中的卡顿 播放停止
                }
            }

            if (callback != null) {
                callback.onBufferEnd(internalTypeString);
            }
        }

        @Override
        public void onTimeout(int timeoutType) {
            Log.d(TAG,"onTimeout--------VideoMonitor-----------start!");
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
            }
        }

    };

    /**
     * Runs on the caller's thread. handleMessageThread calls it on the worker, and the flip ad
     * callback calls it from wherever FlipADUtil runs it.
     */
    private void reportBeforADLogByThread(String lmid, String laid, String lmtid, int lbeforeDuration) {
        Log.d(TAG,"reportBeforADLogByThread------------------>lmid:" + lmid
                + " laid:" + laid + "  lmtid:" + lmtid + "   lbeforeDuration:" + lbeforeDuration);
        mPelbevexAdManager.reportBeforADLog(lmid, laid, lmtid, lbeforeDuration);
    }

    /**
     * 当前是否播放广告
     *
     * @return 是否播放广告
     */
    public boolean isADPlaying() {
        return isADPlaying;
    }

    /**
     * 播放前贴片广告
     *
     * @param adInfos -> 广告信息集合
     */
    private void showADPlayer(List<PelbevexAdManager.BeforeInfo> adInfos) {
        // Goes through this class's own interface, so the caller sees an AD buffer start and no
        // live stall is logged.
        mPelbeVexPlayInterface.onBufferStart(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_AD);

        isADPlaying = true;
        Log.d(TAG,"showADPlayer------------------>beforeADIndex:" + beforeADIndex);
        if (mTimerClass != null) {
            mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
        }
        if (adInfos != null && adInfos.size() > 0 && beforeADIndex < adInfos.size()) {// 播放前贴片广告
            currentADInfo = adInfos.get(beforeADIndex);
            // 获取广告ID
            mid = currentADInfo.getM_mid();
            aid = currentADInfo.getM_aid();
            mtid = currentADInfo.getMaterialInfo().m_id;
            // Takes away the play time of the ad that just ended (0 for the first ad) before
            // beforeDuration is overwritten with this ad's time.
            adDuration = adDuration - beforeDuration;
            // Recorded just before playUrl, so the N1 start-up time measures only this ad's
            // preparation.
            mADStartTime = System.currentTimeMillis();// 记录当前广告开始播放时时间
            beforeDuration = adInfos.get(beforeADIndex).getMaterialInfo().m_playTime;

            UploadADLogClass.getInstance().adUploadLog_N0(mSeriesID, mProgramID, -1, mid, aid, mtid);
            playUrl(adInfos.get(beforeADIndex).getMaterialInfo().m_filePath, 0);
            // Advanced after the ad starts, so onCompletion compares the next ad's index against
            // the list size.
            beforeADIndex++;
        } else {// 所有广告播放完毕
            showLivePlayer();
        }

        // The countdown view is dropped and rebuilt. addADTextView adds nothing once
        // showLivePlayer has cleared isADPlaying.
        View adTimerDisplay = mFrameLayout.findViewWithTag(mTextViewTag);
        if (adTimerDisplay != null) {
            mFrameLayout.removeView(adTimerDisplay);
        }
        addADTextView();
    }

    /**
     * 添加广告文字提示
     */
    @SuppressLint("RtlHardcoded")
    private void addADTextView() {
        // Reschedules itself every 500 ms through MAIN_HANDLER_FLAG_AD_TEXT while an ad plays. The
        // handler ignores arg1 and recomputes it on each tick. Example: adDuration 10 with the
        // player at 4500 ms shows 10 − 4 = 6 seconds, and a negative result shows 0.
        if (mVideoPlayer != null && isADPlaying) {
            Message msg = Message.obtain();
            int currentDuration = mVideoPlayer.getCurrentPosition();
            msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
            msg.arg1 = adDuration - currentDuration / 1000;
            if (msg.arg1 < 0) {
                msg.arg1 = 0;
            }

            // The tag lookup reuses an existing countdown view, so ticks only update its text
            // instead of stacking new views.
            mTextView = (TextView) mFrameLayout.findViewWithTag(mTextViewTag);
            View lastVew = mFrameLayout.findViewWithTag(mTextViewTag);
            if (lastVew == null) {
                mTextView = new TextView(mContext);
                mTextView.setTag(mTextViewTag);
                mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
                mTextView.setTextColor(Color.WHITE);
                mTextView.setTextSize(24);
                mTextView.setBackgroundColor(Color.BLACK);
                mTextView.setAlpha(0.6f);
                mTextView.setPadding(15, 5, 15, 5);

                FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layParams.gravity = Gravity.RIGHT;
                layParams.topMargin = 20;
                layParams.rightMargin = 60;
                mFrameLayout.addView(mTextView, layParams);
            } else {
                mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
            }
            if (mMainHandler != null) {
                mMainHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    private void removeADTextView() {
        Log.i(TAG,"removeADTextView--------->start!");
        // Pending ticks are removed before the view goes, so no queued tick adds the countdown
        // back.
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
        }
        if (mTextView != null && mFrameLayout != null) {
            mFrameLayout.removeView(mTextView);
            mTextView = null;
        }

    }

    /**
     * 显示浮动广告
     */
    private void showFloatAD() {
        // The first show creates and adds the image view. Later shows reuse the view left in place
        // by dissmissFloatAD and only replay the grow animation.
        View floatImageView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if (floatImageView == null) {
            ImageView loadImageView = loadFloatImageView(mFloatADInfo.getPathurl());
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(mFloatADInfo.getW(), mFloatADInfo.getH());
            layParams.leftMargin = mFloatADInfo.getX();
            layParams.topMargin = mFloatADInfo.getY();
            mFrameLayout.addView(loadImageView, layParams);

            // The view was just added at the ad's raw size and offset. This rescales it at once
            // from screen size to the layout's current size.
            refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());

            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);

            loadImageView.setAnimation(scaleAnimation);
            loadImageView.bringToFront();
        } else {
            floatImageView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            floatImageView.setAnimation(scaleAnimation);
        }

        isShowFloatAD = true;
        Log.d(TAG,"showFloatAD----------------->open float ad delay"
                + mFloatADInfo.getDuration() + " second close");

        Message msgFloatAD = Message.obtain();
        msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
        if (mMainHandler != null) {
            // Schedules the hide after getDuration() seconds. Each showing is also reported on the
            // worker, with that display time as the duration.
            mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo.getDuration() * 1000);
        }
        if (mThreadHandler != null) {
            Log.d(TAG,"showFloatAD-----------------report ad：(PELBEVEX live float ad)>mid：" + mFloatADInfo.getMid()
                    + "   aid:" + mFloatADInfo.getAid()
                    + "    mtid:" + mFloatADInfo.getMtid() + "  mSeriesID:" + mSeriesID + "   mProgramID:" + mProgramID);

            Map<String, Object> adParam = new HashMap<String, Object>();
            adParam.put("lmid", mFloatADInfo.getMid());
            adParam.put("laid", mFloatADInfo.getAid());
            adParam.put("lmtid", mFloatADInfo.getMtid());
            adParam.put("lbeforeDuration", mFloatADInfo.getDuration());
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
        }
    }

    /**
     * 设置浮动广告位置属性信息
     *
     * @param fw -> frameLayoutWidth
     * @param fh -> frameLayoutHeight
     */
    private void refreshFloatADPosition(int fw, int fh) {
        View floatImageView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if (floatImageView != null) {
            // Example: screen 1920×1080, layout 960×540, ad 300×200 at (100,50). This gives a
            // 150×100 view, pw = ph = 0.5, and margins 50 and 25. Adding 0.5 before the int cast
            // rounds non-negative values to the nearest pixel.
            int vWidth = (int) (1.0f * mFloatADInfo.getW() * fw / DisplayUtil.getScreenWidth(mContext) + 0.5);
            int vHeight = (int) (1.0f * mFloatADInfo.getH() * fh / DisplayUtil.getScreenHeight(mContext) + 0.5);

            float pw = (1.0f * fw) / (DisplayUtil.getScreenWidth(mContext) * 1.0f);
            float ph = (1.0f * fh) / (DisplayUtil.getScreenHeight(mContext) * 1.0f);

            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(vWidth, vHeight);
            layParams.leftMargin = (int) (1.0f * mFloatADInfo.getX() * pw + 0.5);
            layParams.topMargin = (int) (1.0f * mFloatADInfo.getY() * ph + 0.5);
            layParams.width = vWidth;
            layParams.height = vHeight;
            ((ImageView) floatImageView).setLayoutParams(layParams);
            Log.i(TAG,"refreshFloatADPosition fw:" + fw + "   fH:" + fh + "   vWidth:" + vWidth
                    + "    vHeight:" + vHeight + "   pw:" + pw + "   ph:" + ph +
                    "   leftMargin:" + layParams.leftMargin + "    topMargin: " + layParams.topMargin);
        }
    }

    /**
     * 隐藏浮动广告
     */
    private void dissmissFloatAD() {
        // Does nothing when no float view exists. In that case no next show is scheduled, so the
        // cycle stops.
        View floatImageView = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if (floatImageView != null) {
            floatImageView.clearAnimation();
            // The view stays in the layout. fillAfter holds it at scale 0 until the next show
            // animates it back.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);

            floatImageView.setAnimation(scaleAnimation);

            isShowFloatAD = false;

            Log.d(TAG,"dissmissFloatAD-----------------FloatAD>close float ad delay "
                    + mFloatADInfo.getInterval() + " second start!");

            Message msgFloatAD = Message.obtain();
            msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
            if (mMainHandler != null) {
                // Schedules the next show after getInterval() seconds, which keeps the show/hide
                // cycle going until release() purges the message.
                mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo.getInterval() * 1000);
            }
        }
    }

    /**
     * Runs on the worker. INIT's three steps run in order in one message, because the ad request
     * needs the started service and addProgram needs the ad map.
     */
    private void handleMessageThread(Message msg) {
        switch (msg.what) {
            case THREAD_HANDLER_FLAG_LOCK:
                lockStep();
                break;
            case THREAD_HANDLER_FLAG_INIT:
                initVideoDataService();
                requestADInfo();
                addProgram();
                break;
            case THREAD_HANDLER_FLAG_REPORT_AD_LOG:
                if (msg.obj != null) {
                    Map<String, Object> adParam = (Map<String, Object>) msg.obj;
                    String lmid = (String) adParam.get("lmid");
                    String laid = (String) adParam.get("laid");
                    String lmtid = (String) adParam.get("lmtid");
                    // The value must be a boxed Integer. release() and onCompletion store int
                    // values here, which autobox to Integer.
                    int lbeforeDuration = (Integer) adParam.get("lbeforeDuration");
                    reportBeforADLogByThread(lmid, laid, lmtid, lbeforeDuration);
                }
                break;
            case THREAD_HANDLER_FLAG_RELEASE:
                quit();
                break;
        }
    }

    /**
     * Built by a field initializer, after super() and before the constructor body. It binds to the
     * looper of the thread that constructs this object, so that thread needs one. Returning false
     * lets Handler's own handleMessage run too, which is the default no-op here.
     */
    private Handler mMainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN_HANDLER_START:
                    initPlayerSDK();
                    break;
                case MAIN_HANDLER_FLAG_AD_TEXT:
                    addADTextView();
                    break;
                case MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL:
                    if (isShowFloatAD) {
                        dissmissFloatAD();
                    } else {
                        showFloatAD();
                    }
                    break;
                case MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT:
                    // Setting the index to the list size stops onCompletion from starting any
                    // remaining pre-roll ad, so a slow ad skips the rest of the break.
                    if (isADPlaying) {// 播放广告超时,计时播放直播流
                        Log.d(TAG,"mHandler-----------------play ad timeout!play program!");
                        if (beforeInfos != null && beforeInfos.size() > 0) {
                            beforeADIndex = beforeInfos.size();
                        }
                        if (mTimerClass != null) {
                            mTimerClass.closeVideoMonitor();
                        }
                        showLivePlayer();
                    } else {
                        // A live stream that does not prepare in time is passed to the caller as
                        // VIDEO_TIMEOUT_TYPE.
                        callback.onTimeout(iPelbeVexPlayInterface.VIDEO_TIMEOUT_TYPE);
                    }
                    break;
                case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE:
                    OnPrepared((LinkedHashMap<String, String>) msg.obj);
                    break;
                case MAIN_HANDLER_FLAG_THREAD_PREPARE:
                    // The first pre-roll ad starts when the list is non-empty, otherwise the
                    // stream starts directly.
                    if (beforeInfos != null && beforeInfos.size() > 0) {
                        showADPlayer(beforeInfos);
                    } else {
                        showLivePlayer();
                    }
                    break;
                case MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION:
                    // Nothing happens when no callback was set. Otherwise the caller is told first
                    // and then release() tears the session down.
                    if (callback != null) {
                        callback.onCompletion(0);
                        // 释放资源
                        release();
                    }
                    break;
            }
            return false;
        }
    });

    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG,"mSurfaceHolderCallback---------------> surfaceCreated start!");
            // Only the first surface starts INIT; a re-created one is handed to the player by
            // surfaceChanged, and playback goes on.
            if (isSurfaceInit) {
                return;
            }
            isSurfaceInit = true;
            if (mThreadHandler != null) {
                Log.i(TAG,"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler send THREAD_HANDLER_FLAG_INIT!");
                Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_INIT).sendToTarget();
            } else {
                Log.i(TAG,"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler is null!!");
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.i(TAG,"surfaceChanged---------------->start! format:" + format
                    + "  width:" + width + "   height:" + height);
            // The current media player is rebound to the holder when the surface is valid, so
            // picture output survives a re-created surface.
            if (null != mVideoPlayer) {
                if (null != mVideoPlayer.mVideoPlayerAsyncOpt) {
                    if (null != mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer) {
                        if (holder.getSurface().isValid()) {
                            mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer
                                    .setDisplay(holder);
                        }
                    }
                }
            }

            // 更新悬浮窗位置
            if (mMainHandler != null) {
                // Posted so the float ad is rescaled after the layout reflects the new surface
                // size.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshFloatADPosition(mFrameLayout.getWidth(),
                                mFrameLayout.getHeight());
                    }
                });
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only logs. The player is not detached here, and surfaceChanged rebinds it later.
            Log.i(TAG,"mSurfaceHolderCallback-----surfaceDestroyed--->start!");

        }

    };

    /**
     * 加载浮动广告素材console提供URL
     *
     * @param imgURL -> 浮动广告素材URL
     * @return ImageView
     */
    private ImageView loadFloatImageView(String imgURL) {
        // The tag lets showFloatAD, dissmissFloatAD, refreshFloatADPosition and release() find
        // this view. An empty URL gives an empty view, but addProgram already drops float ads with
        // an empty path.
        ImageView loadImageView = new ImageView(mContext);
        loadImageView.setTag(floatADImageViewTAG);
        if (!imgURL.equals("")) {
            ImageLoader.getInstance().displayImage(imgURL, loadImageView);
        }
        return loadImageView;
    }

    public void setVideoSilent(boolean isSilent) {
        Log.i(TAG,"setVideoSilent: " + isSilent);
        // Stored even when no player exists yet, so OnPrepared can apply it once playback
        // prepares.
        mVideoSilent = isSilent;
        if (null != mVideoPlayer) {
            mVideoPlayer.setVideoSilent(isSilent);
        }
    }

}
