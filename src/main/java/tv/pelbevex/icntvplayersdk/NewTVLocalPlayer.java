/*
 * Plays the one URL taken from NewTVPlayerInfo with ExoPlayer, inside a FrameLayout supplied by
 * the caller, and reports to a NewTVPlayerInterface listener. The constructor checks its four
 * arguments, then builds the data source, the media source, the player and a tagged SurfaceView,
 * and starts playback at once. A Player.EventListener turns the first ready state, errors and
 * finished seeks into listener callbacks. The BasePlayer control methods forward to mPlayer and do
 * nothing while it is null, which happens when construction stopped early or after release. The
 * surface view's tag is how initialisation, screenshots and release find the same view.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.NewTvLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.NewTvVodLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.util.LinkedHashMap;

public class NewTVLocalPlayer implements BasePlayer {
    private static final String TAG = "NewTVLocalPlayer";
    private static final String TAG_LOCAL_SURFACEVIEW = "LOCAL_SURFACEVIEW";
    private Context mContext;
    private FrameLayout mFrameLayout;
    private SurfaceHolder mSurfaceHolder;
    private NewTVPlayerInterface mNewTVPlayerListener;
    private NewTVPlayerInfo mNewTVPlayerInfo;
    private SimpleExoPlayer mPlayer;
    private String userAgent;
    private DataSource.Factory dataSourceFactory;
    private DefaultRenderersFactory renderersFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * If any argument is null, construction stops before initExoPlayer, so mPlayer and
     * mSurfaceHolder stay null and every control method below falls back to its null branch.
     */
    public NewTVLocalPlayer(Context context, FrameLayout frameLayout, NewTVPlayerInfo newTVPlayerInfo, NewTVPlayerInterface newTVPlayerListener) {
        mContext = context;
        mFrameLayout = frameLayout;
        mNewTVPlayerInfo = newTVPlayerInfo;
        mNewTVPlayerListener = newTVPlayerListener;

        if (!checkParameter()) {
            return;
        }

        initExoPlayer();
    }
    /**
     * Checks in a fixed order and logs only the first null it meets, so a failure names one
     * argument even if several are missing.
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
     * Set once, on the first ready-and-playing state, and never reset, so onPrepared reaches the
     * listener at most once per instance.
     */
    private boolean mFirstStartToPlay;
    void initExoPlayer() {
        userAgent = Util.getUserAgent(mContext, "ExoPlayer");
        // userAgent must be set first, because buildHttpDataSourceFactory reads it when this
        // factory is built.
        dataSourceFactory = buildDataSourceFactory();
        renderersFactory =
                new DefaultRenderersFactory(mContext, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        trackSelector.setParameters(trackSelectorParameters);
        // Only ever built as non-live here, so HLS streams get the VOD load-error policy. Content
        // types other than HLS and TYPE_OTHER throw out of the constructor, before the player and
        // its view are made.
        MediaSource contentMediaSource =
                buildMediaSource(
                        Uri.parse(mNewTVPlayerInfo.getPlayUrl()),
                        false);
        // A SimpleExoPlayer is required to set/clear a video SurfaceView on the player.
        mPlayer = new SimpleExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(trackSelector).build();
        mPlayer.addListener(mLocalEventListener);
        mPlayer.addAnalyticsListener(new EventLogger(trackSelector));
        // Taken before the view exists; on a SimpleExoPlayer this is the player itself, so the
        // null check below does not skip setVideoSurfaceView.
        ExoPlayer.VideoComponent videoComponent = mPlayer.getVideoComponent();

        SurfaceView localSurfaceView = createSurfaceView(TAG_LOCAL_SURFACEVIEW);
        mSurfaceHolder = localSurfaceView.getHolder();

        // The view is added with its tag, which is how takeShot and release find it later in the
        // same layout.
        mFrameLayout.addView(localSurfaceView);

        if (mPlayer != null) {
            ExoPlayer.VideoComponent oldVideoComponent = mPlayer.getVideoComponent();
            if (oldVideoComponent != null) {
                oldVideoComponent.clearVideoSurfaceView(localSurfaceView);
            }
        }

        if (videoComponent != null) {
            videoComponent.setVideoSurfaceView(localSurfaceView);
        }

        // Prepare comes before setPlayWhenReady(true), so playback starts as soon as the first
        // ready state arrives, and that state triggers onPrepared.
        mPlayer.prepare(contentMediaSource);
        mPlayer.setPlayWhenReady(true);
        setScreenOnWhilePlaying(true);
    }
    /**
     * Keep-screen-on belongs to the surface holder, so before initialisation or after release,
     * when the holder is null, this does nothing.
     */
    private void setScreenOnWhilePlaying(boolean isScreenOn) {
        if (mSurfaceHolder != null) {
            Log.i(TAG, "setScreenOnWhilePlaying =" + isScreenOn);
            mSurfaceHolder.setKeepScreenOn(isScreenOn);
        }
    }
    private Player.EventListener mLocalEventListener =  new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG, " onPlayerStateChanged playWhenReady=" + playWhenReady + "  playbackState=" + playbackState);
            // Both conditions are needed: a ready state while paused, or a play request still
            // buffering, does not count as first start.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                if (!mFirstStartToPlay) {
                    mFirstStartToPlay = true;
                    if (mNewTVPlayerListener != null) {
                        // The map passed to onPrepared is always empty here.
                        mNewTVPlayerListener.onPrepared(new LinkedHashMap<>());
                    }
                }
            }
        }
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Clears keep-screen-on first, so a failed stream no longer holds the display awake,
            // then reports fixed values: code 2018, extra 0 and an empty message.
            setScreenOnWhilePlaying(false);
            if(mNewTVPlayerListener!=null){
                mNewTVPlayerListener.onError(2018,0,"");
            }
        }

        @Override
        public void onSeekProcessed() {
            Log.i(TAG, "onSeekProcessed: ");
            // There is no null check here, but this listener is registered only after
            // checkParameter has confirmed that mNewTVPlayerListener is non-null.
            mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
        }
    };

    private SurfaceView createSurfaceView(String tag){
        // MATCH_PARENT in both directions, so the video view fills the FrameLayout it is added to.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        SurfaceView surfaceView = new SurfaceView(mContext);
        surfaceView.setTag(tag);
        surfaceView.setLayoutParams(layoutParams);
        return surfaceView;
    }

    private DataSource.Factory buildDataSourceFactory() {
        // DefaultDataSourceFactory handles local file, asset and content URIs itself and passes
        // http and https URIs to the HTTP factory below.
        return new DefaultDataSourceFactory(mContext,buildHttpDataSourceFactory());
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent);
    }
    private MediaSource buildMediaSource(Uri uri, boolean isLive) {
        // The type is inferred from the URI, mainly its extension: a path ending in .m3u8 gives
        // TYPE_HLS, a plain .mp4 gives TYPE_OTHER, and a DASH .mpd reaches the default branch.
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_HLS:
                if(isLive){
                    return new HlsMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new NewTvLoadErrorHandlingPolicy()).createMediaSource(uri);
                }else{
                    return new HlsMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new NewTvVodLoadErrorHandlingPolicy()).createMediaSource(uri);
                }

            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
        }
    }

    @Override
    public void setDataSource(String uri) {
    }

    @Override
    public void pauseVideo() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void startVideo() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }

    }

    @Override
    public void seekTo(long msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }

    }

    @Override
    public int getCurrentPosition() {
        if (mPlayer != null) {
            // getContentPosition is in milliseconds as a long; the int cast wraps beyond
            // Integer.MAX_VALUE ms, which is about 596 hours.
            return (int) mPlayer.getContentPosition();
        } else {
            return 0;
        }

    }

    @Override
    public int getDuration() {
        // -1 means no player or an unknown duration, e.g. before preparation.
        if (mPlayer != null && mPlayer.getContentDuration() != C.TIME_UNSET) {
            return (int) mPlayer.getContentDuration();
        } else {
            return -1;
        }

    }

    @Override
    public boolean isADPlaying() {
        // No advertising is played by this class, so this is always false.
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer != null) {
            // Reports the play request rather than actual output, so it is true while buffering or
            // after the end, as long as startVideo was the last call.
            return mPlayer.getPlayWhenReady();
        } else {
            return false;
        }

    }

    @Override
    public void setVideoSize(int mode) {
    }

    @Override
    public void setVideoSilent(boolean isSilent) {
        if (mPlayer != null) {
            // Volume is either 0 or full scale 1; the track keeps playing while silent.
            mPlayer.getAudioComponent().setVolume(isSilent?0:1);
        }
    }
    /**
     * The video is on a SurfaceView, so the shot is copied with PixelCopy, which exists from API
     * 24; below that it fails.
     */
    @Override
    public void takeScreenShot(final OnTakeShotListener listener) {
        // Without a listener there is nowhere to send the result, so it returns without calling
        // anything.
        if (listener == null) {
            return;
        }
        if (Util.SDK_INT >= 24) {
            takeShot(listener);
        } else {
            listener.onTakeShotFailed();
        }
    }

    /**
     * As NewTVPlayer: the bitmap is capped at 960x540, and the listener is called on a new
     * "PixelCopier" thread, which quits after that call. Without the SurfaceView (after release) no
     * callback fires.
     */
    @RequiresApi(api = 24)
    private void takeShot(final OnTakeShotListener listener) {
        // The layout is null after release, and the tag lookup fails before initialisation, so in
        // both cases nothing is copied.
        View surfaceView = mFrameLayout == null ? null : mFrameLayout.findViewWithTag(TAG_LOCAL_SURFACEVIEW);
        if (surfaceView instanceof SurfaceView) {
            // Each side is clamped on its own: a 1920x1080 view gives 960x540, a 640x360 view
            // stays 640x360, and PixelCopy scales the frame into the bitmap. A view not yet laid
            // out has size 0, which Bitmap.createBitmap rejects with an exception.
            final Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth() >= 960 ? 960 : surfaceView.getWidth(), surfaceView.getHeight() >= 540 ? 540 : surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            final HandlerThread handlerThread = new HandlerThread("PixelCopier");
            handlerThread.start();
            // The Handler on the new thread's looper makes PixelCopy deliver its result on that
            // thread.
            PixelCopy.request((SurfaceView) surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        listener.onTakeShotSuccess(bitmap);
                    } else {
                        listener.onTakeShotFailed();
                    }
                    // Quits only after the listener has returned, so each screenshot's thread ends
                    // once its single callback is done.
                    handlerThread.quitSafely();
                }
            }, new Handler(handlerThread.getLooper()));
        }
    }

    /**
     * This player offers no bandwidth list, so there is nothing to choose from.
     */
    @Override
    public void setBandWidth(int bandWidth) {
    }

    @Override
    public void release() {
        // This must come before mSurfaceHolder is cleared, or the keep-screen-on flag could no
        // longer be reset.
        setScreenOnWhilePlaying(false);
        if (mPlayer != null) {
            // The player is released before its surface view is removed, so it stops rendering
            // before the view goes away.
            mPlayer.release();
            mPlayer = null;
        }

        if (mFrameLayout != null) {
            View view = mFrameLayout.findViewWithTag(TAG_LOCAL_SURFACEVIEW);
            if (view != null) {
                mFrameLayout.removeView(view);
            }
            // Clearing the fields makes later calls take their null branches, so control methods
            // and takeShot do nothing after release.
            mFrameLayout = null;
        }

        if (mSurfaceHolder != null) {
            mSurfaceHolder = null;
        }
        mContext = null;
    }
}
