/*
 * Plays a live or time-shift stream, optionally preceded by pre-roll image or video ads, inside a
 * caller-supplied FrameLayout. initExoPlayer reads the "before_live" ad list and starts the first
 * phase: image ads through mImageAdShower, video ads through a separate ads ExoPlayer driven by
 * NewTVLiveAdsLoader, or the live player directly. When an ad phase ends, its callback builds the
 * live player. On the live player's first ready state, leftover ad views are removed and
 * onPrepared is reported. Buffering, completion and error events are forwarded to
 * NewTVPlayerInterface and logged through UploadLiveLogClass, and release tears down both players
 * and the views.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import tv.pelbevex.icntvplayersdk.playerutils.UploadLiveLogClass;

/**
 * Also acts as the MediaSourceFactory handed to AdsMediaSource in prepareAdsPlayer, so ad media is
 * built through createMediaSource below.
 */
public class NewTVLivePlayer extends NewTVBasePlayer implements MediaSourceFactory {

    private static final String TAG = NewTVLivePlayer.class.getSimpleName();

    /**
     * Created during construction, so it runs posted work on the looper of the thread that built
     * this player; stopAdsAndStartLive relies on it to serialize the switch to live.
     */
    private Handler mHandler = new Handler();
    /**
     * Set true each time prepareLive runs and cleared on the first ready-and-playing state, so the
     * one-time start work in mLiveEventListener runs once per live player.
     */
    private boolean mFirstToPlayLive;
    /**
     * Non-null only while the video ad phase is active; isADPlaying and isPlaying treat its
     * presence as "ad playing", and stopAdsAndStartLive uses null to detect that the switch
     * already happened.
     */
    private SimpleExoPlayer mAdsPlayer;
    private SimpleExoPlayer mLivePlayer;
    /**
     * Set when the before-live list holds at least one video entry; initExoPlayer only checks it
     * when no image pre-ad exists.
     */
    private boolean mHasPreVideoAds;
    private PlayerADManager.BeforeInfo lastBeforeInfo;
    private String lastAdUriString;
    /**
     * Remembered so players created later, in prepareLive or prepareAdsPlayer, start muted too.
     */
    private boolean mSilence;
    /**
     * Set by a live playback error so release does not send a second N22 log with the normal-end
     * code.
     */
    private boolean mPlayerError;
    /**
     * Read only when prepareLive builds the live source, so it must be set before the live phase
     * starts; ad sources always pass false.
     */
    private boolean ignoreH264Stream;

    private static final String TAG_AD_SURFACEVIEW = "exo_ad_surfaceview";
    private static final String TAG_LIVE_SURFACEVIEW = "exo_live_surfaceview";

    private FrameLayout rootFrameLayout;
    private NewTVRelayoutContainer adAspectRatioContentLayout;
    private NewTVRelayoutContainer liveAspectRatioContentLayout;
    private NewTVPlayerView livePlayerView;
    private NewTVPlayerView adPlayerView;
    private NewTVLiveAdsLoader mAdsLoader;

    public NewTVLivePlayer(Context context, FrameLayout frameLayout,
                                     NewTVPlayerInfo playerInfo,
                            NewTVPlayerInterface newTVPlayerListener,boolean useSurfaceView) {
        super(context, frameLayout, playerInfo, newTVPlayerListener);
        // parameterOk comes from the base constructor; when it is false the ads loader, log calls
        // and image shower setup are all skipped.
        if (!parameterOk) return;
        this.useSurfaceView = useSurfaceView;
        Log.i(TAG, "new NewTVLivePlayer useSurfaceView = ["+useSurfaceView+"]");
        mAdsLoader = new NewTVLiveAdsLoader(playerInfo);
        mAdsLoader.setAdsLoaderCallback(mAdsLoaderCallback);
        UploadLiveLogClass.getInstance().setPlayId();
        UploadLiveLogClass.getInstance().liveUploadLog_N21(mSeriesContentID,mPrice,mResolution);
        rootFrameLayout = frameLayout;
        rootFrameLayout.setBackgroundColor(Color.BLACK);
        mImageAdShower.init(frameLayout,mContext,mImageShowCallback,this);
    }

