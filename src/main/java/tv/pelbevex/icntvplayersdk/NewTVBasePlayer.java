/*
 * Abstract base for the SDK's players. The constructor validates its inputs, and a single-thread
 * executor then resolves the play URL off the calling thread. A Handler on the constructing
 * thread's looper finishes setup or reports failure. Resolution depends on the play type: VOD and
 * live video go through VideoDataService and fetch ad info, audio and CCTV VOD use the given URL,
 * and DRM live first passes a UDrm rights check. Across players, init and teardown are serialized
 * by the shared Constants.mSemaphoreUnit permit, which the init task takes and release's
 * background thread returns after VDS has been stopped.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.NewTvLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.NewTvVodLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.playerutils.PlayerBuildHelper;
import tv.pelbevex.vds.VideoDataService;

/**
 * NewTVPlayer base entity in core
 *
 * <p>the base entity to complete player basic functions.<br/>
 * conduct inherit will get the NewTVBasePlayer</p>
 */
abstract class NewTVBasePlayer implements BasePlayer, MediaSourceFactory {
    /**
     * Message code the init task sends to the handler once mContentUriString has been resolved, or
     * once resolution has failed.
     */
    private static final int ASYNC_INIT_FINISH = 100;


    static final String TAG = "NewTVBasePlayer";

    Context mContext;

    NewTVPlayerInfo mNewTVPlayerInfo;

    Map<String, Object> mPlayerInfoMap;

    /**
     * Built in initExoPlayer; buildMediaSource reads it, so media sources can only be built after
     * initExoPlayer has run.
     */
    private DataSource.Factory dataSourceFactory;


    /**
     * Written by the init task and read by the handler; null or empty means resolution failed. For
     * VOD and live, release also passes it to VDS stopPlay.
     */
    String mContentUriString = null;

    /**
     * Created in initNewTVPlayer; stays null when checkParameter fails, and the init task checks
     * for null before it sends its message.
     */
    NewTVPlayerHandler mNewTVPlayerHandler;

    NewTVPlayerInterface mNewTVPlayerListener;

    ImageAdShower mImageAdShower;

    DefaultTrackSelector trackSelector;

    public boolean useSurfaceView;

    FrameLayout mFrameLayout;

    private ExecutorService mExecutorService;

    private VideoDataService mVideoDataService;

    DefaultRenderersFactory renderersFactory;

    private String userAgent;

    private int mPlayType;
    /**
     * True only after checkParameter passes. When it is false, release sets playerReleased and
     * returns at once.
     */
    boolean parameterOk = false;
    /**
     * Set first thing in release; the runnables the handler posts check it, so a release that
     * lands before they run skips both initExoPlayer and the second release.
     */
    boolean playerReleased;

    boolean mContentPrepared;


    /**
     * 清晰度
     */
    LinkedHashMap<String, String> mSharpnessMap;
    String mSeriesContentID;//连续剧剧集ID（系列剧内容ID）
    String mProgramContentID;//单集（连续剧一集）ID
    float mPrice;
    /**
     * Passed to VDS start. It stays SD unless the player info gives a resolution that is non-null,
     * non-empty and not a single space.
     */
    String mResolution = "SD";
    /**
     * 该视频时长
     */
    long mDuration;
    long mSeekLocation;
    long mHistoryPositionMs;

    /**
     * 启动播放的时间
     */
    long mPlayerStartBufferTime;

    /**
     * 是否有前贴片图片广告
     */
    boolean mHasPreImageAd;


