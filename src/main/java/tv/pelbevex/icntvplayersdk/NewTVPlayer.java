/*
 * Plays a VOD title through ExoPlayer, with video ads spliced in by NewTVAdsLoader and image ads
 * shown by ImageAdShower, and reports each playback event both to UploadVodLogClass and to the
 * host listener. The constructor builds the view tree and the ads loader. initExoPlayer builds the
 * player, binds it to the view and collects ads from PlayerADManager. Then it either prepares at
 * once or first shows a pre-roll image ad, whose finish callback calls prepare. ExoPlayer and
 * ads-loader callbacks are turned into buffer, completion and error events. release tears down the
 * player, the view and the ads loader, once only.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import tv.pelbevex.icntvplayersdk.playerutils.UploadVodLogClass;

/**
 * Acts as the player event listener and as the MediaSourceFactory that AdsMediaSource uses to
 * build ad media, so every ad URI goes through the same buildMediaSource path as the content.
 */
public final class NewTVPlayer extends NewTVBasePlayer implements MediaSourceFactory, Player.EventListener, VideoListener {
    private static final String TAG = NewTVPlayer.class.getSimpleName();

    /**
     * Compile-time switch for the Utils.log traces in the constructor, pause, start and seek.
     */
    private static final boolean DEBUG = true;
    private FrameLayout rootFrameLayout;
    private NewTVRelayoutContainer aspectRatioContentLayout;
    private NewTVPlayerView mNewTVPlayerView;
    private SimpleExoPlayer mExoPlayer;
    NewTVAdsLoader mAdsLoader;
    /**
     * Set by onPlayerError; release then skips its own exit log, because the error path has
     * already logged an end with code 2.
     */
    private boolean mPlayerError;
    /**
     * Set when the player reaches STATE_ENDED; like mPlayerError, it stops release from logging a
     * second end event.
     */
    private boolean mIsAllCompletion;

    /**
     * Stays false until prepare runs; setVideoSilent only changes the volume once this is true and
     * otherwise just records mSilence for prepare to apply.
     */
    private boolean mPlayerPrepared;
    private boolean mSilence;
    /**
     * Last playback state seen, so updateBufferingStatus runs only when the state really changes,
     * not on every playWhenReady toggle.
     */
    private int mPlayBackState;

    private TrackSelectorHelper mTrackSelectorHelper;
    /**
     * Makes the first-tracks bandwidth setup in onTracksChanged a one-time step; nothing resets
     * it.
     */
    private boolean mBandWidthUpdated = false;
    /**
     * Set by addPostImageAd; while true, content completion releases the player and holds back the
     * listener's onCompletion until the post image ad finishes.
     */
    private boolean mHasPostImageAd;

    public NewTVPlayer(Context context, FrameLayout root, NewTVPlayerInfo newTVPlayerInfo,NewTVPlayerInterface listener, boolean useSurfaceView) {
        super(context, root, newTVPlayerInfo, listener);
        // When the base class rejects the parameters, construction stops here, so the ads loader,
        // views and image shower stay unset for this instance.
        if (!parameterOk) {
            return;
        }
        // A new play id is set before the start log, so this start event and all later ones carry
        // the same id.
        UploadVodLogClass.getInstance().setPlayId();
        UploadVodLogClass.getInstance().vodPlayLog201T4N0_Start(mSeriesContentID, mProgramContentID, mPrice,mResolution,mDuration);

        // The ads loader gets the title duration at construction and is handed the player later,
        // in initExoPlayer.
        mAdsLoader = new NewTVAdsLoader(newTVPlayerInfo.getDuration());
        mAdsLoader.setNewTVPlayerInfo(newTVPlayerInfo);
        mAdsLoader.setAdsLoaderCallback(mAdsLoaderCallback);
        this.useSurfaceView = useSurfaceView;
        rootFrameLayout = root;
        // The aspect-ratio container fills the root and is centred, so letterboxing is drawn on
        // the black root background set below.
        FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParam.gravity = Gravity.CENTER;
        aspectRatioContentLayout = new NewTVRelayoutContainer(context);
        rootFrameLayout.setBackgroundColor(Color.BLACK);
        rootFrameLayout.addView(aspectRatioContentLayout, contentLayoutParam);
        mNewTVPlayerView = new NewTVPlayerView(context, aspectRatioContentLayout, useSurfaceView);

        // The image ad shower draws into the same root frame, above the video container, and
        // reports back through mImageShowCallback.
        mImageAdShower.init(rootFrameLayout, mContext, mImageShowCallback, this);
        if (DEBUG) {
            Utils.log(TAG, "new NewTVPlayer");
        }
    }