    /**
     * Order matters: prepareAdsAndContentSource must run first because it sets mHasPreImageAd and
     * mHasPreVideoAds. If both image and video pre-ads exist, the image branch wins and its finish
     * callback goes straight to prepareLive.
     */
    @Override
    void initExoPlayer() {
        super.initExoPlayer();
        prepareAdsAndContentSource();
        if (mHasPreImageAd){
            mImageAdShower.currentShowType(ImageAdShower.PRE_AD);
            mImageAdShower.showImageAdIfNeeded();
        }else if (mHasPreVideoAds){
            prepareAdsPlayer();
        }else {
            prepareLive();
        }
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public NewTVLivePlayer setIgnoreH264Stream(boolean ignoreH264Stream) {
        this.ignoreH264Stream = ignoreH264Stream;
        return this;
    }

    /**
     * Does nothing; the live URI is taken from mContentUriString when prepareLive runs.
     */
    @Override
    public void setDataSource(String uriString) {

    }

    @Override
    public boolean isADPlaying() {
        // Evaluates as (image ad showing) or (ads player exists), so a created but paused or
        // buffering ads player still counts as an ad.
        if (mImageAdShower != null && mImageAdShower.isImageAdPlaying() || mAdsPlayer != null){
            return true;
        }
        return false;
    }


    @Override
    public boolean isPlaying() {
        if (mImageAdShower != null && mImageAdShower.isImageAdPlaying()){
            return true;
        }
        if (mAdsPlayer != null) {
            return mAdsPlayer.getPlayWhenReady();
        }
        if (mLivePlayer != null) {
            return mLivePlayer.getPlayWhenReady();
        }
        return false;

    }

    @Override
    public void setVideoSize(int size) {
        if (livePlayerView != null) {
            livePlayerView.setVideoSize(size);
        }
    }

    @Override
    public void takeScreenShot(OnTakeShotListener listener) {
        // A null listener gets no callback at all.
        if (listener == null) return;
        if (!isADPlaying()) {
            if (!useSurfaceView) {
                TextureView textureView = getTextureView();
                // When the TextureView is missing, neither listener method is called.
                if (textureView != null) {
                    Bitmap bitmap = textureView.getBitmap();
                    if (bitmap != null) {
                        Log.e(TAG, "TextureView get bitmap success!!");
                        listener.onTakeShotSuccess(bitmap);
                    } else {
                        Log.e(TAG, "TextureView get bitmap failed!!");
                        listener.onTakeShotFailed();
                    }
                }
            } else if (Util.SDK_INT >= 24) {
                Log.w(TAG, "Using surfaceView api < 24, Using CopyPixels to take screen shot");
                takeShot(listener);
            } else {
                listener.onTakeShotFailed();
                Log.w(TAG, "Using surfaceView api < 24, Not support copy pixels from SurfaceView");
            }
        } else {
            listener.onTakeShotFailed();
            Log.w(TAG, "The AD is playing, can't take screen shot");
        }
    }

    @Override
    public void setBandWidth(int size) {

    }

    /**
     * Pausing and resuming only apply to play type 2, the mode prepareLive builds as not true
     * live; in true live these calls do nothing.
     */
    @Override
    public void pauseVideo() {
        if (mLivePlayer!=null && mNewTVPlayerInfo.getPlayType() == 2){
            mLivePlayer.setPlayWhenReady(false);
        }

    }

    @Override
    public void startVideo() {
        if (mLivePlayer!=null && mNewTVPlayerInfo.getPlayType() == 2){
            mLivePlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public int getDuration() {
        int duration = -1;
        if (mNewTVPlayerInfo.getPlayType() == 2) {
            if (mLivePlayer != null) {
                if (mLivePlayer.getContentDuration() != C.TIME_UNSET) {
                    duration = (int) mLivePlayer.getContentDuration();
                }
            }
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        if (mNewTVPlayerInfo.getPlayType() == 2) {
            if (mLivePlayer!=null) {
                return (int)mLivePlayer.getContentPosition();
            }
        }
        return 0;
    }

    @Override
    public void seekTo(long msec) {
        if (mNewTVPlayerInfo.getPlayType() == 2) {
            if (mLivePlayer!=null) {
                Log.i("AudioPlayer", "seekTo " + msec + " ms");
                mLivePlayer.seekTo(msec);
                mLivePlayer.setPlayWhenReady(true);
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    private void takeShot(OnTakeShotListener listener) {
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            // Each side is capped separately: a 1920x1080 view gives a 960x540 bitmap, an 800x600
            // view gives 800x540; PixelCopy scales the surface content into that size.
            Bitmap bitmap = Bitmap.createBitmap( surfaceView.getWidth() >= 960 ? 960:surfaceView.getWidth(),
                    surfaceView.getHeight() >= 540 ? 540:surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            HandlerThread handlerThread = new HandlerThread("PixelCopier");
            handlerThread.start();
            // The result arrives on the new "PixelCopier" thread, not the caller's thread, so the
            // listener must not touch views directly; the thread quits after the listener call. If
            // the SurfaceView is null, the listener is never called.
            PixelCopy.request(surfaceView,
                    bitmap,
                    new PixelCopy.OnPixelCopyFinishedListener() {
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
                    },
                    new Handler(handlerThread.getLooper()));
        }

    }

    /**
     * Returns a view only in TextureView mode; in SurfaceView mode, or before prepareLive, it is
     * null.
     */
    public TextureView getTextureView(){
        if (!useSurfaceView && livePlayerView != null){
            return livePlayerView.getTextureView();
        }
        return null;
    }

    public SurfaceView getSurfaceView(){
        if (useSurfaceView && livePlayerView != null){
            return livePlayerView.getSurfaceView();
        }
        return null;
    }

    @Override
    public void setVideoSilent(boolean silence) {
        // A repeated value returns early, so volume is only touched on a real change; each
        // existing player gets volume 0 or 1.
        if (mSilence == silence) return;
        mSilence = silence;
        if (mAdsPlayer != null && mAdsPlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  " + silence);
            mAdsPlayer.getAudioComponent().setVolume(silence ? 0f : 1f);
        }
        if (mLivePlayer != null && mLivePlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  " + silence);
            mLivePlayer.getAudioComponent().setVolume(silence ? 0f : 1f);
        }
    }

    @Override
    public void release() {
        // playerReleased is kept by the base class, so a second call only logs its callers.
        if (playerReleased) {
            Log.i(TAG, "Already released ingore" + getCallers(10));
            return;
        }
        // A live error already logged N22 with code 2, so code 1 is sent only for a normal
        // release.
        if (!mPlayerError){
            UploadLiveLogClass.getInstance().liveUploadLog_N22(mSeriesContentID,1,mPrice,mResolution);
        }
        setScreenOnWhilePlaying(false);
        // Passing true lets releaseAdsPlayer also clear mFrameLayout's child views; the live
        // player is released next and super.release runs last.
        releaseAdsPlayer(true);
        releaseLivePlayer();
        super.release();
    }


    /**
     * Builds a new live player and a new view container on each call, adding the container on top
     * of any ad container still in rootFrameLayout.
     */
    private void prepareLive() {
        if (playerReleased) {
            Log.w(TAG, "player already released");
            return;
        }
        Log.i(TAG, "prepareLivePlayer");
        // 1. Create a default SimpleExoPlayer
        mLivePlayer = new SimpleExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(trackSelector).build();
        mLivePlayer.addListener(mLiveEventListener);
        mLivePlayer.addAnalyticsListener(new EventLogger(trackSelector));
        FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParam.gravity = Gravity.CENTER;
        liveAspectRatioContentLayout = new NewTVRelayoutContainer(mContext);
        rootFrameLayout.addView(liveAspectRatioContentLayout,contentLayoutParam);

        livePlayerView = new NewTVPlayerView(mContext,liveAspectRatioContentLayout,useSurfaceView);
        if (mLivePlayer != null) {
            ExoPlayer.VideoComponent oldVideoComponent = mLivePlayer.getVideoComponent();
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(livePlayerView);
                if (useSurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView(livePlayerView.getSurfaceView());
                } else {
                    oldVideoComponent.clearVideoTextureView(livePlayerView.getTextureView());
                }
            }
        }

        ExoPlayer.VideoComponent videoComponent = mLivePlayer.getVideoComponent();
        videoComponent.addVideoListener(livePlayerView);
        if (useSurfaceView) {
            videoComponent.setVideoSurfaceView(livePlayerView.getSurfaceView());
        } else {
            Log.e(TAG, "set video texture view");
            videoComponent.setVideoTextureView(livePlayerView.getTextureView());
        }
        // Arms the one-time start work in mLiveEventListener for this player.
        mFirstToPlayLive = true;
        Log.i(TAG, "mContentUriString =" + mContentUriString);
        boolean isTrueLive = true; //是：真直播， 不是： 时移
        if (mNewTVPlayerInfo.getPlayType() == 2) {
            isTrueLive = false;
        }
        MediaSource contentMediaSource = buildMediaSource(Uri.parse(mContentUriString),isTrueLive,ignoreH264Stream);
        // For play type 2 with a saved position, the seek is issued before prepare and prepare is
        // told not to reset position or state, so playback starts at, for example, 120000 ms
        // instead of 0.
        if (mNewTVPlayerInfo.getPlayType() == 2 && mNewTVPlayerInfo.getStartPosition() > 0) {
            Log.i(TAG, "history position, seek to " + mNewTVPlayerInfo.getStartPosition());
            mLivePlayer.seekTo(mNewTVPlayerInfo.getStartPosition());
            mLivePlayer.prepare(contentMediaSource, false, false);
        } else {
            mLivePlayer.prepare(contentMediaSource);
        }
        // Applies a mute requested before this player existed.
        if (mSilence && mLivePlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  in prepare");
            mLivePlayer.getAudioComponent().setVolume(0f);
        }
        mLivePlayer.setPlayWhenReady(true);
        setScreenOnWhilePlaying(true);
    }

    /**
     * Builds the ads player and its own container above the root layout; the loader gets the
     * player so it can track ad playback.
     */
    private void prepareAdsPlayer(){
        Log.i(TAG, "prepareAdsPlayer");
        mAdsPlayer = new SimpleExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(trackSelector).build();
        mAdsLoader.setPlayer(mAdsPlayer);
        mAdsPlayer.addListener(mAdsEventListener);
        mAdsPlayer.addAnalyticsListener(new EventLogger(trackSelector));
        FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParam.gravity = Gravity.CENTER;
        adAspectRatioContentLayout = new NewTVRelayoutContainer(mContext);
        rootFrameLayout.addView(adAspectRatioContentLayout,contentLayoutParam);

        adPlayerView = new NewTVPlayerView(mContext,adAspectRatioContentLayout,useSurfaceView);
        if (mAdsPlayer != null) {
            ExoPlayer.VideoComponent oldVideoComponent = mAdsPlayer.getVideoComponent();
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(adPlayerView);
                if (useSurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView(adPlayerView.getSurfaceView());
                } else {
                    oldVideoComponent.clearVideoTextureView(adPlayerView.getTextureView());
                }
            }
        }
        ExoPlayer.VideoComponent videoComponent = mAdsPlayer.getVideoComponent();
        videoComponent.addVideoListener(adPlayerView);
        if (useSurfaceView) {
            videoComponent.setVideoSurfaceView(adPlayerView.getSurfaceView());
        } else {
            videoComponent.setVideoTextureView(adPlayerView.getTextureView());
        }
        // The last video entry from the before-live list is the content of this source and is
        // built as not true live.
        MediaSource contentMediaSource = buildMediaSource(Uri.parse(lastAdUriString),false,false);
        // Wraps that content with the ads loader, which inserts the earlier video pre-ads that
        // were registered through addPreAd.
        MediaSource mediaSourceWithAds = new AdsMediaSource(contentMediaSource, new DataSpec(Uri.EMPTY), mAdsLoader, this, mAdsLoader, null);
        mAdsPlayer.prepare(mediaSourceWithAds);
        // Buffer start is reported right after prepare, before the player reports any state, so
        // the caller shows loading during ad startup.
        if (mNewTVPlayerListener != null){
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
        }
        if (mSilence && mAdsPlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  in prepare");
            mAdsPlayer.getAudioComponent().setVolume(0f);
        }
        mAdsPlayer.setPlayWhenReady(true);
        setScreenOnWhilePlaying(true);
    }


    /**
     *设置广告集与直播源
     */
    private void prepareAdsAndContentSource() {
        if (mPlayerInfoMap != null) {
            Log.i(TAG, "prepareAdsAndContentSource: mAdInfoDatasMap != null");
            // Unchecked cast; entries are read as PlayerADManager.BeforeInfo, and a null or empty
            // list leaves all ad flags false.
            List<PlayerADManager.BeforeInfo> beforeLiveInfos = (List) mPlayerInfoMap.get("before_live");

            if (beforeLiveInfos != null && beforeLiveInfos.size() > 0) {
                Log.i(TAG,"add live before Ads");
                int totalBeforeAdPlayTime = 0;
                // Example: entries [video A 15s, image B, video C 10s] give a total of 25,
                // register A with the loader, send B to the image shower, and leave C as
                // lastAdUriString and lastBeforeInfo.
                for (int i = 0; i < beforeLiveInfos.size(); i++) {
                    PlayerADManager.BeforeInfo beforeInfo = beforeLiveInfos.get(i);
                    if (beforeInfo.materialInfo.m_type.equals("video")) {
                        totalBeforeAdPlayTime += beforeInfo.materialInfo.m_playTime;
                        lastAdUriString = beforeInfo.materialInfo.m_filePath;
                        lastBeforeInfo = beforeInfo;
                        mHasPreVideoAds = true;
                        // A video entry at the final index is not registered as an inserted ad
                        // because its URI becomes the content of the AdsMediaSource.
                        if (i != beforeLiveInfos.size()-1) {
                            addPreAd(beforeInfo);
                        }
                    }else {
                        addPreImageAd(beforeInfo);
                    }
                }
                // The total counts only video entries' play times and is passed to the loader with
                // the last video entry.
                mAdsLoader.setBeforeAdDuration(totalBeforeAdPlayTime);
                mAdsLoader.setLastBeforeInfo(lastBeforeInfo);
            }
        }
    }

    /**
     * Applies to whichever player views exist; either may still be null.
     */
    private void setScreenOnWhilePlaying(boolean screenOn){
        Log.i(TAG, "setScreenOnWhilePlaying   " + screenOn);
        if (adPlayerView != null) {
            adPlayerView.setScreenOnWhilePlaying(screenOn);
        }
        if (livePlayerView != null) {
            livePlayerView.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
     void addPreAd(PlayerADManager.BeforeInfo beforeInfo) {
         mAdsLoader.addPreAd(beforeInfo);
    }

    /**
     * Setting mHasPreImageAd here is what makes initExoPlayer start with the image ad branch.
     */
    @Override
     void addPreImageAd(PlayerADManager.BeforeInfo beforeInfo) {
        mHasPreImageAd = true;
        mImageAdShower.addPreImageAD(beforeInfo);
    }

    @Override
    public NewTVPlayerInfo getPlayerInfo() {
        return mNewTVPlayerInfo;
    }


    /**
     * completed=false releases the ads player and loader but keeps the views, so the ad container
     * stays until live is ready; completed=true also clears mFrameLayout's children.
     */
    private void releaseAdsPlayer(boolean completed) {
        Log.i(TAG, "releaseAdsPlayer");
        if (mAdsPlayer != null) {
            mAdsPlayer.release();
            mAdsPlayer = null;
        }
        if (mAdsLoader != null) {
            mAdsLoader.setAdsLoaderCallback(null);
            mAdsLoader.release();
            mAdsLoader = null;
        }
        if (completed && mFrameLayout != null) {
            if (mFrameLayout.getChildCount() > 0) {
                mFrameLayout.removeAllViews();
            }
        }
    }

    /**
     * Always clears mFrameLayout's children after releasing the player.
     */
    private void releaseLivePlayer() {
        Log.i(TAG, "releaseLivePlayer");
        if (mLivePlayer != null) {
            mLivePlayer.release();
            mLivePlayer = null;
        }
        if (mFrameLayout != null) {
            if (mFrameLayout.getChildCount() > 0) {
                mFrameLayout.removeAllViews();
            }
        }
    }

    /**
     * Bridges loader events to the live switch and the image shower's ad counter.
     */
    private NewTVLiveAdsLoader.AdsLoaderCallback mAdsLoaderCallback = new NewTVLiveAdsLoader.AdsLoaderCallback() {
        @Override
        public void onCompletion(int completeType) {
            Log.i(TAG, "最后一个前贴广告播放结束，开始播放live直播内容 ");
          // Only completion type 1 ends the ad phase; other types are only logged.
          if (completeType == 1){
              if (mNewTVPlayerListener != null) {
                  mNewTVPlayerListener.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);
              }
              stopAdsAndStartLive();
          }
        }
        @Override
        public void updateAdCounter(boolean ad, long duration) {
            mImageAdShower.updateAdCounter(ad,duration);
        }

        @Override
        public void onPrepared(int type) {
            Log.i(TAG,"onPrepared: type="+type);
        }

        // A loader timeout also abandons the ads and starts live.
        @Override
        public void onTimeout() {
            Log.i(TAG, "onTimeout");
            stopAdsAndStartLive();
        }

        @Override
        public void onAdStartPlaying() {
            Log.i(TAG, "on live video pre Ad startPlaying");
            if (mNewTVPlayerListener != null){
                mNewTVPlayerListener.onAdStartPlaying();
            }
        }
    };


    /**
     * Called from loader callbacks and the ads player's error path; posting moves the release and
     * prepare onto mHandler's looper.
     */
    private void stopAdsAndStartLive() {
        Log.i(TAG, "stop Play Ads, start to play live");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second request posted before the first ran finds the ads player already
                // released and does nothing, so live is prepared once.
                if (mAdsPlayer == null) {
                    return;
                }
                // false keeps the ad container on screen until the live player removes it on its
                // first ready state.
                releaseAdsPlayer(false);
                prepareLive();
            }
        });
    }

    private ImageAdShower.ImageAdShowCallback mImageShowCallback = new ImageAdShower.ImageAdShowCallback() {
        @Override
        public void imageAdFinish(int type) {
            // Acts only on the pre-ad finish while the image pre-ad flag is set; clearing the flag
            // afterward makes a repeated finish call a no-op.
            if (mHasPreImageAd && type == ImageAdShower.PRE_AD ) {
                Log.i(TAG, "Pre Image Ad showing finished, start playing Content");
                prepareLive();
                mHasPreImageAd = false;
            }
        }
        @Override
        public void onImageAdBufferStart() {
            if (mNewTVPlayerListener != null){
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            }
        }

        @Override
        public void onImageAdBufferEnd() {
            if (mNewTVPlayerListener != null){
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
            }
        }

        @Override
        public void onImageAdStartPlaying() {
            Log.i(TAG, "on live image pre Ad startPlaying");
            if (mNewTVPlayerListener != null){
                mNewTVPlayerListener.onAdStartPlaying();
            }
        }
    };

    private Player.EventListener mAdsEventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering is reported only while the ads player wants to play.
            if (playWhenReady) {
            updateAdBufferingStatus(playbackState);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Any ads playback error abandons the ads and starts live.
            stopAdsAndStartLive();
        }
    };

    /**
     * STATE_BUFFERING reports buffer start with 701 and PRE_AD_TYPE; every other state, ready,
     * ended or idle, reports end with 702.
     */
    private void updateAdBufferingStatus(int playbackState) {
        boolean isBuffering = (playbackState == Player.STATE_BUFFERING);
        if (mNewTVPlayerListener != null) {
            if (isBuffering) {
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.PRE_AD_TYPE);
            } else {
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
            }
        }
    }

    /**
     * Drives the one-time start work, buffering reports, completion for play type 2 and error
     * reporting for the live player.
     */
    private Player.EventListener mLiveEventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG, "mLiveEventListener onPlayerStateChanged playWhenReady=" + playWhenReady + "  playbackState=" + playbackState);
            // Runs once per live player: the first time it is both playing and ready.
            if (playWhenReady && playbackState == Player.STATE_READY ) {
                if (mFirstToPlayLive) {
                    mFirstToPlayLive = false;
                    // Sends the time in milliseconds from mPlayerStartBufferTime to the first
                    // ready state.
                    UploadLiveLogClass.getInstance().liveUploadLog_N24(mSeriesContentID,mPrice,mResolution,System.currentTimeMillis() - mPlayerStartBufferTime);
                    mImageAdShower.removePreAdImageIfExist();
                    mImageAdShower.startShowFloatADIfNeeded();
                    if (mNewTVPlayerListener != null) {
                        mNewTVPlayerListener.onPrepared(mSharpnessMap);
                    }
                    // The ad container may still be attached because the ad-to-live switch keeps
                    // views; it is removed only once live can show frames.
                    if (rootFrameLayout.indexOfChild(adAspectRatioContentLayout) != -1) {
                        rootFrameLayout.removeView(adAspectRatioContentLayout);
                    }
                }
            }
            // Every state change while playing updates buffering, including after the first ready
            // state.
            if (playWhenReady) {
                updateBufferingStatus(playbackState);
            }
            // Completion is reported only for play type 2; an ended true-live stream sends no
            // callback.
            if (playbackState == Player.STATE_ENDED) {
                if (mNewTVPlayerInfo.getPlayType() == 2) {
                    if (mNewTVPlayerListener != null) {
                        mNewTVPlayerListener.onCompletion(NewTVPlayerInterface.CONTENT_TYPE);
                    }
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            setScreenOnWhilePlaying(false);
            // Marks the error so release skips its normal-end log, then reports the error with
            // code 2018 to the listener.
            mPlayerError = true;
            UploadLiveLogClass.getInstance().liveUploadLog_N22(mSeriesContentID,2,mPrice,mResolution);
            if (mNewTVPlayerListener != null){
                mNewTVPlayerListener.onError(2018,0,"");
            }

        }
    };

    /**
     * STATE_BUFFERING logs N28 and reports 701 and CONTENT_TYPE start; any other state logs N23
     * and reports 702 end.
     */
    private void updateBufferingStatus(int playbackState) {
        boolean isBuffering = (playbackState == Player.STATE_BUFFERING);
        if (mNewTVPlayerListener != null) {
            if (isBuffering) {
                UploadLiveLogClass.getInstance().liveUploadLog_N28(mSeriesContentID,mPrice,mResolution);
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.CONTENT_TYPE);
            } else {
                UploadLiveLogClass.getInstance().liveUploadLog_N23(mSeriesContentID,mPrice,mResolution);
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
            }
        }
    }

    /**
     * Used when this object acts as the media source factory, as in prepareAdsPlayer; sources are
     * always built as not true live and without ignoring H.264.
     */
    @Override
    public MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri,false,false);
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_HLS, C.TYPE_OTHER};
    }
}