    /**
     * On invalid input the constructor returns early with parameterOk false, creating no handler,
     * executor or init task.
     */
    NewTVBasePlayer(Context context, FrameLayout framelayout, NewTVPlayerInfo newTVPlayerInfo, NewTVPlayerInterface newTVPlayerListener) {
        mContext = context;
        this.mNewTVPlayerInfo = newTVPlayerInfo;
        this.mNewTVPlayerListener = newTVPlayerListener;
        this.mFrameLayout = framelayout;

        Log.i(TAG, "New Player version=2.0.0 git reversion=d2cf43a");
        if (!checkParameter()) {
            return;
        }
        parameterOk = true;

        this.mPlayType = newTVPlayerInfo.getPlayType();
        this.mSeriesContentID = newTVPlayerInfo.getSeriesContentID();
        this.mProgramContentID = newTVPlayerInfo.getProgramContentID();
        this.mPrice = newTVPlayerInfo.getPrice();
        if (newTVPlayerInfo.getResolution() != null &&
                !newTVPlayerInfo.getResolution().equals("") &&
                !newTVPlayerInfo.getResolution().equals(" ")) {
            this.mResolution = newTVPlayerInfo.getResolution();
        }
        this.mDuration = newTVPlayerInfo.getDuration();
        // Must be set before initExoPlayer, because buildHttpDataSourceFactory passes it to the
        // HTTP factory.
        this.userAgent = Util.getUserAgent(context, "ExoPlayer");
        mPlayerStartBufferTime = System.currentTimeMillis();
        // Created before the init task is queued, because requestADInfo stores the pause, float
        // and flip ad info into it.
        mImageAdShower = new ImageAdShower();
        // Called last, so every field the init task reads is already set.
        initNewTVPlayer();
    }


    /**
     * Checks context, player info, layout and listener in that order, logging the first null one;
     * any null fails the check.
     */
    private boolean checkParameter() {
        Log.i(TAG, "checkParameter: ");
        if (mContext == null) {
            Log.i(TAG, "NewTVPlayer: mContext==null");
            return false;
        }
        if (mNewTVPlayerInfo == null) {
            Log.i(TAG, "NewTVPlayer: mNewTVPlayerInfo==null");
            return false;
        }
        if (mFrameLayout == null) {
            Log.i(TAG, "NewTVPlayer: mFrameLayout==null");
            return false;
        }
        if (mNewTVPlayerListener == null) {
            Log.i(TAG, "NewTVPlayer: mNewTVPlayerListener==null");
            return false;
        }
        return true;
    }