    public TextureView getTextureView() {
        // Only the view type picked at construction exists; asking for the other one gives null,
        // which takeScreenShot checks for.
        return useSurfaceView ? null : mNewTVPlayerView.getTextureView();
    }

    public SurfaceView getSurfaceView() {
        return useSurfaceView ? mNewTVPlayerView.getSurfaceView() : null;
    }

    @Override
    void initExoPlayer() {
        super.initExoPlayer();
        // renderersFactory and trackSelector are prepared by super.initExoPlayer, so that call
        // must come first.
        this.mExoPlayer = new SimpleExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(trackSelector).build();
        mAdsLoader.setPlayer(mExoPlayer);

        mExoPlayer.addListener(this);
        mExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
        mTrackSelectorHelper = new TrackSelectorHelper(trackSelector,mExoPlayer);
        //关联视频
        if (mExoPlayer != null) {
            ExoPlayer.VideoComponent oldVideoComponent = mExoPlayer.getVideoComponent();
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(mNewTVPlayerView);
                if (useSurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
                } else {
                    oldVideoComponent.clearVideoTextureView(mNewTVPlayerView.getTextureView());
                }
            }
        }

        ExoPlayer.VideoComponent videoComponent = mExoPlayer.getVideoComponent();
        videoComponent.addVideoListener(mNewTVPlayerView);
        if (useSurfaceView) {
            videoComponent.setVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
        } else {
            videoComponent.setVideoTextureView(mNewTVPlayerView.getTextureView());
        }

