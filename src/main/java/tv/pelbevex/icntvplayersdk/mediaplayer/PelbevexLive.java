/*
 * Runs one live-TV playback session, with pre-roll ads before it and float and flip ads during it.
 * Blocking work runs on this HandlerThread's own worker: waiting on a shared semaphore, starting
 * the video data service, fetching ad data and resolving the play URL. View and player work runs
 * on mMainHandler. Startup passes LOCK (worker), then START (main, which builds the SurfaceView),
 * then the first surfaceCreated, then INIT (worker), then THREAD_PREPARE (main), which plays each
 * pre-roll ad in turn and then the stream. Player events return through mPelbeVexPlayInterface.
 * release() tears down views and the player, then queues RELEASE so quit() on the worker frees the
 * shared semaphores.
 */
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
import tv.pelbevex.icntvplayersdk.playerutils.UploadLiveLogClass;
import tv.pelbevex.vds.VideoDataService;

/**
 * Being a HandlerThread, the instance owns the worker looper; quit() is overridden so the
 * session's cleanup runs on that looper before it stops.
 */
public class PelbevexLive extends HandlerThread implements BasePlayer {

    private Context mContext;
    /**
     * Seconds of pre-roll left, counting the ad now playing. It starts as the ad manager's total
     * and drops by each finished ad's play time in showADPlayer; addADTextView shows it.
     */
    private int adDuration = 0;
    /**
     * Index of the next ad to play. showADPlayer increments it right after starting an ad, so a
     * value below beforeInfos.size() means at least one more ad is waiting.
     */
    private int beforeADIndex;//预广告接口返回下标
    /**
     * Play time in seconds of the ad now playing. showADPlayer subtracts it from adDuration before
     * loading the next ad, and completion reports send it as the ad's played length.
     */
    private int beforeDuration = 0;//预广告时长
    /**
     * Ids of the ad now playing, copied in showADPlayer so that onCompletion and release can still
     * report that ad after the player has moved on.
     */
    private String mid, aid, mtid;
    /**
     * Set just before the ad's playUrl; OnPrepared subtracts it from the current time to log how
     * long the ad took to prepare, in milliseconds.
     */
    private Long mADStartTime;//广告开始播放时间
    /**
     * Set at the end of the constructor. OnPrepared for the live stream logs now minus this value,
     * so that buffer time includes the semaphore wait, the service start, the ad fetch and every
     * pre-roll ad.
     */
    private long startPlayLiveTS = 0;

    /**
     * Counts handed to TimerClass's video monitor before each playUrl: the longer one for live
     * content, the shorter one for ads. OnPrepared closes the monitor; if it expires first,
     * onTimeout fires.
     */
    private final int VIDEO_TIMEOUT = 60;//直播点播视频链接请求超时60秒
    private final int AD_VIDEO_TIMEOUT = 10;//广告视频链接请求超时10秒

    /**
     * Message codes for mThreadHandler, dispatched on the worker by handleMessageThread; quit()
     * removes all four before the looper stops.
     */
    private final int THREAD_HANDLER_FLAG_LOCK = 1000;//请求锁
    private final int THREAD_HANDLER_FLAG_INIT = 1001;//VDS初始化
    private final int THREAD_HANDLER_FLAG_RELEASE = 1002;//释放资源和VDS
    private final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;//上报广告日志

    /**
     * Message codes for mMainHandler, dispatched by its callback; release() removes every one of
     * them before dropping the handler.
     */
    private final int MAIN_HANDLER_START = 2000;
    private final int MAIN_HANDLER_FLAG_AD_TEXT = 2001;//定时更新ad播放剩余时长
    private final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = 2002;//开始浮动ad开关
    private final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = 2003;//广告视频超时
    private final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = 2004;//回调onprepare
    private final int MAIN_HANDLER_FLAG_THREAD_PREPARE = 2005;//线程里Program准备成功
    private final int MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION = 2006;//直播时长到后自动回调onCompletion

    private String mPlayType = String.valueOf(Constants.PLAY_MODEL_LIVE);
    private final String TAG = "PelbevexLive";
    private final String mTextViewDisplay = "广告剩余 "; // 前边添加的广告剩余剩余时长 文字
    private final String floatADImageViewTAG = "floatImageView"; // 浮动广告的imageView的tag
    private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";  // surfaceView的tag，用来获取view判断是否为null

    private NewTVPlayerInfo mPelbevexPlayerInfo;//接受上层的参数类
    private String mKey, mDeviceID, mPlatformId;
    private String mSeriesContentID = "";
    private String mProgramContentID = "";
    private long mDuration = 0;
    private String mColumnId = "";
    private String mExtend = "";
    private String mDynamicKeyUrl;
    private String mUUID, mAppKey, mChannalId;
    private String mCdnDispathURl;

    /**
     * Tag used to find the remaining-time label in the container, so showADPlayer and
     * addADTextView reuse or replace one label instead of stacking several.
     */
    private String mTextViewTag = "text";
    private String mLogServerAddr = "";
    private String mADServerAddr = "";
    private SurfaceView mSurfaceView;//播放视频画面
    private SurfaceHolder mSurfaceHolder;//播放视频画面
    private VideoPlayer mVideoPlayer;//播放器
    private boolean isADPlaying;
    private NewTVPlayerInterface callback;
    private TextView mTextView;//预广告播放时候，显示广告播放剩余时长的textView
    private boolean isShowFloatAD = false;//是否正在显示浮动广告
    private boolean isVideoDataServiceInit = false;//初始化videoDataService是否成功
    private boolean isSurfaceInit = false;
    private boolean mUnitLocked;// lockStep took a mSemaphoreUnit permit that quit() gives back
    /**
     * Shared instance from getTimerInstance. Its callback is mPelbeVexPlayInterface, so monitor
     * expiry arrives in onTimeout and is re-posted to the main handler.
     */
    private TimerClass mTimerClass;

