/*
 * Plays one video through an Android MediaPlayer whose queued operations run on this
 * HandlerThread. Public methods post message codes to mHandler, and handleMessage dispatches them
 * to the matching action methods in the order they were posted. startPlayVideo creates the player
 * and queues a reset followed by playUrl. playUrl may wait on the shared Constants.mSemaphoreEnd,
 * resolves the real address through VideoDataService and prepares asynchronously, and
 * releaseAction later gives that permit back. Once prepared, a 500 ms polling loop caches duration
 * and position, while player events are forwarded to the NewTVPlayerInterface callback.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.vds.VideoDataService;

/**
 * @constructor init HandlerThread and the handler that runs the MediaPlayer operations on it.
 * @function operate MediaPlayer: pause/start/stop/isPlaying
 * @function set playCallback: NewTVPlayerInterface, which is to notify the player info out here.
 * @function startPlayVideo: start to play video
 * @function seekTo: seek to a time point to play
 * @function exit: quit the handlerThread to end the play.
 */
public class VideoPlayerAsyncOpt extends HandlerThread implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener
{

    /**
     * Created fresh by startPlayVideoAction and set to null by releaseAction or quit. Public
     * methods test it before posting, and the actions test it again on the worker thread because
     * it may have been released in between.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * The address given to startPlayVideo; VideoDataService resolves it into the playable
     * mPlayURL, and stopPlayUrl passes it back to end that session.
     */
    public String handle;
    private int proxyType;//0-PELBEVEX 1-LETV
    /**
     * Set by onPrepared and cleared whenever a new source is opened; start, stop and seek actions
     * do nothing while it is false.
     */
    public boolean isPrepared;
    /**
     * Kept here instead of asking MediaPlayer: set by startAction, cleared by the pause, stop,
     * reset and release actions.
     */
    private boolean isPlaying;//pause play start
    /**
     * Set on a buffering-start info, so a buffering-end info is reported only when a start was
     * reported first.
     */
    private boolean isBufferStart=false;
    public String mPlayURL;

	
    private String TAG = "VideoPlayerAsyncOpt";
    private SurfaceHolder mSurfaceHolder;//surfaceview holder

	private NewTVPlayerInterface callback;
	
	private static final int PLAY_START = 1;
	private static final int PLAY_STOP = 2;
	private static final int PLAY_PAUSE = 3;
	private static final int PLAY_SEEKTO = 4;
	private static final int PLAY_RESET = 5;
	private static final int PLAY_RELEASE = 6;
	private static final int PLAY_PLAYURL = 7;
	private static final int PLAY_UPDATE_STATE = 8;
	private static final int PLAY_EXIT = 9;
	private static final int PLAY_ONCOMPLATION = 10;
	private static final int PLAY_STARTPLAYVIDEO = 11;
	private static final int PLAY_SETDATASOURCE = 12;
    /**
     * Message code for mMainHandler, also passed as the what value to onError when no playable
     * address could be opened.
     */
    protected static final int CDN_FAILED = 10001;
	private Handler mHandler;
    /**
     * Cached by the polling loop, so getCurrentPosition can be up to 500 ms old.
     */
    private int mCurrentPosition;
    private int mDuration=0;
    /**
     * Set by onCompletion; start, pause and seek are ignored until startPlayVideo or a new data
     * source clears it.
     */
    private boolean isOnCompletion;
    /**
     * Set by onError, so the completion MediaPlayer raises after an unhandled error is not
     * reported as a normal end.
     */
    private boolean isError;
    /**
     * Makes onPrepared reach the callback once per preparation, whichever of the duration poll or
     * the 3200 ms timer gets there first.
     */
    private boolean isThrowOnPrepared = false;
    /**
     * Filled by VideoDataService.startPlay with definition names mapped to addresses; a key
     * containing the flag below marks the default.
     */
    private LinkedHashMap<String, String> definistionMap;
    private final String DEFAULT_DEFINITION_FLAG="*";

    /**
     * startPlayUrl and stopPlayUrl both read this, so it must be set before startPlayVideo and
     * left unchanged until release.
     */
    public int getProxyType() {
        return proxyType;
    }

    public void setProxyType(int proxyType) {
        this.proxyType = proxyType;
    }

    public static Semaphore mSemaphore = new Semaphore(1);
    private SurfaceView mSurfaceView;