        // mHasPreImageAd is read right after this call, so a pre image ad only delays playback if
        // addPreImageAd was called back during buildMediaSource.
        PlayerADManager.getInstance().buildMediaSource(this);
        // With a pre image ad, prepare is deferred; mImageShowCallback.imageAdFinish(PRE_AD) calls
        // it once the image has been shown.
        if (!mHasPreImageAd) {
            prepare();
        } else {
            mImageAdShower.currentShowType(ImageAdShower.PRE_AD);
            mImageAdShower.showImageAdIfNeeded();
        }
    }

    @Override
    void addPreAd(PlayerADManager.BeforeInfo beforeInfo) {
        // The three video-ad hooks only hand ad info to the ads loader; AdsMediaSource places the
        // ads when prepare runs.
        mAdsLoader.addPreAd(beforeInfo);
    }

    @Override
    void addMidAd(PlayerADManager.MiddleInfo middleInfo) {
        mAdsLoader.addMidAd(middleInfo);
    }

    @Override
    void addPostAd(PlayerADManager.AfterInfo afterInfo) {
        mAdsLoader.addPostAd(afterInfo);
    }

    @Override
    void addPreImageAd(PlayerADManager.BeforeInfo beforeInfo) {
        // Also read by release: while this is still true the content was never started, so the
        // exit log reports position 0.
        mHasPreImageAd = true;
        mImageAdShower.addPreImageAD(beforeInfo);
    }

    @Override
    void addPostImageAd(PlayerADManager.AfterInfo afterInfo) {
        mHasPostImageAd = true;
        mImageAdShower.addPostImageAD(afterInfo);
    }


    @Override
    public void setDataSource(String dataSourceString) {
    }

    @Override
    public NewTVPlayerInfo getPlayerInfo() {
        return mNewTVPlayerInfo;
    }

    void prepare() {
        // The ads loader is prepared before the start position is passed to it and before the
        // AdsMediaSource that uses it is built.
        mAdsLoader.prepare();

        // A start position of 0 or less means play from the beginning; the ads loader receives the
        // value multiplied by 1000.
        boolean haveStartPosition = mNewTVPlayerInfo.getStartPosition() > 0;
        if (haveStartPosition) {
            mAdsLoader.seekToHistoryPosition(mNewTVPlayerInfo.getStartPosition() * 1000L);
        }

        // AdsMediaSource wraps the content and uses mAdsLoader for ad positions and this factory
        // for ad media.
        MediaSource contentMediaSource = buildMediaSource(Uri.parse(mContentUriString), false, false);
        MediaSource mediaSourceWithAds = new AdsMediaSource(contentMediaSource, new DataSpec(Uri.EMPTY), mAdsLoader, this, mAdsLoader, null);

        if (haveStartPosition) {
            // mHistoryPositionMs goes into the VodStart log in onPrepared, and mSeekLocation into
            // the SeekEnd log in onSeekProcessed.
            mHistoryPositionMs = mSeekLocation = mNewTVPlayerInfo.getStartPosition();

            UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(mSeriesContentID,  //发送seekstart日志
                    mProgramContentID,
                    mPrice,
                    mResolution,
                    mDuration,
                    mSeekLocation);

            if (mAdsLoader.hasPreAd()) {
                //only guarantee the seek will be performed after ads playing completed.
                mExoPlayer.seekTo(mSeekLocation);
            }
        }
        // resetPosition is false when a start position exists, so the seek queued above is kept
        // rather than reset to 0; resetState is false in both cases.
        mExoPlayer.prepare(mediaSourceWithAds, !haveStartPosition, false);
        mExoPlayer.setPlayWhenReady(true);

        // Applies a mute requested before prepare, since setVideoSilent only stored it while
        // mPlayerPrepared was false.
        if (mSilence && mExoPlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  in prepare");
            mExoPlayer.getAudioComponent().setVolume(0);
        }
        setScreenOnWhilePlaying(true);
        mPlayerPrepared = true;
    }

    @Override
    public void pauseVideo() {
        if (DEBUG) {
            Utils.log(TAG, "pauseVideo: ");
        }
        if (mExoPlayer != null) {
            setScreenOnWhilePlaying(false);

            //发送暂停开始日志
            UploadVodLogClass.getInstance().vodPlayLog201T4N12_PauseStart(mSeriesContentID,
                    mProgramContentID,
                    mPrice,
                    mResolution,
                    mDuration,
                    getCurrentPosition());

            mExoPlayer.setPlayWhenReady(false);
            mImageAdShower.showPauseImageView((int) mExoPlayer.getContentPosition());
        }
    }

    @Override
    public void startVideo() {
        if (mExoPlayer == null) {
            return;
        }
        setScreenOnWhilePlaying(true);
        if (DEBUG) {
            Utils.log(TAG, "startVideo: ");
        }
        //发送继续播放日志
        UploadVodLogClass.getInstance().vodPlayLog201T4N2_PauseEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, getCurrentPosition());

        mExoPlayer.setPlayWhenReady(true);
        mImageAdShower.removePauseImageView();
    }

    @Override
    public void seekTo(long msc) {
        if (DEBUG) {
            Utils.log(TAG, "seek to " + msc);
        }
        // Seeks are dropped while a video ad plays, so a user cannot skip past an ad.
        if (mExoPlayer != null && !mExoPlayer.isPlayingAd()) {
            // The requested position is kept in mSeekLocation, not the snapped one; for example,
            // seeking to 15000 with 10 s segments moves the player to 10000, but SeekStart and
            // SeekEnd both log 15000.
            mSeekLocation = msc;
            //发送seek日志
            UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(mSeriesContentID,  //发送seekstart日志
                    mProgramContentID,
                    mPrice,
                    mResolution,
                    mDuration,
                    msc);
            mImageAdShower.removePauseImageView();

            // Passes the target, multiplied by 1000, to the ads loader before the player seeks, so
            // its mid-roll state matches the new position.
            mAdsLoader.updateMidAdState(msc * 1000);

            //seek前短暂等待
            try {
                // Blocks the calling thread for 10 ms before the seek; an interrupt is swallowed
                // and the seek still goes ahead.
                Thread.sleep(10);
            } catch (Exception e) {

            }
            mExoPlayer.seekTo(toSegmentStartMs(msc)); //手动seek
            // A seek always resumes playback, even when the player was paused.
            mExoPlayer.setPlayWhenReady(true);
        } else if (mExoPlayer != null) {
            Log.i(TAG, "seekTo ignore due to playing Ads");
        }
    }

    /**
     * A seek lands on the start of the HLS segment that holds the position (ExoPlayer applies no
     * SeekParameters to HLS). Example: 15000 with 10 s segments gives 10000.
     */
    private long toSegmentStartMs(long positionMs) {
        Object manifest = mExoPlayer.getCurrentManifest();
        if (manifest instanceof HlsManifest) {
            // Segments are walked in order and the first whose end is past the target wins. A
            // target of exactly 10000 with 10 s segments ends the first at 10000, which is not
            // past it, so the second segment's start, 10000, is returned. A target beyond the last
            // segment, or a manifest that is not HLS, comes back unchanged.
            for (HlsMediaPlaylist.Segment segment : ((HlsManifest) manifest).mediaPlaylist.segments) {
                if (C.usToMs(segment.relativeStartTimeUs + segment.durationUs) > positionMs) {
                    return C.usToMs(segment.relativeStartTimeUs);
                }
            }
        }
        return positionMs;
    }

    @Override
    public int getCurrentPosition() {
        if (mExoPlayer == null) {
            return 0;
        }
        // Content position excludes ad time and is cut down to int milliseconds.
        return (int) mExoPlayer.getContentPosition();
    }

    @Override
    public int getDuration() {
        if (mExoPlayer == null) {
            return -1;
        }
        // Stays -1 until the content duration is known, and also after release, when the player is
        // null.
        if (mExoPlayer.getContentDuration() == C.TIME_UNSET) {
            return -1;
        } else {
            return (int) mExoPlayer.getContentDuration();
        }
    }

    @Override
    public boolean isADPlaying() {
        // A showing image ad counts as an ad even though the player itself is not in an ad group
        // then.
        if (mImageAdShower != null && mImageAdShower.isImageAdPlaying())
            return true;
        if (mExoPlayer != null) {
            return mExoPlayer.isPlayingAd();
        } else {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mExoPlayer != null) {
            // Reports the play/pause intent, so it is true while buffering and while a video ad
            // plays.
            return mExoPlayer.getPlayWhenReady();
        } else {
            return false;
        }
    }

    @Override
    public void setVideoSize(int display) {
        if(null != mNewTVPlayerView) {
            mNewTVPlayerView.setVideoSize(display);
        }
    }

    @Override
    public void setVideoSilent(boolean silent) {
        // Repeating the same value does nothing, so the volume is not set again.
        if (mSilence == silent) {
            return;
        }
        mSilence = silent;

        if (mPlayerPrepared && mExoPlayer != null && mExoPlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  " + mSilence);
            mExoPlayer.getAudioComponent().setVolume(silent ? 0 : 1);
        }
    }

    /**
     * 截取当前视频画面，结果通过listener回调；广告播放时截图失败
     */
    @Override
    public void takeScreenShot(final OnTakeShotListener listener) {
        if (listener == null) {
            return;
        }

        // While any ad is showing, the shot fails straight away and no frame is read.
        if (!isADPlaying()) {
            if (!useSurfaceView) {
                TextureView textureView = getTextureView();
                // If the TextureView is missing, the listener is not called at all.
                if (null != textureView) {
                    Bitmap bitmap = textureView.getBitmap();
                    if (null != bitmap) {
                        Log.e(TAG, "TextureView get bitmap success!!");
                        listener.onTakeShotSuccess(bitmap);
                    } else {
                        Log.e(TAG, "TextureView get bitmap failed!!");
                        listener.onTakeShotFailed();
                    }
                }
            } else {
                // PixelCopy from a SurfaceView needs API 24; below that the shot always fails.
                if (Util.SDK_INT >= 24) {
                    Log.w(TAG, "Using surfaceView api >= 24, Using CopyPixels to take screen shot");
                    takeShot(listener);
                } else {
                    listener.onTakeShotFailed();
                    Log.w(TAG, "Using surfaceView api < 24, Not support copy pixels from SurfaceView");
                }
            }
        } else {
            listener.onTakeShotFailed();
            Log.w(TAG, "The AD is playing, can't take screen shot");
        }
    }

    @Override
    public void setBandWidth(int bindWidth) {
        if (mExoPlayer != null && mTrackSelectorHelper != null) {
            Log.i(TAG,"setBandWidth :"+bindWidth);
            mTrackSelectorHelper.setBandWidth(bindWidth);
        }
    }

    @RequiresApi(api = 24)
    private void takeShot(final OnTakeShotListener listener) {
        SurfaceView surfaceView = getSurfaceView();
        if (null != surfaceView) {
            // The bitmap is capped at 960x540, and PixelCopy scales the frame into it; a 1920x1080
            // surface gives a 960x540 shot, while a 640x360 surface keeps its own size.
            final Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth() >= 960 ? 960 : surfaceView.getWidth(), surfaceView.getHeight() >= 540 ? 540 : surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            // A new "PixelCopier" thread is started for every shot, and the listener is called on
            // that thread, not on the caller's thread; the thread quits after that call.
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

        }
    }

    @Override
    public void release() {
        // playerReleased is kept by the base class, so a second call returns here and logs
        // nothing.
        if (playerReleased) {
            Log.i(TAG, "Already released ingore");
            return;
        }

        // The exit log uses code 1 and is sent only when neither the end code 0 nor the error code
        // 2 has been logged.
        if (!mIsAllCompletion && !mPlayerError) {
            long pos;
            if (!mHasPreImageAd && null != mExoPlayer) {
                pos = mExoPlayer.getContentPosition();
            } else {
                pos = 0;
            }

            //发送退出日志
            UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration, pos, 1);
        }

        if (mExoPlayer != null) {
            // The view is unbound from the player before the player is released, mirroring the
            // binding done in initExoPlayer.
            ExoPlayer.VideoComponent videoComponent = mExoPlayer.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.removeVideoListener(mNewTVPlayerView);
                if (useSurfaceView) {
                    videoComponent.clearVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
                } else {
                    videoComponent.clearVideoTextureView(mNewTVPlayerView.getTextureView());
                }
            }
            mExoPlayer.release();
            mExoPlayer = null;
        }
        setScreenOnWhilePlaying(false);
        if (mNewTVPlayerView != null) {
            mNewTVPlayerView.release();
        }

        if (mAdsLoader != null) {
            // The callback is cleared before the loader is released, so a late loader event cannot
            // reach this player after teardown.
            mAdsLoader.setAdsLoaderCallback(null);
            mAdsLoader.release();

        }
        if (mNewTVPlayerHandler != null) {
            // Drops every pending message on the base handler, so none runs after release.
            mNewTVPlayerHandler.removeCallbacksAndMessages(null);
        }
        super.release();
    }


    @Override
    public MediaSource createMediaSource(Uri uri) {
        // Called by AdsMediaSource for ad URIs; they are built with the same two false flags as
        // the content.
        return buildMediaSource(uri, false, false);
    }

    @Override
    public int[] getSupportedTypes() {
        // Ads may be DASH, HLS or other progressive media.
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.i(TAG, "onRenderedFirstFrame: ");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.i(TAG, "onTracksChanged: ");
        // Runs only on the first track change: it reads the available bandwidths, publishes them,
        // then applies the bandwidth from NewTVPlayerInfo when it is not 0.
        if (!mBandWidthUpdated && mTrackSelectorHelper != null) {
            mTrackSelectorHelper.updateBandWidth();
            if (mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onBandWidthUpdate(mTrackSelectorHelper.getBandWidths());
            }
            if (mNewTVPlayerInfo.getBandWidth() != 0) {
                mTrackSelectorHelper.setBandWidth(mNewTVPlayerInfo.getBandWidth());
            }
            mBandWidthUpdated = true;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.i(TAG, "onLoadingChanged: isLoading=" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(TAG, "onPlayerStateChanged: playWhenReady=" + playWhenReady
                + " playbackState=" + playbackState);

        switch (playbackState) {
            // STATE_ENDED logs the end with code 0 and the full duration as the position, and
            // marks completion so release does not log again.
            case Player.STATE_ENDED:
                setScreenOnWhilePlaying(false);
                UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID,
                        mProgramContentID,
                        mPrice,
                        mResolution,
                        mDuration,
                        mDuration,
                        0);
                mIsAllCompletion = true;
                break;
        }

        // Buffering events follow real state transitions only; repeated callbacks with the same
        // state are ignored.
        if (mPlayBackState != playbackState) {
            mPlayBackState = playbackState;
            updateBufferingStatus();
        }
    }

    private void updateBufferingStatus() {
        if (mPlayBackState == Player.STATE_BUFFERING) {
            //发送缓冲开始日志
            if (mContentPrepared) {
                UploadVodLogClass.getInstance().vodPlayLog201T4N13_BufferStart(mSeriesContentID,
                        mProgramContentID,
                        mPrice,
                        mResolution,
                        mDuration,
                        getCurrentPosition());
            }
            // Two buffer-start events are sent per transition: the generic 701 status, then the
            // type of what is playing now, content or an ad.
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            mNewTVPlayerListener.onBufferStart(getCurrentPlayingType());
        } else if (mPlayBackState == Player.STATE_READY) {
            //发送缓冲结束日志
            if (mContentPrepared) {
                UploadVodLogClass.getInstance().vodPlayLog201T4N4_BufferEnd(mSeriesContentID,
                        mProgramContentID,
                        mPrice,
                        mResolution,
                        mDuration,
                        getCurrentPosition());
            }
            // READY sends a single buffer-end event with the 702 status.
            mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
        }
    }

    private int getCurrentPlayingType() {
        // Falls back to the content type when there is no ads loader.
        int type = NewTVPlayerInterface.CONTENT_TYPE;
        if (mAdsLoader != null) {
            type = mAdsLoader.getCurrentPlayingType();
        }
        return type;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.i(TAG, "onRepeatModeChanged: repeatMode=" + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.i(TAG, "onShuffleModeEnabledChanged: shuffleModeEnabled=" + shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.i(TAG, "onPlayerError: " + error);
        setScreenOnWhilePlaying(false);
        // An error logs the end with code 2 and the full duration as the position, then tells the
        // listener with fixed codes.
        UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID,
                mProgramContentID,
                mPrice,
                mResolution,
                mDuration,
                mDuration,
                2);
        mPlayerError = true;
        if (mNewTVPlayerListener != null) {
            mNewTVPlayerListener.onError(2018, 0, "");
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.i(TAG, "onPositionDiscontinuity: reason=" + reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.i(TAG, "onPlaybackParametersChanged: ");
    }

    @Override
    public void onSeekProcessed() {
        Log.i(TAG, "onSeekProcessed: ");
        //发送seek结束日志
        UploadVodLogClass.getInstance().vodPlayLog201T4N1_SeekEnd(mSeriesContentID,
                mProgramContentID,
                mPrice,
                mResolution,
                mDuration,
                mSeekLocation);
        // A finished seek is also reported to the listener as a buffer end.
        mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
    }

    private void setScreenOnWhilePlaying(boolean screenOn) {
        if (null != mNewTVPlayerView) {
            mNewTVPlayerView.setScreenOnWhilePlaying(screenOn);
        }
    }

    NewTVAdsLoader.AdsLoaderCallback mAdsLoaderCallback = new NewTVAdsLoader.AdsLoaderCallback() {
        @Override
        public void onCompletion(int type) {
            Log.i(TAG, "onCompletion " + type);
            //正片播放完成且存在后贴片图片广告时，显示图片广告
            if (NewTVPlayerInterface.CONTENT_TYPE == type &&  mHasPostImageAd) {
                mImageAdShower.currentShowType(ImageAdShower.POST_AD);
                mImageAdShower.showImageAdIfNeeded();
                //立刻停止音视频播放
                if (mExoPlayer != null) {
                    ExoPlayer.VideoComponent videoComponent = mExoPlayer.getVideoComponent();
                    videoComponent.clearVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
                    mExoPlayer.release();
                    mExoPlayer = null;
                }
                mNewTVPlayerView.release();
            }
            // The listener's onCompletion for the content is held back in that case; imageAdFinish
            // reports completion with POST_AD_TYPE once the image ad ends.
            if (mNewTVPlayerListener != null &&
                    !(NewTVPlayerInterface.CONTENT_TYPE == type && mHasPostImageAd)) {
                mNewTVPlayerListener.onCompletion(type);
            }
        }

        @Override
        public void updateAdCounter(boolean showCurrentTime, long currentTime) {
            mImageAdShower.updateAdCounter(showCurrentTime, currentTime);
        }

        @Override
        public void onPrepared(int type) {
            Log.i(TAG, "onPrepared: type=" + type);
            // A prepared pre-roll ad ends the buffering the listener was shown at startup.
            if (NewTVPlayerInterface.PRE_AD_TYPE == type && mNewTVPlayerListener != null) {  //把buffer结束事件通知上层
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
            }

            if (NewTVPlayerInterface.CONTENT_TYPE == type) {
                // mContentPrepared turns on the buffer-start and buffer-end logs in
                // updateBufferingStatus.
                mContentPrepared = true;
                //发送vodStart日志
                UploadVodLogClass.getInstance().vodPlayLog201T4N7_VodStart(mSeriesContentID,  //发送起播事件
                        mProgramContentID,
                        mPrice,
                        mResolution,
                        mDuration,
                        mHistoryPositionMs,
                        System.currentTimeMillis() - mPlayerStartBufferTime);

                UploadVodLogClass.getInstance().vodPlayLog201T4N18_RealDuration(mSeriesContentID,
                        mProgramContentID,
                        getDuration());

                // Once content is ready, any leftover pre image ad is removed and float ads may
                // start.
                mImageAdShower.removePreAdImageIfExist();
                mImageAdShower.startShowFloatADIfNeeded();

                if (mNewTVPlayerListener != null) {
                    mNewTVPlayerListener.onPrepared(mSharpnessMap);
                }
            }

        }

        @Override
        public void onTimeout() {
            if (mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);
            }
        }

        @Override
        public void onAdStartPlaying() {
            Log.i(TAG, "on vod video pre Ad startPlaying");
            if (null != mImageAdShower) {
                // Float and clock ads are hidden when a video ad starts, so they do not sit on top
                // of it.
                mImageAdShower.dismissFloatAndClockAd();
            }
            if (null != mNewTVPlayerListener) {
                mNewTVPlayerListener.onAdStartPlaying();
            }
        }
    };

    ImageAdShower.ImageAdShowCallback mImageShowCallback = new ImageAdShower.ImageAdShowCallback() {
        @Override
        public void imageAdFinish(int type) {
            // After the pre image ad the content is prepared, and only then is the flag cleared;
            // until that point release still reports position 0.
            if (mHasPreImageAd && type == ImageAdShower.PRE_AD) {
                Log.i(TAG, "Pre Image Ad showing finished, start playing Content");
                prepare();
                mHasPreImageAd = false;
            } else if (mHasPostImageAd && type == ImageAdShower.POST_AD) {
                Log.i(TAG, "Post Image Ad showing finished, call onCompletion");
                if (mNewTVPlayerListener != null) {
                    mNewTVPlayerListener.onCompletion(NewTVPlayerInterface.POST_AD_TYPE);
                }
                mHasPostImageAd = false;
            }
        }

        @Override
        public void onImageAdBufferStart() {
            if (mNewTVPlayerListener != null) {
                // Image ad loading is reported as two buffer-start events, the ad type and the 701
                // status, matching the pair used for video buffering.
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            }
        }

        @Override
        public void onImageAdBufferEnd() {
            if (mNewTVPlayerListener != null) {
                // The matching end is also sent as two events: ad prepared and the 702 status.
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
            }
        }

        @Override
        public void onImageAdStartPlaying() {
            Log.i(TAG, "on vod image pre Ad startPlaying");
            if (null != mImageAdShower) {
                // Same as for video ads: float and clock ads are hidden before the listener is
                // told an ad has started.
                mImageAdShower.dismissFloatAndClockAd();
            }
            if (null != mNewTVPlayerListener) {
                mNewTVPlayerListener.onAdStartPlaying();
            }
        }
    };
}