    private FrameLayout mFrameLayout;
    private int mFrameLayoutWidth, mFrameLayoutHeight;//上层容器VIEW的宽高
    /**
     * Pre-roll list from the "before_live" entry of the ad map. When it is null or empty,
     * THREAD_PREPARE goes straight to the live stream.
     */
    private List<PelbevexAdManager.BeforeInfo> beforeInfos;//预广告数据
    private FlipADInfo mFlipADInfo;
    /**
     * Result of the ad request, keyed "before_live", "float" and "flip"; it stays null when there
     * was no VideoDataService, and then addProgram finds no ads.
     */
    private Map<String, Object> mAdDataMap = null;
    private FloatADInfo mFloatADInfo;//浮动广告数据

    private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();//广告接口管理类
    private VideoDataService mVideoDataService;//videoDataService类

    /**
     * Posts to the worker looper. quit() sets it to null, so later posts from callbacks or release
     * are skipped by their null checks.
     */
    private Handler mThreadHandler;



    public PelbevexLive(Context context, FrameLayout frameLayout, NewTVPlayerInfo playInfo, NewTVPlayerInterface callback) {
        super("LivePlayerControlThread");
        // Starting the thread here lets getLooper() below block until the worker's looper exists
        // and then return it.
        start();
        if (getLooper() == null) {
            Log.d(TAG, "PelbevexLive------------>getlooper is null!");
        }
        Log.d(TAG, "PelbevexLive------------> play thread start work");
        // Every THREAD_HANDLER_* message sent through this handler runs handleMessageThread on the
        // worker, never on the caller's thread.
        mThreadHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessageThread(msg);
            }
        };
        Log.i(TAG, "PelbevexLive ------------------->Version:2.1.19.2 Date:2018-11-21 11\uff1a54" + this);
        // Each failed check below returns before the LOCK step is queued, so no surface is created
        // and nothing plays, although the worker thread is already running.
        if (playInfo == null) {
            Log.i(TAG, "PelbevexLive:------------------->playInfo is null !");
            return;
        }
        if (playInfo.getPlayUrl() == null) {
            Log.i(TAG, "PelbevexLive:------------------->playInfo.getPlayUrl is null !");
            return;
        }
        if (playInfo.getPlayUrl().equals("")) {
            Log.i(TAG, "PelbevexLive:------------------->playInfo.getPlayUrl().equals() !");
            return;
        }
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

        mFrameLayout = frameLayout;
        mFrameLayoutWidth = frameLayout.getWidth();
        mFrameLayoutHeight = frameLayout.getHeight();

        this.mPelbevexPlayerInfo = playInfo;
        this.currentADInfo = null;//默认是null
        this.beforeADIndex = 0;

        mKey = mPelbevexPlayerInfo.getDhDecryption();
        mDynamicKeyUrl = mPelbevexPlayerInfo.getDynamicKeyUrl();
        // Constants.key is static, so the most recently constructed player sets the decryption key
        // for every user of Constants.
        Constants.key = mKey;//设置解密所需key
        mDeviceID = mPelbevexPlayerInfo.getDeviceId();
        mPlatformId = mPelbevexPlayerInfo.getPlatformId();

        mSeriesContentID = mPelbevexPlayerInfo.getSeriesContentID();
        mColumnId = mPelbevexPlayerInfo.getColumnId();
        mProgramContentID = mPelbevexPlayerInfo.getProgramContentID();
        mDuration = mPelbevexPlayerInfo.getDuration();

        // A null, empty or single-space resolution keeps "SD" from the field initializer, which
        // has already run, since initializers run before this body.
        if (mPelbevexPlayerInfo.getResolution() != null && !mPelbevexPlayerInfo.getResolution().equals("") && !mPelbevexPlayerInfo.getResolution().equals(" ")) {
            mResolution = mPelbevexPlayerInfo.getResolution();
        }
        mExtend = mPelbevexPlayerInfo.getExtend();

        mUUID = mPelbevexPlayerInfo.getUuid();
        mAppKey = mPelbevexPlayerInfo.getAppKey();
        mChannalId = mPelbevexPlayerInfo.getChanneId();
        mCdnDispathURl = mPelbevexPlayerInfo.getCdnDispathURl();

        mPlayType = String.valueOf(Constants.PLAY_MODEL_LIVE);//播放类型类型（点播、回看、直播）
        // The timer is a shared instance; pointing its callback at the internal listener routes
        // monitor expiry to this session.
        mTimerClass = TimerClass.getTimerInstance();//计时器开启
        mTimerClass.setCallback(mPelbeVexPlayInterface);

        UploadLiveLogClass.getInstance().setPlayId();//生成一个播放id，保证一次播放 直播日志相同

        this.currentADInfo = null;//重置
        this.beforeADIndex = 0;//重置
        // LOCK is the first worker task; each later stage of startup is set off by the one before
        // it, starting from here.
        if (mThreadHandler != null) {
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_LOCK).sendToTarget();
        }

        startPlayLiveTS = System.currentTimeMillis(); // 记录开始时间

    }


    /**
     * Runs on the main handler for START. The holder callback is registered before the view is
     * attached, so the first surfaceCreated is what queues the worker's INIT step.
     */
    private void initPlayerSDK() {
        mSurfaceView = new SurfaceView(mContext);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        addSurfaceView();
    }

    /**
     * 停止子线程
     *
     * @return
     */
    public boolean quit() {
        // Pending worker steps are dropped and the handler is nulled first, so nothing queued runs
        // after this point and later posts from callbacks become no-ops.
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);
            mThreadHandler = null;
        }
        try {
            Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd start!");
            // removeProgram on the VideoDataService singleton runs while this shared permit is
            // held, so it is serialized with any other code that takes mSemaphoreEnd.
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

        // The unit permit is returned only when this session's lockStep actually took it. A
        // session that never got past lockStep adds no extra permit, and a returned permit lets a
        // waiting session's lockStep go ahead.
        if (Constants.mSemaphoreUnit != null && mUnitLocked) {
            Constants.mSemaphoreUnit.release();
        } else {
            Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit failed!");
        }
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit finish!");
        // Stops the worker looper. When reached through RELEASE this runs on the worker itself,
        // after every message queued before RELEASE.
        return super.quit();
    }

    /**
     * 获取当前播放位置
     *
     * @return 播放位置
     */
    public int getCurrentPosition() {
        // Returns milliseconds, or 0 when there is no player, it has not prepared, or the query
        // throws; release divides the result by 1000 for the seconds field of its ad report.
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
     * 获取当前视频播放时长
     *
     * @return 直播时长返回0
     */
    public int getDuration() {
        // Live has no fixed length here. A scheduled end from the playInfo duration is handled by
        // autoOnComplation instead.
        return 0;
    }

    /**
     * Cache flag of the current ad's material, copied in showADPlayer and passed to every ad
     * start, prepare and end log.
     */
    private int localCached;

    /**
     * 无论直播或者点播播放还是中断直播和
     * 点播播放，均要在活动被动关闭后 通过
     * 改方法完成资源的释放和子线程的关闭
     */
    @Override
    public synchronized void release() {
        // Synchronized; it can be called by the caller or by the auto-completion message on the
        // main handler.
        Log.i(TAG, "release------------------------>start" + this);
        // An interrupted ad is reported with the time actually played: seconds to the ad manager
        // through the worker, milliseconds to N2. A position of 7,400 ms sends 7 and 7400.
        if (isADPlaying()) {
            int duration = getCurrentPosition();
            Log.i(TAG, "release--------->play ad interrupt report ad log duration:" + duration + "  mid:" + mid + "  aid:" + aid + "  mtid:" + mtid);
            Log.d(TAG, "release-----------------report ad (PELBEVEX live before ad interrupt)>mid：" + mid + "   aid:" + aid + "    mtid:" + mtid + "  mSeriesContentID:" + mSeriesContentID + "   mProgramContentID:" + mProgramContentID);
            if (mThreadHandler != null) {
                Map<String, Object> adParam = new HashMap<>();
                adParam.put("lmid", mid);
                adParam.put("laid", aid);
                adParam.put("lmtid", mtid);
                adParam.put("lbeforeDuration", duration / 1000);
                Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();
            }
            Log.i(TAG, "release--------->play ad interrupt report ad log!");
            UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, duration, mid, aid, mtid, localCached);
            Log.i(TAG, "release--------->play ad interrupt report ad log!");
        } else if (mVideoPlayer != null && !isErrorStatus) {
            UploadLiveLogClass.getInstance().liveUploadLog_N22(mPelbevexPlayerInfo.getSeriesContentID(), 1, mPelbevexPlayerInfo.getPrice(), mResolution);
        } else if (mPelbevexPlayerInfo != null) {
            UploadLiveLogClass.getInstance().liveUploadLog_N22(mPelbevexPlayerInfo.getSeriesContentID(), 2, mPelbevexPlayerInfo.getPrice(), mResolution);
        }

        //关闭计时器
        if (mTimerClass != null) {
            // Stopping and dropping the timer means no monitor expiry can reach the listener after
            // teardown.
            mTimerClass.closeAllMonitor();
            mTimerClass.cancel();
            mTimerClass = null;
        }
        if (mFlipADUtil != null) {
            mFlipADUtil.release();
        }
        // Also cancels the pending label refresh, so addADTextView cannot re-add the label.
        removeADTextView();

        if (mFrameLayout != null && mFloatImageView != null) {
            mFloatImageView.setImageDrawable(null);
            mFrameLayout.removeView(mFloatImageView);
            mFloatImageView = null;
        }
        mSurfaceHolder = null;

        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        removeSurfaceView();

        // Pending float toggles, label refreshes, timeouts, prepare hops and the auto-completion
        // are all dropped. Nulling the handler then makes later player callbacks skip their posts.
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

        // RELEASE is queued behind any ad report posted above, so that report runs on the worker
        // before quit() clears pending messages and frees the semaphores.
        if (mThreadHandler != null) {
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_RELEASE).sendToTarget();
        }
    }


    /**
     * Runs on the worker for LOCK and may block for as long as another session holds the unit
     * permit.
     */
    private void lockStep() {
        Log.i(TAG, "lockStep----------sem--------->" + currentThread().getName());
        try {
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit start!" + Constants.mSemaphoreUnit);
            if (Constants.mSemaphoreUnit != null) {
                // Waits until a unit permit is free; quit() of a session that holds one gives it
                // back. mUnitLocked is set only after the acquire succeeds, so an interrupted wait
                // leaves it false.
                Constants.mSemaphoreUnit.acquire();
                mUnitLocked = true;
            }
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit finish!");
            // N21 is sent only once this session has the permit, after any wait.
            UploadLiveLogClass.getInstance().liveUploadLog_N21(mPelbevexPlayerInfo.getSeriesContentID(), mPelbevexPlayerInfo.getPrice(), mResolution);

            // START is posted only when nothing above threw. An interrupt or an exception from the
            // log call skips it, so no surface is made and playback never starts.
            if (mMainHandler != null) {
                Message.obtain(mMainHandler, MAIN_HANDLER_START).sendToTarget();
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "lockStep----------sem--------->InterruptedException error");
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "lockStep----------sem--------->Exception error");
            e.printStackTrace();
        }

    }

    private void requestADInfo() {
        if (mPelbevexPlayerInfo != null) {
            String position = "";
            // Concatenating with "" turns a null mExtend into the text "null" before it is sent.
            String extend = mExtend + "";

            if (mVideoDataService != null) {
                // Duration goes out as whole seconds: a mDuration of 3,600,000 ms becomes "3600".
                // Position is always empty for live.
                mAdDataMap = mPelbevexAdManager.requestADInfo(mContext, mPlayType, position, mColumnId, mSeriesContentID,
                        mProgramContentID, (mDuration / 1000) + "", extend, mVideoDataService, mPelbevexPlayerInfo.getAdModel());
                // Total pre-roll seconds; showADPlayer counts this down ad by ad for the
                // remaining-time label.
                adDuration = mPelbevexAdManager.getBeforeAdDurationTotal();
            } else {
                Log.d(TAG, "requestADInfo----------------->mVDS is null!");
            }

        } else {
            Log.d(TAG, "requestADInfo----------------->mPelbevexPlayerInfo is null!");
        }
    }

    private void addProgram() {
        // Pulls out the three ad kinds the request can return; a missing key leaves that field as
        // it was.
        if (mAdDataMap != null) {
            if (mAdDataMap.get("before_live") != null) {
                beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap.get("before_live");
            }
            if (mAdDataMap.get("float") != null) {
                mFloatADInfo = (FloatADInfo) mAdDataMap.get("float");
                // A float ad with an empty image path is dropped, so OnPrepared schedules no float
                // cycle.
                if (mFloatADInfo.getPathurl().equals("")) {
                    mFloatADInfo = null;
                }
            }
            if (mAdDataMap.get("flip") != null) {
                mFlipADInfo = (FlipADInfo) mAdDataMap.get("flip");
                Log.i(TAG, "addProgram: mFlipADInfo=" + mFlipADInfo.toString());
            }
        }
        StringBuffer sb = new StringBuffer();
        Log.d(TAG, "addProgram-------------->play program URL：" + mPelbevexPlayerInfo.getPlayUrl());

        // The service writes the playable URL into sb. The next line puts it into the shared
        // playInfo, so showLivePlayer later plays the rewritten URL, not the one given to the
        // constructor.
        mVideoDataService.addProgram(mKey, mPelbevexPlayerInfo.getPlayUrl(), 103, sb);
        Log.d(TAG, "addProgram-------------->play program VDS Url：" + sb);
        mPelbevexPlayerInfo.setPlayUrl(sb.toString());
        // THREAD_PREPARE hands control back to the main handler, which starts the ads or the live
        // stream.
        if (mMainHandler != null) {
            Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();
        }
    }


    private void initVideoDataService() {
        Log.d(TAG, "initVideoDataService----------------->start mDeviceID:" + mDeviceID + "  mUUID:" + mUUID + " mAppKey="
                + mAppKey + " mChannalId=" + mChannalId + " mResolution=" + mResolution);
        mVideoDataService = VideoDataService.getInstance();
        if (mVideoDataService != null) {
            // The start result is kept in isVideoDataServiceInit. A failed start is only logged,
            // and INIT still goes on to request ads and add the program.
            isVideoDataServiceInit = mVideoDataService.start(mDeviceID, mUUID, mAppKey, mChannalId, mResolution, mCdnDispathURl, mDynamicKeyUrl);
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


    private void showLivePlayer() {
        // isADPlaying turns false before the new player exists, so its buffer, prepare and timeout
        // events are treated as live content.
        isADPlaying = false;
        if (mTimerClass != null)
            mTimerClass.setmVideoMonitor_Count(VIDEO_TIMEOUT);

        currentADInfo = null;
        removeADTextView();/*删除广告左上角显示的播放剩余时长*/
        playUrl(mPelbevexPlayerInfo.getPlayUrl(), NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX);//opt线程处理

        // The end is scheduled from the moment the live stream starts, not from construction.
        autoOnComplation();
    }

    //直播播放时长到了后，自动释放回调上层Oncomplation()方法
    private void autoOnComplation() {
        Log.i(TAG, "autoOnComplation--------------->mDuration:" + mDuration);
        // mDuration is in milliseconds: 1,800,000 has the caller receive onCompletion(0) 30
        // minutes after live starts, followed by release(). Zero or a negative value schedules
        // nothing.
        if (mDuration > 0 && mMainHandler != null) {
            Message message = Message.obtain();
            message.what = MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION;
            mMainHandler.sendMessageDelayed(message, mDuration);
        }
    }

    private void playUrl(String videoUrl, int proxy) {

        Log.i(TAG, "playUrl--------->start!");

        // Views tagged "video" are removed; the SurfaceView carries a different tag and stays.
        View view = mFrameLayout.findViewWithTag("video");
        if (view != null) {
            mFrameLayout.removeView(view);
        }

        // The old player is released before a new one is built on the same SurfaceHolder, so an ad
        // and the live stream never hold it at once.
        if (mVideoPlayer != null) {
            Log.i(TAG, "playUrl--------->mVideoPlayer!=null");
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        mVideoPlayer = new VideoPlayer(mContext, videoUrl, mPelbeVexPlayInterface, mSurfaceHolder, proxy, 0);
        mVideoPlayer.setSurfaceView(mSurfaceView);

        // The monitor starts after the player is built and runs until OnPrepared closes it; the
        // count was set by the caller (showADPlayer or showLivePlayer) beforehand.
        if (mTimerClass != null)
            mTimerClass.startVideoMonitor();
    }


    @Override
    public void setDataSource(String path) {
        // A path given before the current player has prepared is ignored.
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.setDataSource(path);
        }
    }


    @Override
    public void pauseVideo() {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public void seekTo(long seekTime) {

    }

    private void addSurfaceView() {
        // Any view with the same tag is removed first, so a repeated START still leaves a single
        // surface in the container.
        View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (view != null) {
            mFrameLayout.removeView(view);
        }

        mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
        mFrameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void removeSurfaceView() {
        if (mFrameLayout != null) {
            View view = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
            if (view != null) {
                mFrameLayout.removeView(view);
            }
        }
    }


    /**
     * Runs on the main handler, reached from onPrepared through CALLBACK_ONPREPARE, for both ads
     * and the live stream.
     */
    private void OnPrepared(LinkedHashMap<String, String> playDefinitionList) {
        Log.d(TAG, "mPelbeVexPlayInterface-------------------onPrepared>isADPlaying:" + isADPlaying);
        if (mTimerClass != null)
            mTimerClass.closeVideoMonitor();
        if (isADPlaying == true) {   // 预广告相关
            if (callback != null)
                callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
            // Milliseconds from the ad's playUrl to prepared: started at 1,000 and prepared at
            // 2,350 gives 1350.
            Long adLastTime = System.currentTimeMillis() - mADStartTime;
            UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID, mProgramContentID, adLastTime, currentADInfo.getM_mid(), currentADInfo.getM_aid(), currentADInfo.getMaterialInfo().m_id);
        } else {   // current is on program
            // The flip ad helper is rebuilt on each live prepare, and the old one is released
            // first so overlays do not pile up.
            if (mFlipADInfo != null) {
                Log.i(TAG, "OnPrepared: mFlipADInfo!=null");
                if (mFlipADUtil != null) {
                    mFlipADUtil.release();
                }
                mFlipADUtil = new FlipADUtil(mContext, mFrameLayout, mFlipADInfo);//翻牌广告
                mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {
                    @Override
                    public void reportADLog(String mid, String aid, String mtid, int duration) {
                        // The flip ad report goes straight to the ad manager on whatever thread
                        // FlipADUtil calls from, not through the worker queue.
                        reportBeforADLogByThread(mid + "", aid + "", mtid + "", duration);
                    }

                    @Override
                    public boolean isADPlaying() {
                        return isADPlaying;
                    }
                });
            }
            long bufferTime = System.currentTimeMillis() - startPlayLiveTS;
            UploadLiveLogClass.getInstance().liveUploadLog_N24(mPelbevexPlayerInfo.getSeriesContentID(), mPelbevexPlayerInfo.getPrice(), mResolution, bufferTime);

            Log.d(TAG, "mPelbeVexPlayInterface-------------------onPrepared>");
            if (callback != null) {
                callback.onPrepared(playDefinitionList);
            }
            if (mFloatADInfo != null) {
                int delaySeconds = mFloatADInfo.getStart();
                Log.d(TAG, "mHandler----------------->delay " + delaySeconds + "  second show float ad");
                Message msgFloatAD;
                if (mMainHandler != null) {
                    // Any pending toggle is removed first, so only one show/hide cycle runs even
                    // if the live stream prepares again.
                    mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL);
                    msgFloatAD = Message.obtain();
                    msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
                    // getStart is in seconds: 30 shows the float ad 30,000 ms after live is
                    // prepared. Each show or hide then schedules the next toggle.
                    mMainHandler.sendMessageDelayed(msgFloatAD, delaySeconds * 1000);
                }
            }
        }
        // Each playUrl makes a new VideoPlayer, so the stored silent state is applied again once
        // that player is prepared.
        if (mVideoSilent && mVideoPlayer != null) { // 静默且视频视频切换进行设定，避免每次设置setVideoSilet代码操作
            Log.i(TAG, "OnPrepared: keep slient status on video changed");
            mVideoPlayer.setVideoSilent(mVideoSilent);
        }
    }

    /**
     * Listener handed to every VideoPlayer and to TimerClass. onPrepared and onTimeout are
     * re-posted to mMainHandler; the other callbacks run on whatever thread calls them.
     */
    private NewTVPlayerInterface mPelbeVexPlayInterface = new NewTVPlayerInterface() {
        @Override
        public void onPrepared(LinkedHashMap<String, String> playDefinitionList) {
            if (mMainHandler != null) {
                Message msg = Message.obtain();
                msg.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
                msg.obj = playDefinitionList;
                mMainHandler.sendMessage(msg);
            }
        }

        @Override
        public void onBandWidthUpdate(List<Integer> bandWidth) {
        }

        // An ad's completion reports beforeDuration, the ad's full play time in seconds, to the
        // worker and ×1000 ms to N2. More ads left means play the next one. Otherwise the caller
        // gets onCompletion(0) and the live stream starts. The end of the live stream itself (no
        // ad playing) reports nothing and starts nothing.
        @Override
        public void onCompletion(int what) {
            Log.d(TAG, "onCompletion------------------->" + Thread.currentThread().getName());
            // showADPlayer has already moved beforeADIndex past the ad that just ended, so an
            // index still below the size means another ad is waiting.
            if (beforeInfos != null && beforeInfos.size() > 0 && beforeADIndex < beforeInfos.size()) {
                if (mThreadHandler != null) {
                    Log.d(TAG, "onCompletion-----------------report ad：(PELBEVEX before ad)>mid：" + mid + "   aid:" + aid + "    mtid:" + mtid + "  mSeriesContentID:" + mSeriesContentID + "   mProgramContentID:" + mProgramContentID);
                    Map<String, Object> adParam = new HashMap<>();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", beforeDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();//mThreadHandler 线程处理上报广告日志
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, beforeDuration * 1000, mid, aid, mtid, localCached);
                }
                showADPlayer(beforeInfos);//播放下一个预广告
            } else if (isADPlaying) {

                if (mThreadHandler != null) {
                    Log.d(TAG, "onCompletion-----------------report ad：(PELBEVEX before ad)>mid：" + mid + "   aid:" + aid + "    mtid:" + mtid + "  mSeriesContentID:" + mSeriesContentID + "   mProgramContentID:" + mProgramContentID);
                    Map<String, Object> adParam = new HashMap<>();
                    adParam.put("lmid", mid);
                    adParam.put("laid", aid);
                    adParam.put("lmtid", mtid);
                    adParam.put("lbeforeDuration", beforeDuration);
                    Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();//mThreadHandler 线程处理上报广告日志
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, beforeDuration * 1000, mid, aid, mtid, localCached);
                }
                if (callback != null) {
                    callback.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);
                }
                showLivePlayer();//播放正片
            }
        }

        @Override
        public void onError(int what, int extra, String msg) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onError>what:" + what + " extra:" + extra + "  msg:" + msg);
            // Setting isErrorStatus makes release log N22 with code 2 instead of 1.
            isErrorStatus = true;
            callback.onError(what, extra, msg);
        }

        @Override
        public void onBufferStart(String msg) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferStart>typeString:" + msg);
            // The 701 stall log is sent only for live content, never during ads.
            if (msg.equalsIgnoreCase(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS) && !isADPlaying) {
                UploadLiveLogClass.getInstance().liveUploadLog_N28(mPelbevexPlayerInfo.getSeriesContentID(), mPelbevexPlayerInfo.getPrice(), mResolution);//直播卡顿次数日志
            }
            if (callback != null) {
                callback.onBufferStart(msg);
                // The caller gets each buffer start twice: first the raw string, then PRE_AD_TYPE
                // or CONTENT_TYPE, chosen from isADPlaying at that moment.
                int bufferSrc = isADPlaying ? NewTVPlayerInterface.PRE_AD_TYPE : NewTVPlayerInterface.CONTENT_TYPE;
                callback.onBufferStart(bufferSrc);
            }
        }

        @Override
        public void onBufferEnd(String msg) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferEnd>typeString:" + msg);
            // The 702 buffer-end log is sent only for live content, never during ads.
            if (msg.equalsIgnoreCase(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS) && !isADPlaying) {
                UploadLiveLogClass.getInstance().liveUploadLog_N23(mPelbevexPlayerInfo.getSeriesContentID(), mPelbevexPlayerInfo.getPrice(), mResolution);//直播缓冲时长日志
            }
            if (callback != null) {
                callback.onBufferEnd(msg);
            }
        }

        @Override
        public void onTimeout(int what) {
            Log.d(TAG, "onTimeout--------VideoMonitor-----------start!");
            // Expiry is handled on the main handler, where an ad timeout skips to live and a live
            // timeout goes to the caller.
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
    private FlipADUtil mFlipADUtil;

    /**
     * Runs on the caller's thread: the worker for REPORT_AD_LOG, or FlipADUtil's thread for flip
     * ads.
     */
    private void reportBeforADLogByThread(String lmid, String laid, String lmtid, int lbeforeDuration) {
        Log.d(TAG, "reportBeforADLogByThread------------------>lmid:" + lmid + " laid:" + laid + "  lmtid:" + lmtid + "   lbeforeDuration:" + lbeforeDuration);
        mPelbevexAdManager.reportBeforADLog(lmid, laid, lmtid, lbeforeDuration);
    }

    /**
     * Ad now playing; null while live plays. OnPrepared reads its ids for the N1 log, and
     * showLivePlayer resets it to null.
     */
    private PelbevexAdManager.BeforeInfo currentADInfo;

    /**
     * 是否在播放广告
     *
     * @return
     */
    public boolean isADPlaying() {
        return isADPlaying;
    }

    /**
     * 是否正在播放
     *
     * @return
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setVideoSize(int screenSize) {
    }

    /**
     * 根据条件判断并播放广告或者播放直播流
     *
     * @param adInfos
     */
    private void showADPlayer(List<PelbevexAdManager.BeforeInfo> adInfos) {
        mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
        mPelbeVexPlayInterface.onAdStartPlaying();
        isADPlaying = true;
        Log.d(TAG, "showADPlayer------------------>beforeADIndex:" + beforeADIndex);
        if (mTimerClass != null)
            mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
        // Plays the ad at beforeADIndex when one remains; otherwise it hands over to the live
        // stream.
        if (adInfos != null && adInfos.size() > 0 && beforeADIndex < adInfos.size()) {
            //预广告数据
            currentADInfo = adInfos.get(beforeADIndex);
            mid = currentADInfo.getM_mid();
            aid = currentADInfo.getM_aid();
            mtid = currentADInfo.getMaterialInfo().m_id;
            localCached = currentADInfo.getMaterialInfo().m_localCached;
            // Removes the previous ad's seconds before this ad's are stored. With ads of 15 s and
            // 10 s (total 25), the first ad gives 25 − 0 = 25, and the second gives 25 − 15 = 10.
            adDuration = adDuration - beforeDuration;
            mADStartTime = System.currentTimeMillis();
            beforeDuration = adInfos.get(beforeADIndex).getMaterialInfo().m_playTime;

            // N0 marks the ad start; the duration argument is −1 because nothing has played yet.
            UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, -1, mid, aid, mtid, localCached);
            playUrl(adInfos.get(beforeADIndex).getMaterialInfo().m_filePath, NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX);//播放本地文件
            // Advanced after playUrl, so onCompletion and the next call see the following ad.
            beforeADIndex++;
        } else {
            showLivePlayer();
        }

        // The label is rebuilt after every switch. When live has taken over, addADTextView adds
        // nothing, because isADPlaying is then false.
        View adTextView = mFrameLayout.findViewWithTag(mTextViewTag);
        if (adTextView != null) {
            mFrameLayout.removeView(adTextView);
        }
        addADTextView();/*添加广告播放剩余时长 显示*/
    }


    @SuppressLint("RtlHardcoded")
    private void addADTextView() {
        // Does nothing without a player or outside the ad phase, which ends the refresh loop.
        if (mVideoPlayer != null && isADPlaying) {
            Message msg = Message.obtain();
            final int currentDuration = mVideoPlayer.getCurrentPosition();
            msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
            // Seconds left are the remaining pre-roll minus seconds played, floored at 0. With
            // adDuration 25 and a position of 4,000 ms the label reads 21.
            msg.arg1 = adDuration - currentDuration / 1000;
            if (msg.arg1 < 0)
                msg.arg1 = 0;

            // The label is looked up by tag and created only if missing; otherwise only its text
            // changes.
            mTextView = (TextView) mFrameLayout.findViewWithTag(mTextViewTag);
            View adTextView = mFrameLayout.findViewWithTag(mTextViewTag);
            if (adTextView == null) {
                mTextView = new TextView(mContext);
                mTextView.setTag(mTextViewTag);
                mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
                mTextView.setTextColor(Color.WHITE);
                mTextView.setTextSize(24);
                mTextView.setBackgroundColor(Color.BLACK);
                mTextView.setAlpha(0.6f);
                mTextView.setPadding(15, 5, 15, 5);
                FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layParams.gravity = Gravity.RIGHT;
                layParams.topMargin = 20;
                layParams.rightMargin = 60;
                mFrameLayout.addView(mTextView, layParams);
            } else {
                mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
            }
            // The same message comes back to this method every 500 ms, so the label keeps counting
            // down until removeADTextView drops it or the ad phase ends.
            if (mMainHandler != null)
                mMainHandler.sendMessageDelayed(msg, 500);/*广告剩余时长 显示刷新 每500毫秒刷新一次*/
        }
    }


    private void removeADTextView() {
        Log.i(TAG, "removeADTextView--------->start!");
        // The pending refresh is cancelled before the view goes, so addADTextView cannot re-add
        // the label.
        if (mMainHandler != null)
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
        if (mTextView != null && mFrameLayout != null) {
            mFrameLayout.removeView(mTextView);
            mTextView = null;
        }
    }

    private void showFloatAD() {
        // The image view is built once and then kept. Later shows only replay the grow animation,
        // because dissmissFloatAD shrinks it without removing it.
        if (mFloatImageView == null) {
            mFloatImageView = loadFloatImageView(mFloatADInfo.getPathurl());//初始化

            // Size and position come first in screen coordinates. refreshFloatADPosition rescales
            // them to the container once the image loads or the surface changes.
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(///浮动广告显示宽高位置
                    mFloatADInfo.getW(), mFloatADInfo.getH());
            layParams.leftMargin = mFloatADInfo.getX();
            layParams.topMargin = mFloatADInfo.getY();
            mFrameLayout.addView(mFloatImageView, layParams);

            //缩放动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
        } else {
            mFloatImageView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
        }

        isShowFloatAD = true;
        Log.d(TAG, "showFloatAD----------------->open float ad delay" + mFloatADInfo.getDuration() + " second close");
        Message msgFloatAD = Message.obtain();
        msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;

        // getDuration is in seconds: 10 hides the ad 10,000 ms later through the next toggle.
        if (mMainHandler != null)
            mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo.getDuration() * 1000);//浮动广告 浮动时长控制

        // Every show is reported once on the worker, with its display seconds as the duration.
        if (mThreadHandler != null) {
            Log.d(TAG, "showFloatAD-----------------report ad：(PELBEVEX live float ad)>mid：" + mFloatADInfo.getMid() + "   aid:" + mFloatADInfo.getAid() + "    mtid:" + mFloatADInfo.getMtid() + "  mSeriesContentID:" + mSeriesContentID + "   mProgramContentID:" + mProgramContentID);
            Map<String, Object> adParam = new HashMap<>();
            adParam.put("lmid", mFloatADInfo.getMid());
            adParam.put("laid", mFloatADInfo.getAid());
            adParam.put("lmtid", mFloatADInfo.getMtid());
            adParam.put("lbeforeDuration", mFloatADInfo.getDuration());
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, adParam).sendToTarget();//mThreadHandler 线程处理上报广告日志
        }
    }

    private void refreshFloatADPosition(int fw, int fH) {
        if (mFloatImageView != null && mFloatADInfo != null && mContext != null) {
            // Scales screen-based values to the container. With a 1920×1080 screen, a 960×540
            // container and an ad of 300×200 at (100, 50), the result is 150×100 at (50, 25);
            // adding 0.5 before the int cast rounds halves up.
            int vWidth = (int) (mFloatADInfo.getW() * 1.0f * fw / DisplayUtil.getScreenWidth(mContext) + 0.5);
            int vHeight = (int) (mFloatADInfo.getH() * 1.0f * fH / DisplayUtil.getScreenHeight(mContext) + 0.5);
            float pw = fw * 1.0f / (DisplayUtil.getScreenWidth(mContext) * 1.0f);
            float ph = fH * 1.0f / (DisplayUtil.getScreenHeight(mContext) * 1.0f);
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(
                    vWidth, vHeight);
            layParams.leftMargin = (int) (mFloatADInfo.getX() * 1.0f * pw + 0.5);
            layParams.topMargin = (int) (mFloatADInfo.getY() * 1.0f * ph + 0.5);
            layParams.width = vWidth;
            layParams.height = vHeight;
            mFloatImageView.setLayoutParams(layParams);
            Log.i(TAG, "refreshFloatADPosition fw:" + fw + "   fH:" + fH + "   vWidth:" + vWidth + "    vHeight:" + vHeight + "   pw:" + pw + "   ph:" + ph
                    + "   leftMargin:" + layParams.leftMargin + "    topMargin: " + layParams.topMargin);
        }
    }

    private void dissmissFloatAD() {
        if (mFloatImageView != null) {
            // Runs only when the view exists; otherwise no next toggle is scheduled and the float
            // cycle stops.
            mFloatImageView.clearAnimation();
            //缩放动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.0f, 1, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);

            isShowFloatAD = false;
            Log.d(TAG, "dissmissFloatAD-----------------FloatAD>close float ad delay " + mFloatADInfo.getInterval() + " second start!");
            Message msgFloatAD = Message.obtain();
            msgFloatAD.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
            // getInterval is in seconds; it sets how long the ad stays hidden before the next
            // show.
            if (mMainHandler != null)
                mMainHandler.sendMessageDelayed(msgFloatAD, mFloatADInfo.getInterval() * 1000);
        }
    }

    /**
     * The first surfaceCreated is what moves startup on to the worker's INIT step, so playback
     * cannot begin before the surface exists. A re-created surface (the app back from the
     * background) is handed to the player by surfaceChanged, and playback goes on.
     */
    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated start!");
            // isSurfaceInit is never reset, so INIT goes out once per session, and a later
            // surfaceCreated returns here.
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
            Log.i(TAG, "surfaceChanged---------------->start! format:" + format + "  width:" + width + "   height:" + height);
            // Reattaches the display only when the player and its inner media player exist and the
            // new surface is valid.
            if (mVideoPlayer != null && mVideoPlayer.mVideoPlayerAsyncOpt != null && mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null && holder.getSurface().isValid()) {
                mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer.setDisplay(holder);
            }
            // Posted to the main handler so the float ad is resized to the container's size. It
            // does nothing until the float image view exists.
            if (mMainHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                    }
                });
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only logs; reattaching is left to surfaceChanged when the surface returns.
            Log.i(TAG, "mSurfaceHolderCallback-----surfaceDestroyed--->start!");
        }
    };

    /**
     * Worker-side dispatch; each case runs to its end before the next queued message.
     */
    private void handleMessageThread(Message msg) {
        switch (msg.what) {
            case THREAD_HANDLER_FLAG_LOCK:
                lockStep();
                break;
            case THREAD_HANDLER_FLAG_INIT:
                // Order matters: the ad request needs the started service, and addProgram needs
                // both the ad map and the service.
                initVideoDataService();
                requestADInfo();
                addProgram();
                break;
            case THREAD_HANDLER_FLAG_RELEASE:
                // quit() then runs on the worker, after every message queued before RELEASE.
                quit();
                break;
            case THREAD_HANDLER_FLAG_REPORT_AD_LOG:
                if (msg.obj != null) {
                    // The map is built on the posting thread. lbeforeDuration holds seconds and is
                    // unboxed to int here.
                    Map<String, Object> adParam = (Map<String, Object>) msg.obj;
                    String lmid = (String) adParam.get("lmid");
                    String laid = (String) adParam.get("laid");
                    String lmtid = (String) adParam.get("lmtid");
                    int lbeforeDuration = (int) adParam.get("lbeforeDuration");
                    reportBeforADLogByThread(lmid, laid, lmtid, lbeforeDuration);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A field initializer with no looper argument, so this handler binds to the looper of the
     * thread that constructs the object; all view work and player creation run there. The callback
     * returns false, so Handler's own empty handleMessage runs as well.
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
                    // An ad that fails to prepare in time is abandoned, along with every ad after
                    // it.
                    if (isADPlaying) {
                        Log.d(TAG, "mHandler-----------------play ad timeout!play program!");
                        if (beforeInfos != null && beforeInfos.size() > 0) {
                            // Setting the index to the list size marks each remaining ad as done,
                            // so no later onCompletion tries to play one.
                            beforeADIndex = beforeInfos.size();
                        }
                        if (mTimerClass != null)
                            mTimerClass.closeVideoMonitor();
                        showLivePlayer();
                    } else {
                        // A live timeout goes straight to the caller; playback is not retried
                        // here.
                        callback.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);
                    }
                    break;
                case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE:
                    OnPrepared((LinkedHashMap<String, String>) msg.obj);
                    break;
                case MAIN_HANDLER_FLAG_THREAD_PREPARE://主线程中播放器启动
                    // Runs once the worker has resolved the URL: ads first when there are any,
                    // else live.
                    if (beforeInfos != null && beforeInfos.size() > 0) {
                        showADPlayer(beforeInfos);
                    } else
                        showLivePlayer();
                    break;
                case MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION:
                    // The caller gets onCompletion(0) before release() tears down the session;
                    // with no callback, nothing happens.
                    if (callback != null) {
                        callback.onCompletion(0);
                        release();
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Initializers run before the constructor body, so this "SD" default stays only when playInfo
     * gives no usable resolution.
     */
    private String mResolution = "SD";
    /**
     * Set by onError; it decides release's N22 code.
     */
    private boolean isErrorStatus = false;

    /**
     * Created on the first float show and removed and nulled in release.
     */
    private ImageView mFloatImageView = null;

    private ImageView loadFloatImageView(String imgURL) {

        // Without a context no view is made, and null is returned.
        if (mContext == null) {
            return null;
        }
        ImageView loadImageView = new ImageView(mContext);

        // An empty URL yields a blank view with no image request.
        if (imgURL.equals("")) {
            return loadImageView;
        }

        // The image loads asynchronously. When it is ready, a posted refresh resizes the view to
        // the container. Returning false from both listener methods leaves Glide's normal handling
        // in place, so the drawable is still set on the view.
        Glide.with(mContext).load(Uri.parse(imgURL)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (mMainHandler != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFrameLayout != null && mFloatImageView != null && mContext != null) {
                                refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                            }
                        }
                    });
                }
                return false;
            }
        }).into(loadImageView);
        return loadImageView;
    }

    /**
     * Kept so OnPrepared can apply it to each new VideoPlayer, since each playUrl replaces the
     * player.
     */
    private boolean mVideoSilent; // 静默状态

    /**
     * 设置是否为静默状态
     * @param silent
     */
    @Override
    public void setVideoSilent(boolean silent) {
        Log.i(TAG, "setVideoSilent: " + silent);
        // Stored even when there is no player yet, so it still takes effect at the next prepare.
        mVideoSilent = silent;
        if (mVideoPlayer != null) {
            mVideoPlayer.setVideoSilent(silent);
        }
    }

    @Override
    public void setBandWidth(int bandwidth) {
    }

    @Override
    public void takeScreenShot(OnTakeShotListener listener) {
        Log.w(TAG, "Using live media player, can't take screen shot!");
        if (listener == null) {
            return;
        }
        // Shots are refused while an ad plays, and the listener gets onTakeShotFailed. A null
        // listener returns with no callback.
        if (!isADPlaying()) {
            // Copying pixels from a SurfaceView needs API 24, which matches the @RequiresApi(N) on
            // takeShot.
            if (Util.SDK_INT >= 24) {
                Log.w(TAG, "Using surfaceView api < 24, Using CopyPixels to take screen shot");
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

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void takeShot(final OnTakeShotListener listener) {

        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            // Each side is capped on its own: a 1920×1080 surface gives a 960×540 bitmap, and an
            // 800×450 one keeps 800×450. PixelCopy scales the surface content to fit the bitmap.
            final Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth() >= 960 ? 960 : surfaceView.getWidth(), surfaceView.getHeight() >= 540 ? 540 : surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            //这里申请了一个新的线程，用于接收PixelCopy的回调
            final HandlerThread handlerThread = new HandlerThread("PixelCopier");
            handlerThread.start();
            // The result arrives on the "PixelCopier" thread, so the listener is called there and
            // not on the main thread. The thread quits once the copy has finished.
            android.view.PixelCopy.request(surfaceView, bitmap, new android.view.PixelCopy.OnPixelCopyFinishedListener() {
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
     * Null until START has run initPlayerSDK; release removes the view but keeps this field set.
     */
    private SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
}