    private boolean mVideoSilent;
    /**
     * When true, playUrl takes a permit from Constants.mSemaphoreEnd before opening a source and
     * releaseAction returns it. Playback in instances sharing that semaphore therefore waits for
     * earlier ones to release.
     */
    private boolean mIsNeedSemaphoreEnd = true;
    /**
     * Milliseconds to seek to at the first preparation; zero or less starts at the beginning.
     */
    private int mStartPosition;

    public void setCallback(NewTVPlayerInterface calllback) {
		this.callback = calllback;
	}
	
    public void setStartPosition(int startPosition) {
        this.mStartPosition = startPosition;
    }

	public boolean isPrepared(){
		return this.isPrepared;
	}

	/**
	 * start() comes first because getLooper blocks until the started thread has its looper, so
	 * mHandler is bound to this thread's queue.
	 */
	public VideoPlayerAsyncOpt(String name,boolean isNeedSemaphoreEnd){
		super(name);
        this.mIsNeedSemaphoreEnd = isNeedSemaphoreEnd;
        Log.d(TAG, "-------init!!!");
		start();
		if (getLooper() == null) {
            Log.d(TAG, "-------getlooper is null!");
            
        }
		mHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {	
				VideoPlayerAsyncOpt.this.handleMessage(msg);
			}
		};
		mDuration=0;
	}

    /**
     * Built with no looper argument while the object is constructed, so it runs on the
     * constructing thread's looper. Open failures on the worker thread are passed through it to
     * onError.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CDN_FAILED:
                    /* 没有可用的播放地址，按错误通知 */
                    onError(mMediaPlayer, CDN_FAILED, 0);
                    break;

            }
        }
    } ;

    @Override
	public void run() {
		super.run();
	}

	@Override
	public boolean quit() {
        Log.d(TAG, "-------quit!!!");
        if(mHandler!=null){
            Log.d(TAG, "-------quit!!!mHandler==null");
            mHandler.removeMessages(PLAY_UPDATE_STATE);
            mHandler.removeMessages(PLAY_UPDATE_STATE);
            mHandler = null;
        }
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		interrupt();
		return super.quit();
	}
	
	public int getCurrentPosition(){
		return mCurrentPosition;
	}	
	/**
	 * Stays 0 until the first status poll after the current source is prepared.
	 */
	public int getDuration() {
		return mDuration;
	}
	
	/**
	 * Runs on this thread for every message posted to mHandler; PLAY_EXIT quits the thread from
	 * inside its own loop.
	 */
	private void handleMessage(Message msg){
		switch(msg.what){
			case PLAY_START:
				startAction();
				break;
			case PLAY_PAUSE:
				pauseAction();
				break;
			case PLAY_STOP:
                stopAction();
				break;
			case PLAY_RESET:
                resetAction();
				break;
			case PLAY_RELEASE:
                releaseAction();
				break;
			case PLAY_SEEKTO:
                seekToAction(msg.arg1);
				break;
			case PLAY_PLAYURL:
                playUrl((String)msg.obj);
				break;
			case PLAY_UPDATE_STATE:
                updateStatusAction();
				break;
			case PLAY_ONCOMPLATION:
                SetMediaPlayerDisplay();
				break;
			case PLAY_SETDATASOURCE:
                setDataSourceAction((String)msg.obj);
				break;
			case PLAY_EXIT:
                quit();
				break;
		}
	}

	
	public synchronized void updateStatusAction() {
        try {
            if (mMediaPlayer != null && isPrepared) {
                // Duration is read once per source (setDataSource and startPlayVideo put mDuration
                // back to 0). The first successful poll after preparation reports onPrepared to the
                // callback, unless the timeout in onPrepared already did.
                if(mDuration==0){
                    mDuration = mMediaPlayer.getDuration();
                    Log.i(TAG, "updateStatusAction----------------->duration:" + mDuration);
                    if(!isThrowOnPrepared){
                        Log.i(TAG, "onPrepared---------------->get Duration throw!");
                        callback.onPrepared(definistionMap);
                        isThrowOnPrepared=true;
                    }
                }
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            }else{
                Log.i(TAG,"updateStatusAction----------------->else");
            }
        }catch (Exception e){
            
        }
		// Reposts itself in every state, so polling runs every 500 ms from the first onPrepared
		// until quit removes pending PLAY_UPDATE_STATE messages. Exceptions from a player in a bad
		// state are swallowed so the loop keeps going.
		mHandler.sendEmptyMessageDelayed(PLAY_UPDATE_STATE, 500);
	}	

	public void startMP(){
        Log.i(TAG,"startMP----------------->");
		mHandler.sendEmptyMessage(PLAY_START);
	}
	
	private void startAction(){
        if(mMediaPlayer!=null && isPrepared) {
            Log.i(TAG,"startAction----------------->");
			if(isOnCompletion){
				Log.i(TAG,"startAction----------------->isOnCompletion is true!");
				return;
			}
            mMediaPlayer.start();
            isPlaying = true;
        }else{
            Log.i(TAG,"startAction----------------->else to");
        }
	}
	
	public void pause(){
        if(mMediaPlayer!=null){
		Log.i(TAG,"pause----------------->");
		mHandler.sendEmptyMessage(PLAY_PAUSE);
        }
	}
	
	private void pauseAction(){
        // Tests the local isPlaying flag, so a pause handled before startAction has run does
        // nothing.
        if(mMediaPlayer!=null && isPlaying) {
            Log.i(TAG, "pauseAction----------------->");
            if (isOnCompletion) {
                Log.i(TAG, "pauseAction----------------->onCompletion is true!");
                return;
            }
            mMediaPlayer.pause();
            isPlaying = false;
        }else{
            Log.i(TAG,"pause----------------->else to");
        }
	}
	
	public boolean isPlaying(){
        if(mMediaPlayer!=null) {
            Log.i(TAG, "isPlaying----------------->isPlaying:" + isPlaying);
            return isPlaying;
        }else{
            Log.i(TAG,"isPlaying----------------->else");
            return false;
        }
	}
	
	public void stopMP(){
        if(mMediaPlayer!=null) {
            Log.i(TAG, "stopMP----------------->");
            mHandler.sendEmptyMessage(PLAY_STOP);
        }
	}
	
	private void stopAction(){
        if(mMediaPlayer!=null && isPrepared) {
            Log.i(TAG, "stopAction----------------->");
            mMediaPlayer.stop();
            isPlaying = false;
        }else{
            Log.i(TAG,"stopAction----------------->else");
        }
	}

	public void reset(){
        Log.i(TAG,"reset----------------->");
		if(mMediaPlayer!=null) {
			mHandler.sendEmptyMessage(PLAY_RESET);
		}
	}
	
	private void resetAction(){
        Log.i(TAG, "resetAction----------------->threadname" + this.currentThread().getName());
        if(mMediaPlayer!=null) {
		    mMediaPlayer.reset();
            isPlaying = false;
        }
	}

	public void release(){
        Log.i(TAG, "release----------------->");
        if (mMediaPlayer != null) {
            mHandler.sendEmptyMessage(PLAY_RELEASE);
        }
	}
	
	/**
	 * Called from the release message and also directly from onCompletion; synchronized with the
	 * poll and seek actions. After releasing the player, it ends the VideoDataService session and
	 * returns the permit taken in playUrl.
	 */
	private synchronized void releaseAction(){
        Log.i(TAG, "releaseAction----------------->");
        if(mMediaPlayer!=null){
		    mMediaPlayer.release();
            isPlaying = false;
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);

            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
		
            stopPlayUrl(this.handle);
            if(this.mIsNeedSemaphoreEnd){
                Log.i(TAG, "mIsNeedSemaphoreEnd=" + mIsNeedSemaphoreEnd);
                Log.i(TAG, "releaseAction--------Sem----------->release mSemaphoreEnd start!");
                Constants.mSemaphoreEnd.release();
                Log.i(TAG, "releaseAction--------Sem----------->release mSemaphoreEnd finish!");
            }
            // A later release (after completion or an error already released it) finds nothing.
            mMediaPlayer = null;
        }
	}

    public void seekTo(int milliseconds){
        Log.i(TAG, "seekTo--------->seekTo start!");
        if(mMediaPlayer!=null) {
            // Message.obtain reuses a pooled message; the target time travels in arg1.
            Message msg=Message.obtain();
            msg.what = PLAY_SEEKTO;
            msg.arg1 = milliseconds;
            mHandler.sendMessage(msg);
        }else{
            Log.i(TAG,"seekToAction----------------->else");
        }
    }

	public void exit(){
		mHandler.sendEmptyMessage(PLAY_EXIT);
	}

    /**
     * Registers this as seek listener before each seek, so onSeekComplete can restart playback and
     * report the buffer end.
     */
    private synchronized void seekToAction(int milliseconds){

        try {
            if (mMediaPlayer != null && isPrepared) {
                Log.i(TAG, "seekToAction----------------->start ");
                if (isOnCompletion) {
                    Log.i(TAG, "pauseAction----------------->onCompletion is true!");
                    return;
                }
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.seekTo(milliseconds);
            } else {
                Log.i(TAG, "seekToAction----------------->else ");
            }
        }catch (java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }catch (java.lang.SecurityException e){
            e.printStackTrace();
        }catch (java.lang.IllegalStateException e){
            e.printStackTrace();
        }catch (java.lang.Exception e){
            
        }
    }

	/**
	 * Switches the same player to another address, such as a different definition from
	 * definistionMap. mDuration is cleared here, on the caller's thread, so the next poll reads
	 * the new duration and reports onPrepared again.
	 */
	public void setDataSource(String definitionUrl) {
        if(mMediaPlayer!=null) {
            mDuration = 0;
            Log.i(TAG, "setDataSource----------------->definitionUrl:" + definitionUrl);
            Message msg = Message.obtain();
            msg.what = PLAY_SETDATASOURCE;
            msg.obj = definitionUrl;
            mHandler.sendMessage(msg);
        }
	}

    /**
     * Unlike playUrl, passes the address straight to MediaPlayer without VideoDataService and
     * calls the blocking prepare, so this thread waits until the source is ready. Each open
     * failure is reported as CDN_FAILED.
     */
    public void setDataSourceAction(String definitionUrl) {
        if(mMediaPlayer!=null) {
            Log.i(TAG, "setDataSourceAction----------------->definitionUrl:" + definitionUrl);
            try {
                // reset puts the player back in the idle state that setDataSource requires.
                mMediaPlayer.reset();
                if(mSurfaceHolder!=null && mSurfaceHolder.getSurface().isValid()){
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                }
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnInfoListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                isOnCompletion = false;
                isError = false;
                // A null or empty address leaves the player reset and idle, with no error
                // reported.
                if (definitionUrl != null && !definitionUrl.equals("")) {
                    mMediaPlayer.setDataSource(definitionUrl);
                    isPrepared = false;
                    mMediaPlayer.prepare();

                }
            }catch (IllegalArgumentException e){
                Log.i(TAG, "setDataSourceAction----------------->IllegalArgumentException");
                e.printStackTrace();
                mMainHandler.sendEmptyMessage(CDN_FAILED);
            }catch (SecurityException e){
                Log.i(TAG, "setDataSourceAction----------------->SecurityException");
                e.printStackTrace();
                mMainHandler.sendEmptyMessage(CDN_FAILED);
            }catch (IllegalStateException e){
                Log.i(TAG, "setDataSourceAction----------------->IllegalStateException");
                e.printStackTrace();
                mMainHandler.sendEmptyMessage(CDN_FAILED);
            }catch (IOException e){
                Log.i(TAG, "setDataSourceAction----------------->IOException");
                e.printStackTrace();
                mMainHandler.sendEmptyMessage(CDN_FAILED);
            }
        }else{
            Log.i(TAG, "setDataSourceAction----------------->else 1");
        }
    }

    private void SetMediaPlayerDisplay() {
        if(mMediaPlayer!=null) {
            Log.i(TAG, "SetMediaPlayerDisplay----------------->");
        }else{
            Log.i(TAG, "SetMediaPlayerDisplay----------------->else");
        }
     }

	/**
	 * Clears the completion, error, playing and prepared flags and the cached duration before
	 * anything is queued. Polls and callbacks for the old source then see an unprepared player. A
	 * null or empty address is only logged.
	 */
	public void startPlayVideo(String playUrl, SurfaceHolder holder){
        Log.i(TAG, "startPlayVideo--------->start!");
        if(playUrl!=null && !playUrl.equals("")){
			this.handle = playUrl;
			this.mSurfaceHolder = holder;
            this.isOnCompletion = false;
            this.isError = false;
            this.isPlaying = false;
            isPrepared = false;
            mDuration = 0;
            startPlayVideoAction();
        }else{
            Log.d(TAG ,"playUrl is null");
        }
	}


	/**
	 * Creates the MediaPlayer on the caller's thread, then queues PLAY_RESET before PLAY_PLAYURL;
	 * the handler runs them in that order on the worker thread.
	 */
	public void startPlayVideoAction(){
        mMediaPlayer = new MediaPlayer();
        reset();
		Message msg=Message.obtain();
        msg.what = PLAY_PLAYURL;
		msg.obj = handle;
        mHandler.sendMessage(msg);
	}

	public void playUrl(String handle) {
		Log.i(TAG, "playUrl--------->start!");
        this.handle = handle;

          try {
            // 判断是否需要等待mediaplayer信号量
            if (mIsNeedSemaphoreEnd) {
                Log.i(TAG, "mIsNeedSemaphoreEnd=" + mIsNeedSemaphoreEnd);
                try {
                    Log.i(TAG, "playUrl--------Sem----------->request mSemaphoreEnd start!");
                    // Blocks this thread until a permit is free, and later messages for this
                    // player queue behind it. An interrupt ends the wait without a permit and
                    // playback goes on.
                    Constants.mSemaphoreEnd.acquire();
                    Log.i(TAG, "playUrl--------Sem----------->request mSemaphoreEnd finish!");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 判断surfaceview是否初始化成功
            if (mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }

            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);

            // 根据代理类型调用相应的代理
            mPlayURL = startPlayUrl(handle);

            // null means VideoDataService failed, and an empty string comes from a proxy type that
            // sets no address; both end in CDN_FAILED.
            if (mPlayURL != null && !mPlayURL.equals("")) {
                mMediaPlayer.setDataSource(mPlayURL);
                Log.i(TAG, "playUrl--------->before prepare " + mPlayURL);
                isPrepared = false;
                // Returns at once; onPrepared continues the startup when the source is ready.
                mMediaPlayer.prepareAsync();
            } else {
                Log.i(TAG, "mPlayURL == null");
                mMainHandler.sendEmptyMessage(CDN_FAILED);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            mMainHandler.sendEmptyMessage(CDN_FAILED);
        }catch (IllegalStateException e){
            e.printStackTrace();
            mMainHandler.sendEmptyMessage(CDN_FAILED);
        }catch (IOException e){
            e.printStackTrace();
            mMainHandler.sendEmptyMessage(CDN_FAILED);
        }
	}

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared------------------->ts:" + System.currentTimeMillis());
        isPrepared = true;
        // The start position (ms) is applied once, on the first preparation.
        if (mStartPosition > 0) {
            // This seek later triggers onSeekComplete, which posts another start and reports a
            // seek buffer end.
            mp.seekTo(mStartPosition);
            mStartPosition = 0;
        }
		try{
			// startMP only posts PLAY_START, so the start runs on the worker thread after this
			// callback returns.
			startMP();
		}catch(java.lang.Exception e){
			e.printStackTrace();
		}

        // Reopened for each preparation. The first duration poll or, failing that, the 3200 ms
        // timer reports onPrepared, and the flag stops the other one.
        isThrowOnPrepared=false;
        mHandler.sendEmptyMessage(PLAY_UPDATE_STATE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isThrowOnPrepared){
                    Log.d(TAG, "onPrepared---------------->time out throw!");
                    callback.onPrepared(definistionMap);
                    isThrowOnPrepared=true;
                }
            }
        },3200);

    }
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "ts--------onCompletion----------->" + System.currentTimeMillis());
        isOnCompletion = true;
        // Releases at once, which also ends the VideoDataService session and returns the permit;
        // playing again needs a new startPlayVideo.
        releaseAction();
        // Skipped after an error, because onError returns false and MediaPlayer then calls
        // onCompletion as well.
        if(!isError){
            callback.onCompletion(0);
        }
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onError--------->");
        isError=true;
        callback.onError(what, extra, null);
		
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
        Log.i(TAG,"onSeekComplete--------------->start");
		// The player has already been released by onCompletion, so only the buffer end is
		// reported.
		if(isOnCompletion){
			Log.i(TAG,"pauseAction----------------->onCompletion is true!");
			callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
			return;
		}
		// Posts a start, so playback resumes after any seek, even one made while paused.
		startMP();
		callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
	}



	 @Override
	 public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
         Log.i(TAG, "onVideoSizeChanged--------->width:" + width + " height: " + height);

        // Needs a valid surface and a SurfaceView given through setSurfaceView, whose parent is
        // expected to be a FrameLayout; otherwise nothing is stored.
        if (mp != null && mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid() && mSurfaceView != null) {
            FrameLayout playerFrameLayout = (FrameLayout) mSurfaceView.getParent();
            if (playerFrameLayout != null) {
                Log.i(TAG, "onVideoSizeChanged: playerFrameLayout width=" + playerFrameLayout.getWidth() + " height=" + playerFrameLayout.getHeight());
                int playerFrameLayoutWidth = playerFrameLayout.getWidth();
                int playerFrameLayoutHeight = playerFrameLayout.getHeight();
                // Each ratio compares video size to frame size; the larger ratio becomes 1 and the
                // other shrinks. A 1440x1080 video in a 1920x1080 frame gives 0.75 and 1.0, so X
                // becomes 0.75/1.0 = 0.75 and Y stays 1.0. A frame still sized 0 gives an infinite
                // or NaN ratio.
                float proportionX = (1.0f * width) / (playerFrameLayoutWidth);
                float proportionY = (1.0f * height) / (playerFrameLayoutHeight);

                if (proportionX >= proportionY) {
                    Constants.mVideoProportionX = 1.0f;
                    Constants.mVideoProportionY = proportionY / proportionX;
                } else {
                    Constants.mVideoProportionX = proportionX / proportionY;
                    Constants.mVideoProportionY = 1.0f;
                }
                Log.i(TAG, "onVideoSizeChanged: mVideoProportionX=" + Constants.mVideoProportionX + " mVideoProportionY=" + Constants.mVideoProportionY);
            } else {
                Log.i(TAG, "onVideoSizeChanged: playerFrameLayout==null");
            }
        }
	}
	

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra){
        Log.i(TAG, "onInfo---what=" + what);
		if(what==MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			isBufferStart=true;
            callback.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
		}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END && isBufferStart){
			callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
			isBufferStart=false;
		}
		return false;
	}

    /**
     * For the PELBEVEX type, asks VideoDataService.startPlay to fill definistionMap from the
     * handle field, not from url. It returns null when that call returns a negative value or
     * leaves the map empty. Every other type returns the empty string.
     */
    private String startPlayUrl(String url) {
        String result = "";
        switch (proxyType) {
            case NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX: {
                Log.d(TAG, "VDS------startPlay-----------playUrl>handle:" + handle);
                if (definistionMap == null) {
                    definistionMap = new LinkedHashMap<String, String>();
                }
                definistionMap.clear();

                int startPlayReturnValue = VideoDataService.getInstance().startPlay(handle, definistionMap);

                if (startPlayReturnValue >= 0 && definistionMap != null && definistionMap.size() != 0) {
                    String definistionkey = "";
                    String definistionvalue = "";
                    Iterator iter = definistionMap.entrySet().iterator();

                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        definistionkey = entry.getKey().toString();
                        definistionvalue = entry.getValue().toString();
                        Log.d(TAG, "VDS------startPlay----------->definistionMap  definistionkey:" + definistionkey + "   definistionvalue:" + definistionvalue);
                        // The last key containing the flag wins; with none, the last entry's value
                        // is kept. For example, keys A and B* pick the value of B*, while keys A
                        // and B pick the value of B.
                        if (definistionkey.indexOf(DEFAULT_DEFINITION_FLAG) >= 0) {
                            result = definistionvalue;
                        }
                    }
                    if (result.equals("")) {
                        result = definistionvalue;
                    }
                } else {
                    Log.i(TAG, "startPlay---failed---startPlayReturnValue=" + startPlayReturnValue + "---definistionMap?=null:" + (definistionMap == null));
                    return null;
                }
            }

            break;
            // The value 2 matches neither named data-service type; this branch only logs, so
            // result stays empty.
            case NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX + 2: {
                Log.d(TAG, "p2p-----------playUrl=" + handle);
            } break;
        }
        Log.d(TAG, "startPlayUrl----------------->startPlayUrl return value:" + result);
        return result;
    }


    /**
     * Uses the handle field instead of its argument. Only the PELBEVEX type ends a
     * VideoDataService session; the LETV branch only logs.
     */
    private void stopPlayUrl(String handle){
		switch(proxyType){
        case NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX: {
            VideoDataService.getInstance().stopPlay(this.handle);
            Log.d(TAG, "VDS------stopPlay-----------releaseAction>handle:" + this.handle);
        }
			 break;
        case NewTVPlayerInterface.VIDEO_DATA_SERVICE_TYPE_LETV:{
            Log.d(TAG,"CDE------stopPlay-----------releaseAction>handle:" + this.handle);
        }
             break;
		}
	}

    /**
     * Only onVideoSizeChanged reads this, to reach the layout around the surface.
     */
    public void setSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    /**
     * Acts on the current player directly, not through the handler, and does nothing before
     * startPlayVideo has created a player.
     */
    public void setVideoSilent(boolean videoSilent){
        Log.i(TAG, "setVideoSilent: ");
        if(mMediaPlayer != null) {
            if (videoSilent) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1, 1);
            }
        }
    }
}
