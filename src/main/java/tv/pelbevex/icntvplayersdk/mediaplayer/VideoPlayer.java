/*
 * Wraps a VideoPlayerAsyncOpt helper that does the actual playback work, and VideoPlayer forwards
 * its calls to that helper. The constructor sets the helper's proxy type, callback and start
 * position. If the URL is non-empty, it then opens it right away on the stored surface holder.
 * Most public methods check that the helper is non-null and otherwise only log, returning false or
 * 0 where a value is expected. Release runs stop, release and exit on the helper in that order.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;

/**
 * 播放器:负责播放以及播放相关的初始化
 */
public class VideoPlayer {
	/**
	 * Created once in the constructor and never replaced here; it is public, so callers can reach
	 * the helper directly.
	 */
	public VideoPlayerAsyncOpt mVideoPlayerAsyncOpt;
	private final String TAG = "VideoPlayer";
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Stays empty when the constructor receives a null or empty URL, and in that case nothing is
	 * opened.
	 */
	private String playURL = "";
    /**
     * Gives false when no helper exists; otherwise it reports the helper's own prepared state.
     */
    public boolean isPrepared() {
        if (mVideoPlayerAsyncOpt != null) {
            return mVideoPlayerAsyncOpt.isPrepared();
        } else {
            return false;
        }
    }
    /**
     * Same as the full constructor, with isNeedSemaphoreEnd fixed to true.
     */
    public VideoPlayer(Context mContext, String playURL,NewTVPlayerInterface callback, SurfaceHolder mSurfaceHolder,int proxyType,int startPosition) {
        this(mContext, playURL, callback, mSurfaceHolder, proxyType, true, startPosition);
    }
    public VideoPlayer(Context mContext, String playURL,NewTVPlayerInterface callback, SurfaceHolder mSurfaceHolder,int proxyType,boolean isNeedSemaphoreEnd,int startPosition) {
        Log.i(TAG, "proxyType=" + proxyType);
        // The helper is created first so the setters below configure it before openMediaPlayer can
        // start playback.
        this.mVideoPlayerAsyncOpt = new VideoPlayerAsyncOpt("mVideoPlayerAsyncOpt.thread", isNeedSemaphoreEnd);
        this.mVideoPlayerAsyncOpt.setProxyType(proxyType);
        this.mSurfaceHolder = mSurfaceHolder;
        this.mVideoPlayerAsyncOpt.setCallback(callback);
        this.mVideoPlayerAsyncOpt.setStartPosition(startPosition);

        // A null or "" URL skips opening; the helper is still built and configured, so later calls
        // such as setDataSource still reach it.
        if (playURL != null && !playURL.equals("")) {
            this.playURL = playURL;
            openMediaPlayer();
        } else {
            Log.d(TAG, "VideoPlayer:------------------->playInfo.getPlayUrl is null !");
        }
    }
    private void openMediaPlayer() {
        if (this.mVideoPlayerAsyncOpt != null) {
            // Uses the surface holder saved in the constructor, so that field must be set before
            // this runs.
            this.mVideoPlayerAsyncOpt.startPlayVideo(this.playURL, this.mSurfaceHolder);
        }
    }
    public void start() {
        if (this.mVideoPlayerAsyncOpt != null) {
            this.mVideoPlayerAsyncOpt.startMP();
        } else {
            Log.i(TAG, "start----------------->else to 1");
        }
    }
    public void pause() {
        if (this.mVideoPlayerAsyncOpt != null) {
            this.mVideoPlayerAsyncOpt.pause();
        } else {
            Log.i(TAG, "pause----------------->else to 1");
        }
    }
    public void setDataSource(String url) {
        if (this.mVideoPlayerAsyncOpt != null) {
            this.mVideoPlayerAsyncOpt.setDataSource(url);
        } else {
            Log.i(TAG, "setDataSource----------------->else to 1");
        }
    }
    public boolean isPlaying() {
        if (this.mVideoPlayerAsyncOpt != null) {
            return this.mVideoPlayerAsyncOpt.isPlaying();
        } else {
            Log.i(TAG, "isPlaying----------------->else to 1");
            return false;
        }
    }
    public void stop() {
        if (this.mVideoPlayerAsyncOpt != null) {
            this.mVideoPlayerAsyncOpt.stopMP();
        } else {
            Log.i(TAG, "stop----------------->else to 1");
        }
    }
    /**
     * Returns 0 instead of a duration when there is no helper.
     */
    public int getDuration() {
        if (this.mVideoPlayerAsyncOpt != null) {
            return this.mVideoPlayerAsyncOpt.getDuration();
        } else {
            Log.i(TAG, "getDuration----------------->else to 1");
            return 0;
        }
    }
    public int getCurrentPosition() {
        if (this.mVideoPlayerAsyncOpt != null) {
            return this.mVideoPlayerAsyncOpt.getCurrentPosition();
        } else {
            Log.i(TAG, "getCurrentPosition----------------->else to 1");
            return 0;
        }
    }
    /**
     * The value is passed to the helper unchanged.
     */
    public void seekTo(int mesc) {
        Log.i(TAG, "seekTo--------->seekTo start:" + mesc);
        if (this.mVideoPlayerAsyncOpt != null) {
            this.mVideoPlayerAsyncOpt.seekTo(mesc);
        } else {
            Log.i(TAG, "seekTo----------------->else to 1");
        }
    }
    /**
     * Stops playback before releasing, then exits the helper's worker. An exception in any step is
     * caught and printed, and the remaining steps are skipped.
     */
    public void release() {
        Log.i(TAG, "release--------->start");
        if (this.mVideoPlayerAsyncOpt != null) {
            try {
                Log.i(TAG, "release-------stop-->start");
                this.mVideoPlayerAsyncOpt.stopMP();
                Log.i(TAG, "release-------stop-->end");
                Log.i(TAG, "release-------release-->start");
                this.mVideoPlayerAsyncOpt.release();
                Log.i(TAG, "release-------release-->end");
                if (this.mVideoPlayerAsyncOpt != null) {
                    this.mVideoPlayerAsyncOpt.exit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "release--------->end");
    }
    /**
     * Hands the view straight to the helper.
     */
    public void setSurfaceView(SurfaceView mSurfaceView) {
        this.mVideoPlayerAsyncOpt.setSurfaceView(mSurfaceView);
    }
    /**
     * Forwards the silent flag to the helper, or only logs it when there is no helper.
     */
    public void setVideoSilent(boolean silent) {
        Log.i(TAG, "setVideoSilent: "+silent);
        if(mVideoPlayerAsyncOpt!=null){
            mVideoPlayerAsyncOpt.setVideoSilent(silent);
        }
    }
}