    /**
     * The handler is created first, because the init task sends its finish message to it.
     * PlayerBuildHelper is initialized with the application context before AsyncInit queues the
     * task on the new executor.
     */
    private void initNewTVPlayer() {
        this.mNewTVPlayerHandler = new NewTVPlayerHandler();
        this.mExecutorService = Executors.newSingleThreadExecutor();
        PlayerBuildHelper.getInstance().init(mContext.getApplicationContext());
        AsyncInit();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the player. An empty URL reports NETWORK_FAILED and then releases the player; a
     * non-empty URL leads to initExoPlayer. Both are posted rather than run inline, and both are
     * skipped if the player has been released meanwhile.
     */
    class NewTVPlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ASYNC_INIT_FINISH) {
                Log.e("SyncRequest", "receive ASYNC_INIT_FINISH message");
                // isEmpty also covers null, which is what a failed VDS lookup, a DRM rights
                // refusal or an exception in the init task leaves behind.
                if (TextUtils.isEmpty(mContentUriString)) {
                    Log.e(TAG, "handleMessage: PlayUrl is empty");
                    if (mNewTVPlayerListener != null) {
                        // Skipped after release, because release nulls the listener.
                        mNewTVPlayerListener.onError(PlayerConstants.NETWORK_FAILED, 0, null);
                    }

                    if (mNewTVPlayerHandler != null) {
                        mNewTVPlayerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!playerReleased)
                                    release();
                            }
                        });
                    }

                } else {
                    if (mNewTVPlayerHandler != null) {
                        mNewTVPlayerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!playerReleased)
                                    initExoPlayer();
                            }
                        });
                    }

                }

            }
        }
    }

    /**
     * Runs on the handler thread once a URL is known. It picks NewTVRenderersFactory for DRM live
     * and DefaultRenderersFactory otherwise, and sets up an adaptive track selector with default
     * parameters.
     */
    void initExoPlayer() {
        dataSourceFactory = buildDataSourceFactory();
        if (mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_CCTV_DRM_LIVE) {
            renderersFactory = new NewTVRenderersFactory(mContext);
        } else {
            renderersFactory = new DefaultRenderersFactory(mContext);
        }
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector =
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        trackSelector.setParameters(trackSelectorParameters);
    }

    /**
     * Set by the init task as soon as it starts running. Release interrupts it, and release's
     * teardown thread reads null as meaning the task never ran, so there is no permit to return.
     */
    private volatile Thread executorThread;

    /**
     * Queues the single init task. The task records its thread, takes the shared permit, resolves
     * mContentUriString by play type, and sends ASYNC_INIT_FINISH on both the normal path and the
     * exception path. The permit is not returned here; release's teardown thread returns it.
     */
    private void AsyncInit() {

        mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            executorThread = Thread.currentThread();
                            if (Constants.mSemaphoreUnit != null) {
                                Log.e("SyncRequest", "Acquire Semaphore");
                                // An interrupt from release does not end this wait; the task
                                // blocks until the previous player's teardown thread returns the
                                // permit.
                                Constants.mSemaphoreUnit.acquireUninterruptibly();
                            }
                                Log.e("SyncRequest", "Acquire Semaphore success");
                                if (mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_VOD ||
                                        mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_LIVE) {
                                    Log.i(TAG, "play video");
                                    // VDS must be started before dealUrlByVDS calls addProgram and
                                    // startPlay on it; the ad request runs between the two.
                                    initVideoDataService();
                                    requestADInfo();
                                    mContentUriString = dealUrlByVDS();
                                } else if (mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_AUDIO_VOD ||
                                        mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_AUDIO_LIVE) {
                                    Log.i(TAG, "play audio");
                                    mContentUriString = mNewTVPlayerInfo.getPlayUrl();
                                } else if (mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_CCTV_VOD) {
                                    mContentUriString = mNewTVPlayerInfo.getPlayUrl();
                                } else if (mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_CCTV_DRM_LIVE) {
                                    {
                                        String contentId = null;
                                        // The greedy .* makes the last contentid= followed by
                                        // digits win. For example, a?contentid=123&b=1 yields 123.
                                        // With no match, contentId stays null and the URL is left
                                        // unset.
                                        String regex = ".*contentid=(\\d+)";
                                        Pattern p = Pattern.compile(regex);
                                        Matcher matcher = p.matcher(mNewTVPlayerInfo.getPlayUrl());
                                        if (matcher.find()){
                                            contentId = matcher.group(1);
                                        }

                                        if (contentId != null) {
                                            Log.e(TAG, "drm sdk init params, playUrl:"+mNewTVPlayerInfo.getPlayUrl()+", contentId:" +contentId+ ", drm url:"+mNewTVPlayerInfo.getDrmUrl()+",appVersion:"+mNewTVPlayerInfo.getAppVersion()+",mac:"+SystemUtils.getMac(mContext));

                                            // Blocks the init task until the check returns. Any
                                            // value other than 0 leaves mContentUriString null, so
                                            // the handler reports NETWORK_FAILED.
                                            int ret = UDrm.getInstance().drmCheckRightsSync(contentId, mNewTVPlayerInfo.getDrmUrl(),
                                                    mNewTVPlayerInfo.getAppVersion(), SystemUtils.getMac(mContext));
                                            // 0 表示鉴权通过
                                            if (ret == 0) {
                                                mContentUriString = mNewTVPlayerInfo.getPlayUrl();
                                            }
                                        }else {
                                            Log.e(TAG, "parse contentId error, original url:"+mNewTVPlayerInfo.getPlayUrl());
                                        }
                                    }
                                }
                                if (mNewTVPlayerHandler != null)
                                    Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();

                        }catch (Exception e){
                            // ASYNC_INIT_FINISH is still sent, so the handler reports the error.
                            e.printStackTrace();
                            Log.e("SyncRequest", "Thread interrupt exception! exception = [" + e.getClass().getSimpleName() + "]");
                            if (mNewTVPlayerHandler != null)
                                Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                        }

                    }
                }
        );
    }

    /**
     * The ad hooks are empty in the base class; subclasses supply the insertion behavior.
     */
    void addPreAd(PlayerADManager.BeforeInfo beforeInfoNotify) {
    }

    void addPreImageAd(PlayerADManager.BeforeInfo beforeInfoNotify) {
    }

    void addMidAd(PlayerADManager.MiddleInfo middleInfoNotify) {
    }

    void addPostAd(PlayerADManager.AfterInfo afterInfoNotify) {
    }

    void addPostImageAd(PlayerADManager.AfterInfo afterInfoNotify) {
    }

    public abstract NewTVPlayerInfo getPlayerInfo();


    /**
     * Starts the VDS singleton with the device, app and CDN settings and mResolution. A failed
     * start is only logged, and the init task still goes on to dealUrlByVDS. If getInstance
     * returns null, mVideoDataService stays null, dealUrlByVDS throws, and the task's catch still
     * sends ASYNC_INIT_FINISH with no URL.
     */
    private void initVideoDataService() {
        Log.i(TAG, "initVideoDataService: ");
        mVideoDataService = VideoDataService.getInstance();
        boolean vdsInitResult = false;
        if (mVideoDataService != null) {
            vdsInitResult = mVideoDataService.start(mNewTVPlayerInfo.getDeviceId(), mNewTVPlayerInfo.getUuid(), mNewTVPlayerInfo.getAppKey(), mNewTVPlayerInfo.getChanneId(), mResolution, mNewTVPlayerInfo.getCdnDispatchURl(), mNewTVPlayerInfo.getDynamicKeyUrl());
        } else {
            Log.d(TAG, "initVideoDataService----------------->mVideoDataService getInstance is null!");
            return;
        }
        if (!vdsInitResult) {
            Log.i(TAG, "initVideoDataService----------------->vds start failed");
        } else {
            StringBuffer sBuffer = new StringBuffer();
            mVideoDataService.getVersion(sBuffer);
            Log.i(TAG, "initVideoDataService----------------->VDS Version:" + sBuffer.toString());
        }
    }

    private void unInitVDS() {
        if (mVideoDataService != null) {
            mVideoDataService.stop();
            Log.d(TAG, "VDS------stop-----------unInitVDS>");
        } else {
            Log.d(TAG, "VDS------stop-----------unInitVDS failed!>");
        }
    }

    /**
     * Copies the pause, float and flip entries of the ad map into mImageAdShower; a missing key
     * leaves that field unchanged. A null map or an entry of an unexpected type throws, and the
     * catch absorbs it so URL resolution continues.
     */
    private void requestADInfo() {
        Log.i(TAG, "requestADInfo: ");
        mPlayerInfoMap = PlayerADManager.getInstance().requestADInfo(mNewTVPlayerInfo);
        try {
            if (mPlayerInfoMap.get("pause") != null) {
                mImageAdShower.pauseinInfos = (List) mPlayerInfoMap.get("pause");
            }
            if (mPlayerInfoMap.get("float") != null) {
                mImageAdShower.mFloatADInfo = (FloatADInfo) mPlayerInfoMap.get("float");
            }
            if (mPlayerInfoMap.get("flip") != null) {
                mImageAdShower.mFlipADInfo = (FlipADInfo) mPlayerInfoMap.get("flip");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the play URL with VDS and asks startPlay to fill mSharpnessMap with key to URL
     * entries. A negative return or an empty map yields null. Otherwise the last entry whose key
     * contains DEFAULT_DEFINITION_FLAG wins, with the last entry of the map as fallback. For
     * example, with entries {A:u1, B-flagged:u2, C:u3} the result is u2, and with no flagged key
     * it is u3.
     */
    private String dealUrlByVDS() {
        Log.i(TAG, "dealUrlByVDS: ");
        StringBuffer sb = new StringBuffer();
        Log.i(TAG,
                "dealUrlByVDS-------------->before addProgram URL：" + mNewTVPlayerInfo.getPlayUrl());
        // VOD gets 102; every other type reaching here, which is live, gets 103.
        int programType = mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_VOD ? 102 : 103;

        mVideoDataService
                .addProgram(mNewTVPlayerInfo.getDhDecryption(), mNewTVPlayerInfo.getPlayUrl(), programType, sb);

        Log.i(TAG, "dealUrlByVDS-------------->after addProgram Url：" + sb.toString());
        mSharpnessMap = new LinkedHashMap<>();

        int startPlayReturnValue = mVideoDataService.startPlay(sb.toString(), mSharpnessMap);
        String result = "";

        if (startPlayReturnValue < 0 || mSharpnessMap == null || mSharpnessMap.size() == 0) {
            Log.i(TAG, "dealUrlByVDS---failed---startPlayReturnValue=" + startPlayReturnValue + "---mSharpnessMap==null");
            return null;
        } else {
            String definistionkey = "";
            String definistionvalue = "";
            Iterator iter = mSharpnessMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                definistionkey = entry.getKey().toString();
                definistionvalue = entry.getValue().toString();
                Log.d(TAG,
                        "dealUrlByVDS----------->definistionMap  definistionkey:"
                                + definistionkey + "   definistionvalue:" + definistionvalue);
                if (definistionkey.indexOf(PlayerConstants.DEFAULT_DEFINITION_FLAG) >= 0) {
                    result = definistionvalue;
                }
            }
            // No key carried the default flag, so the value of the map's final entry is used.
            if (TextUtils.isEmpty(result)) {
                result = definistionvalue;
            }
        }
        Log.i(TAG, "dealUrlByVDS: result="+result);
        return result;
    }

    @Override
    public abstract void setDataSource(String url);

    /**
     * DefaultDataSourceFactory delegates HTTP(S) URIs to the wrapped HTTP factory, which uses the
     * player's user agent, and handles file, asset and similar URIs itself.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(
            mContext, buildHttpDataSourceFactory());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    /**
     * Only HLS and TYPE_OTHER are built; every other inferred type throws. ignoreH264Stream takes
     * effect for live and VOD HLS.
     */
    MediaSource buildMediaSource(Uri uri, boolean ifLive, boolean ignoreH264Stream) {
        // Inferred from the URI path, so for example a path ending in .m3u8 gives TYPE_HLS.
        int type = Util.inferContentType(uri);
        // With ignoreH264Stream, the TS payload reader drops H.264 video streams. Only the HLS
        // branches use this factory.
        HlsExtractorFactory extractorFactory = ignoreH264Stream ? new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_IGNORE_H264_STREAM, true) : HlsExtractorFactory.DEFAULT;
        switch (type) {
            case C.TYPE_HLS:
                if (ifLive) {
                    return new HlsMediaSource.Factory(dataSourceFactory)
                        .setExtractorFactory(extractorFactory)
                        //网络错误处理策略
                        .setLoadErrorHandlingPolicy(new NewTvLoadErrorHandlingPolicy()).createMediaSource(uri);
                } else {
                    return new HlsMediaSource.Factory(dataSourceFactory)
                            .setExtractorFactory(extractorFactory)
                            //网络错误处理策略
                            .setLoadErrorHandlingPolicy(new NewTvVodLoadErrorHandlingPolicy()).createMediaSource(uri);

                }
            // Progressive sources ignore both ignoreH264Stream and the custom error policies; DASH
            // and SmoothStreaming reach the default branch and throw.
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * AdsMediaSource asks its MediaSourceFactory (the player) for each ad by MediaItem; the ad
     * media are built by the player's createMediaSource(Uri). The setters are never called by
     * AdsMediaSource and change nothing.
     */
    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        // Only the item's URI is used; any other properties of the MediaItem are dropped.
        return createMediaSource(mediaItem.playbackProperties.uri);
    }

    @Override
    public MediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmHttpDataSourceFactory(HttpDataSource.Factory drmHttpDataSourceFactory) {
        return this;
    }

    @Override
    public MediaSourceFactory setDrmUserAgent(String userAgent) {
        return this;
    }

    @Override
    public MediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        return this;
    }

    /**
     * For the log only: the caller chain of the method that asks, at most depth entries.
     */
    static String getCallers(int depth) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder callers = new StringBuilder();
        // 0 is getStackTrace, 1 this method, 2 the method that asks.
        for (int i = 3; i < trace.length && i < 3 + depth; i++) {
            // Each entry is formatted as a leading space followed by class.method:line. Depth 2
            // yields two entries, and a shallower stack yields fewer.
            callers.append(' ').append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                    .append(':').append(trace[i].getLineNumber());
        }
        return callers.toString();
    }

    /**
     * The base transport methods do nothing, and position and duration report 0 until a subclass
     * overrides them.
     */
    @Override
    public void pauseVideo() {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public void seekTo(long location) {

    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public abstract boolean isADPlaying();


    @Override
    public abstract boolean isPlaying();

    @Override
    public abstract void setVideoSize(final int size);

    @Override
    public abstract void setVideoSilent(boolean isSilent);

    /**
     * Up to the executor shutdown, release runs on the caller's thread. The VDS teardown and the
     * return of the permit happen on a new thread, so the caller never waits for them.
     */
    @Override
    public void release() {
        Log.i(TAG, "release Player");
        // Set before anything else, so runnables the handler has already posted see it and skip
        // their work.
        playerReleased = true;
        // A player that failed checkParameter set up no handler, executor, init or permit.
        if (!parameterOk) {
            return;
        }
        if (mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_CCTV_DRM_LIVE) {
            UDrm.getInstance().cancel();
        }
        // Nulling the listener keeps a pending NETWORK_FAILED report from reaching the caller
        // after release.
        mNewTVPlayerListener = null;
        mContext = null;

        if (mImageAdShower != null) {
            mImageAdShower.release();
            mImageAdShower = null;
        }
        Log.e("SyncRequest", "Begin shut down single thread pool");

        //interrupt request before request completed
        if (executorThread != null) {
            Log.e("SyncRequest", "Cancel the request!");
            // Interrupts blocking work in the init task, but not its acquireUninterruptibly wait.
            executorThread.interrupt();
        }
        // shutdownNow also discards the task if it has not started yet, in which case
        // executorThread stays null.
        mExecutorService.shutdownNow();

        Log.e("SyncRequest", "End shut down single thread pool");
        // VDS teardown and the semaphore release run on their own thread, off the caller. They
        // wait until the init task has ended, and the permit is returned only after stopPlay,
        // removeProgram and stop, so the next player's init starts once VDS has been stopped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits with no practical limit until the init task has finished, so VDS is
                    // never torn down while the task is still using it. If this thread is
                    // interrupted, teardown proceeds anyway.
                    mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The init task never started: it took no permit and did not use VDS.
                if (executorThread == null) {
                    return;
                }
                Log.d("SyncRequest", "VDS begin to stop play.");

                // Only VOD and live started VDS. If no URL was resolved, stopPlay is skipped, but
                // removeProgram and stop still run.
                if (mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_LIVE
                        || mNewTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_VOD) {
                    if (mContentUriString != null) {
                        VideoDataService.getInstance().stopPlay(mContentUriString);
                        mContentUriString = null;
                        Log.d("SyncRequest", "VDS end to stop play.");
                    }
                    Log.d("SyncRequest", "VDS begin to remove program.");
                    VideoDataService.getInstance().removeProgram();
                    Log.d("SyncRequest", "VDS end to remove program.");

                    Log.d("SyncRequest", "VDS begin to stop.");
                    VideoDataService.getInstance().stop();
                    Log.d("SyncRequest", "VDS end to stop.");
                }

                // Returned for every play type whose init task ran, including modes that never
                // touched VDS.
                if (Constants.mSemaphoreUnit != null) {
                    Log.e("SyncRequest", "Release semaphore");
                    Constants.mSemaphoreUnit.release();
                }

                Log.e("SyncRequest", "Release semaphore success");
            }
        }).start();
    }

}
