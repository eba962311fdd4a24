/*
 * Shows image ads over a player's FrameLayout. These are a timed run of pre-roll or post-roll
 * images with a countdown label, a pause image, a floating image that appears and hides on a
 * schedule, and a flip ad handed to FlipADUtil. After init, callers queue BeforeInfo or AfterInfo
 * entries, pick the run with currentShowType, then call showImageAdIfNeeded; each image is loaded
 * with Glide into one shared ImageView, and a CHANGE_IMAGE_AD message moves to the next one after
 * its play time. All timing goes through one Handler, whose UPDATE_AD_DURATION, CHANGE_IMAGE_AD
 * and FLAG_AD_FLOAT_CONTROL messages drive the countdown, the image switching and the float
 * show/hide cycle. Upload logs N0, N1 and N2 are sent as an ad starts loading, appears and ends,
 * and release tears the whole object down for good.
 */
package tv.pelbevex.icntvplayersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.playerutils.FlipADUtil;
import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;

@SuppressWarnings("Convert2Lambda")
class ImageAdShower {
    private static final String TAG = "ImageAdShower";
    /**
     * NONE_AD means no image run is in progress; PRE_AD and POST_AD are the values callers pass to
     * currentShowType and receive back in imageAdFinish.
     */
    private static final int NONE_AD = 0;
    static final int PRE_AD = 1;
    static final int POST_AD = 2;
    private final String floatADImageViewTAG = "floatImageView";
    private NewTVPlayerInfo mNewTVPlayerInfo;
    private NewTVBasePlayer mPlayer;
    /**
     * Wall-clock time at which the current image load was started; the N1 log reports the
     * milliseconds from here to onResourceReady.
     */
    private long mStartBufferTime;
    /**
     * Ids of the ad most recently loaded. Pre, post and pause ads all overwrite them, and the N2
     * log at the end of the countdown reads whatever they hold then.
     */
    private String mMid;
    private String mAid;
    private String mMtid;
    private int mLocalCached;

    class ImageAdInfo {
        String mImageUri;
        int mAdDuration;

        ImageAdInfo(String imageUri, int adDuration) {
            mImageUri = imageUri;
            mAdDuration = adDuration;
        }
    }

    /**
     * Created on the first float showing and then kept; between showings it stays in the layout,
     * shrunk to nothing by its animation.
     */
    private ImageView mFloatImageView = null;
    private ArrayList<PlayerADManager.BeforeInfo> mPreImageAdInfos = new ArrayList<>();
    private ArrayList<PlayerADManager.AfterInfo> mPostImageAdInfos = new ArrayList<>();

    /**
     * Chooses which list showImageAdIfNeeded and CHANGE_IMAGE_AD work on; reset to NONE_AD when a
     * run finishes without deferring, and on release.
     */
    private int mCurrentType;
    private Context mContext;
    private ImageView mImageView;
    private ImageView mPauseImageView;
    private ImageAdShowerHandler mHandler = new ImageAdShowerHandler();
    /**
     * True from the start of a run until finishImageAdShow(false), removePreAdImageIfExist or
     * release clears it, so for a pre-roll it stays true after the countdown ends.
     */
    private boolean mImageAdPlaying;
    private ImageAdShowCallback mCallback;
    /**
     * Seconds left across the whole run. It starts as the sum of all play times, loses a failed
     * image's play time, and drops by one on each countdown tick.
     */
    private int mAdDuration;
    private TextView mCounterView;
    private String mTextViewTag = "text";
    /**
     * Set last in release and checked by asynchronous callbacks, because a Glide load may finish
     * after the layout and handler have been dropped.
     */
    private boolean mReleased;
    FloatADInfo mFloatADInfo = null;
    FlipADInfo mFlipADInfo = null;
    /**
     * Pause ads, assigned from outside; showPauseImageView steps through them in turn using
     * mPauseAdIndex.
     */
    List<PlayerADManager.PauseInfo> pauseinInfos;
    private int mPauseAdIndex;
    /**
     * Which way the next FLAG_AD_FLOAT_CONTROL message goes: true hides the float ad, false shows
     * it.
     */
    private boolean isShowFloatAD;
    /**
     * Last seen layout size; comparing against it lets layout passes that keep the same size do
     * nothing.
     */
    private int mFrameLayoutWidth;
    private int mFrameLayoutHeight;
    private FlipADUtil mFlipADUtil;
    private FrameLayout mFrameLayout;
    /**
     * Rescales the float and flip ads when the frame is resized. The size comparison also stops
     * the extra layout pass that setLayoutParams in refreshFloatADPosition sets off from repeating
     * the work.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (mFrameLayout == null) {
                return;
            }
            if (mFrameLayoutWidth != mFrameLayout.getWidth() || mFrameLayoutHeight != mFrameLayout.getHeight()) {
                mFrameLayoutWidth = mFrameLayout.getWidth();
                mFrameLayoutHeight = mFrameLayout.getHeight();

                Log.i(TAG, "onGlobalLayout");
                refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());

                if (mFlipADUtil != null) {
                    mFlipADUtil.refreshFlipADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                }
            }
        }
    };
    /**
     * Message codes for ImageAdShowerHandler; each must stay distinct because release and the
     * switch in handleMessage tell them apart by value.
     */
    private static final int UPDATE_AD_DURATION = 1;
    private static final int FLAG_AD_FLOAT_CONTROL = 2;
    private static final int CHANGE_IMAGE_AD = 3;
    /**
     * Index into whichever list mCurrentType selects; CHANGE_IMAGE_AD raises it, and once it
     * passes the end nothing more is loaded.
     */
    private int currentImageAdIndex;
    /**
     * Play time in seconds of the image being loaded, used both for the delay before the next
     * image and for the amount removed when a load fails.
     */
    private int currentDuration;
    /**
     * Must run before any other call: it reads the player info from player, so player must not be
     * null, and it hooks the resize listener that release later removes.
     */
    void init(FrameLayout frameLayout, Context context, ImageAdShowCallback callback, NewTVBasePlayer player) {
        mContext = context;
        mFrameLayout = frameLayout;
        mCallback = callback;
        mPlayer = player;
        mNewTVPlayerInfo = mPlayer.getPlayerInfo();
        mReleased = false;
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);

    }

    /**
     * Entries are shown in the order they are added; the list is cleared and set to null by
     * release, so nothing may be added after that.
     */
    void addPreImageAD(PlayerADManager.BeforeInfo beforeInfo) {
        mPreImageAdInfos.add(beforeInfo);
    }

    void addPostImageAD(PlayerADManager.AfterInfo afterInfo) {
        mPostImageAdInfos.add(afterInfo);
    }

    void currentShowType(int currentType) {
        mCurrentType = currentType;
    }

    /**
     * Returns true only when a run has been started; false means the type was not set or the
     * chosen list is empty, and no callback fires.
     */
    boolean showImageAdIfNeeded() {
        Log.i(TAG, "showImageAdIfNeeded");
        if (mCurrentType != PRE_AD && mCurrentType != POST_AD) {
            Log.i(TAG, "Wrong ad type, return");
            return false;
        }

        switch (mCurrentType) {
            case PRE_AD:
                return showPreImageADIfNeeded();
            case POST_AD:
                return showPostImageADIfNeeded();
            default:
                return false;
        }
    }

    /**
     * Loads the pre-roll image at currentImageAdIndex into the shared ImageView and records its
     * ids and play time. The listener then either schedules the next image after that play time or
     * skips straight to it on failure.
     */
    private void doUpdatePreImageAd() {
        if (mImageView == null) {
            mImageView = new ImageView(mContext);
        }
        final PlayerADManager.BeforeInfo beforeInfo = mPreImageAdInfos.get(currentImageAdIndex);
        Log.i(TAG, "show the preimage ad index currentImageAdIndex=" + currentImageAdIndex + " m_filePath=" + beforeInfo.materialInfo.m_filePath);
        mMid = beforeInfo.m_mid;
        mAid = beforeInfo.m_aid;
        mMtid = beforeInfo.materialInfo.m_id;
        currentDuration = beforeInfo.materialInfo.m_playTime;
        mLocalCached = beforeInfo.materialInfo.m_localCached;

        Glide.with(mContext).load(beforeInfo.materialInfo.m_filePath)
                .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (mReleased) {
                            return false;
                        }
                        Log.i(TAG, "onLoadFailed  " + beforeInfo.materialInfo.m_filePath);
                        // A failed image gives up its time, so the countdown covers only images
                        // that load. Example: play times 5 and 10 with the first failing leave
                        // mAdDuration at 10, counted from when the second appears.
                        mAdDuration -= currentDuration;
                        // When the last image fails and none was shown, the countdown starts
                        // here and ends the show at once.
                        if (currentImageAdIndex == mPreImageAdInfos.size() - 1 && null != mImageView && null == mImageView.getParent()) {
                            mHandler.sendEmptyMessage(UPDATE_AD_DURATION);
                            if (null != mCallback) {
                                mCallback.onImageAdBufferEnd();
                            }
                        }
                        // On failure the next image is tried at once rather than after the failed
                        // one's play time.
                        mHandler.sendEmptyMessage(CHANGE_IMAGE_AD);
                        return false;
                    }

                    // All images share one ImageView. The parent check ensures it is added only
                    // once, and only that first success starts the countdown and ends buffering.
                    // Later images just replace the drawable.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mReleased) {
                            return false;
                        }
                        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (null != mImageView && null == mImageView.getParent()) {
                            Log.i(TAG, "load the first Image ad success " + currentImageAdIndex);
                            mFrameLayout.addView(mImageView, layParams);
                            mHandler.sendEmptyMessage(UPDATE_AD_DURATION);
                            if (null != mCallback) {
                                mCallback.onImageAdBufferEnd();
                            }
                        }

                        // Holds this image for its play time in milliseconds; for example, 5
                        // seconds becomes a 5000 ms delay before CHANGE_IMAGE_AD.
                        mHandler.sendEmptyMessageDelayed(CHANGE_IMAGE_AD, currentDuration * 1000);

                        // The N1 log and the ad-system report are sent only once an image is
                        // actually ready, so failed images are never reported as shown.
                        if (null != mNewTVPlayerInfo) {
                            UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),
                                    mNewTVPlayerInfo.getProgramContentID(), System.currentTimeMillis() - mStartBufferTime, mMid, mAid, mMtid);
                            PlayerADManager.getInstance().reportToADSystem(mMid, mAid, mMtid, beforeInfo.materialInfo.m_playTime, "");
                        }

                        return false;
                    }
                })
                .into(mImageView);
        // Taken right after the request is issued, so N1 measures load time from roughly this
        // point.
        mStartBufferTime = System.currentTimeMillis();
        if (mPlayer == null || mNewTVPlayerInfo == null) {
            return;
        }
        // N0 is logged once per image load, with the player position and the material's cache
        // flag.
        UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), mPlayer.getCurrentPosition(), mMid, mAid, mMtid, mLocalCached);

    }

    /**
     * Same flow as doUpdatePreImageAd for post-roll entries, except that no buffer-start or
     * buffer-end callbacks are made.
     */
    private void doUpdatePostImageAd() {
        if (mImageView == null) {
            mImageView = new ImageView(mContext);
        }
        final PlayerADManager.AfterInfo afterInfo = mPostImageAdInfos.get(currentImageAdIndex);
        Log.i(TAG, "show the postimage ad index currentImageAdIndex=" + currentImageAdIndex + " m_filePath=" + afterInfo.materialInfo.m_filePath);
        mMid = afterInfo.m_mid;
        mAid = afterInfo.m_aid;
        mMtid = afterInfo.materialInfo.m_id;
        currentDuration = afterInfo.materialInfo.m_playTime;
        mLocalCached = afterInfo.materialInfo.m_localCached;

        Glide.with(mContext).load(afterInfo.materialInfo.m_filePath)
                .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (mReleased) {
                            return false;
                        }
                        mAdDuration -= currentDuration;
                        // When the last image fails and none was shown, the countdown starts with
                        // whatever time is left, which may already be 0 and end the run on the
                        // first tick.
                        if (currentImageAdIndex == mPostImageAdInfos.size() - 1 && null != mImageView && null == mImageView.getParent()) {
                            mHandler.sendEmptyMessage(UPDATE_AD_DURATION);
                        }
                        mHandler.sendEmptyMessage(CHANGE_IMAGE_AD);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mReleased) {
                            return false;
                        }
                        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (null != mImageView && null == mImageView.getParent()) {
                            Log.i(TAG, "load the first Post Image ad success");
                            mFrameLayout.addView(mImageView, layParams);
                            mHandler.sendEmptyMessage(UPDATE_AD_DURATION);
                        }

                        mHandler.sendEmptyMessageDelayed(CHANGE_IMAGE_AD, currentDuration * 1000);
                        if (null != mNewTVPlayerInfo) {
                            UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),
                                    mNewTVPlayerInfo.getProgramContentID(), System.currentTimeMillis() - mStartBufferTime, mMid, mAid, mMtid);
                            PlayerADManager.getInstance().reportToADSystem(mMid, mAid, mMtid, afterInfo.materialInfo.m_playTime, "");
                        }
                        return false;
                    }
                })
                .into(mImageView);
        mStartBufferTime = System.currentTimeMillis();
        if (mPlayer == null || mNewTVPlayerInfo == null) {
            return;
        }
        UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), mPlayer.getCurrentPosition(), mMid, mAid, mMtid, mLocalCached);
    }

    /**
     * Starts a pre-roll run: sums all play times into mAdDuration, goes back to the first image
     * and begins loading it. The countdown itself waits for the first image to be ready.
     */
    private boolean showPreImageADIfNeeded() {
        Log.i(TAG, "showPreImageADIfNeeded: ");
        if (mPreImageAdInfos.size() == 0) {
            Log.i(TAG, "No Image Ad for type=" + mCurrentType);
            return false;
        }
        mImageAdPlaying = true;
        // Reset before summing so that time from an earlier run is not carried over; for example,
        // play times 5 and 10 give 15.
        mAdDuration = 0;
        for (int i = 0; i < mPreImageAdInfos.size(); i++) {
            mAdDuration += mPreImageAdInfos.get(i).materialInfo.m_playTime;
        }
        currentImageAdIndex = 0;


        // Any counter from an earlier run is dropped; updateAdCounter makes a new one on the first
        // tick.
        if (mCounterView != null) {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }
        // Buffering is reported as started here and as ended when the first image is ready, or
        // when the last one fails with none shown.
        if (mCallback != null) {
            mCallback.onImageAdStartPlaying();
            mCallback.onImageAdBufferStart();
        }
        doUpdatePreImageAd();
        Log.i(TAG, "start Load Image Ad type=" + mCurrentType);
        return true;
    }

    /**
     * Starts a post-roll run in the same way as the pre-roll path, but reports only through
     * imageAdFinish at the end, with no start or buffer callbacks.
     */
    private boolean showPostImageADIfNeeded() {
        Log.i(TAG, "showPostImageADIfNeeded: ");
        if (mPostImageAdInfos.size() == 0) {
            Log.i(TAG, "No Image Ad for type=" + mCurrentType);
            return false;
        }
        mImageAdPlaying = true;
        mAdDuration = 0;
        for (int i = 0; i < mPostImageAdInfos.size(); i++) {
            mAdDuration += mPostImageAdInfos.get(i).materialInfo.m_playTime;
        }
        currentImageAdIndex = 0;

        if (mCounterView != null) {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }

        Log.i(TAG, "start Load Image Ad type=" + mCurrentType);
        doUpdatePostImageAd();
        return true;
    }

    /**
     * Centers the next pause ad over the frame at two thirds of its size. It does nothing if there
     * are no pause ads, no frame, or one is already showing, so repeated calls do not stack views.
     */
    void showPauseImageView(int position) {
        if (pauseinInfos == null || pauseinInfos.size() <= 0 || mFrameLayout == null || mPauseImageView != null) {
            return;
        }
        Log.i(TAG, "showPauseImageView");
        // Each side is divided by 3 before multiplying by 2 in integer maths; for a 1920×1080
        // frame this gives 1280×720.
        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(mFrameLayout.getWidth() / 3 * 2, mFrameLayout.getHeight() / 3 * 2);
        layParams.gravity = Gravity.CENTER;

        PlayerADManager.PauseInfo pauseInfo = pauseinInfos.get(mPauseAdIndex);
        mMid = pauseInfo.m_mid;
        mAid = pauseInfo.m_aid;
        mMtid = pauseInfo.m_id;

        mPauseImageView = new ImageView(mContext);
        Glide.with(mContext).load(pauseInfo.getImageUrl()).into(mPauseImageView);
        mFrameLayout.addView(mPauseImageView, layParams);
        // Wraps back to 0 after the last entry, so with three pause ads the order is 0, 1, 2, 0,
        // and so on.
        mPauseAdIndex++;
        if (mPauseAdIndex == pauseinInfos.size()) {
            mPauseAdIndex = 0;
        }

        // Start, display and ad-system reports are all sent at once, with zero load time and zero
        // duration, because the pause image is added before its load completes.
        if (mPlayer != null && mNewTVPlayerInfo != null) {
            UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(),
                    mNewTVPlayerInfo.getProgramContentID(), mPlayer.getCurrentPosition(), mMid, mAid, mMtid, 0);
            UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),
                    mNewTVPlayerInfo.getProgramContentID(), 0L, mMid, mAid, mMtid);
            PlayerADManager.getInstance().reportToADSystem(mMid, mAid, mMtid, 0, "");
        }
    }

    /**
     * Removes the pause image and logs N2 with the ids set by the last ad load, which are the
     * pause ad's only if no other ad has loaded since.
     */
    void removePauseImageView() {
        if (mFrameLayout == null || mPauseImageView == null) {
            return;
        }
        Log.i(TAG, "removePauseImageView");
        mFrameLayout.removeView(mPauseImageView);
        mPauseImageView = null;
        if (mPlayer != null && mNewTVPlayerInfo != null) {
            UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(),
                    mNewTVPlayerInfo.getProgramContentID(), mPlayer.getCurrentPosition(), mMid, mAid, mMtid, 0);
        }
    }

    boolean isImageAdPlaying() {
        return mImageAdPlaying;
    }

    /**
     * Reports the end of a run and removes the counter. When deferRemoveAdImage is true the image
     * stays on screen, mImageAdPlaying stays true and the type is kept, until
     * removePreAdImageIfExist is called.
     */
    private void finishImageAdShow(boolean deferRemoveAdImage) {
        if (mCallback != null) {
            mCallback.imageAdFinish(mCurrentType);
        }

        if (mCounterView != null && mFrameLayout != null) {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }

        // Only the non-deferred path clears the image and type; the handler passes true for
        // pre-roll and false for post-roll.
        if (!deferRemoveAdImage) {
            mImageAdPlaying = false;
            if (mImageView != null && mFrameLayout != null) {
                mFrameLayout.removeView(mImageView);
                mImageView = null;
            }
            mCurrentType = NONE_AD;
        }
    }

    /**
     * Second half of a deferred pre-roll finish: takes the last image off the frame and marks no
     * image ad as playing.
     */
    void removePreAdImageIfExist() {
        mImageAdPlaying = false;
        if (mImageView != null && mFrameLayout != null) {
            mFrameLayout.removeView(mImageView);
            mImageView = null;
        }
    }

    /**
     * One countdown tick: shows mAdDuration seconds on the label and queues the next tick one
     * second later.
     */
    private void updateImageAdCounterView() {
        updateAdCounter(true, mAdDuration * 1000);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(UPDATE_AD_DURATION, 1000);
        }
    }

    /**
     * Receives run events. onImageAdStartPlaying and the two buffer events come only from the
     * pre-roll path, while imageAdFinish comes from both.
     */
    interface ImageAdShowCallback {
        void imageAdFinish(int type);

        void onImageAdBufferStart();

        void onImageAdBufferEnd();

        default void onImageAdStartPlaying() {

        }
    }

    /**
     * Starts the float cycle with a first show after getStart seconds and builds the flip ad
     * helper if flip data and a frame exist. The float messages keep going on their own until
     * release removes them.
     */
    void startShowFloatADIfNeeded() {
        if (mFloatADInfo != null) {
            Log.i(TAG, "start to show Float AD after " + mFloatADInfo.getStart() + " Seconds");
            if (null != mHandler) {
                mHandler.sendEmptyMessageDelayed(FLAG_AD_FLOAT_CONTROL, mFloatADInfo.getStart() * 1000);
            }
        } else {
            Log.i(TAG, "mFloatADInfo is null, no FloatADInfo");
        }
        if (mFlipADInfo != null && mContext != null && mFrameLayout != null) {
            // The flip helper is kept so that layout changes, dismissFloatAndClockAd and release
            // can reach it.
            mFlipADUtil = new FlipADUtil(mContext, mFrameLayout, mFlipADInfo);
            mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {
                @Override
                public void reportADLog(String mid, String aid, String mtid, int duration) {
                    PlayerADManager.getInstance().reportToADSystem(mid, aid, mtid, duration, "");
                }

                @Override
                public boolean isADPlaying() {
                    if (mPlayer != null) {
                        Log.i(TAG, "    mFlipADUtil check  isADPlaying: " + mPlayer.isADPlaying());
                        return mPlayer.isADPlaying();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Creates the float ImageView and starts the Glide load into it. An empty URL gives a blank
     * view that is still returned and added; with no context it returns null.
     */
    private ImageView loadFloatImageView(String imgURL) {
        if (mContext == null) {
            return null;
        }
        ImageView loadImageView = new ImageView(mContext);
        if (!imgURL.equals("")) {
            //load image
            Glide.with(mContext).load(Uri.parse(imgURL)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (mHandler != null) {
                        // Posted rather than run inline, so that by the time it runs showFloatAD
                        // has normally assigned mFloatImageView from this method's return value;
                        // the null check skips the refresh otherwise.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFrameLayout != null && mFloatImageView != null) {
                                    Log.i(TAG, "onResourceReady");
                                    refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                                }
                            }
                        });
                    }

                    return false;
                }
            }).into(loadImageView);
        }

        return loadImageView;
    }

    /**
     * Shows the float ad with a scale-up animation, creating and adding the view on first use, and
     * logs the showing. The hide is scheduled first, after getDuration seconds.
     */
    private void showFloatAD() {
        Log.i(TAG, "showFloatAD: ");
        if (mHandler != null) {
            // Queued before the early returns, so the cycle keeps running even when a showing is
            // skipped. isShowFloatAD then stays false, and the next message tries to show again.
            mHandler.sendEmptyMessageDelayed(FLAG_AD_FLOAT_CONTROL, mFloatADInfo.getDuration()*1000);
        }
        if (mPlayer != null && mPlayer.isADPlaying()) {
            Log.i(TAG, "showFloatAD: isADPlaying is true");
            return;
        }
        if (mFrameLayout == null) {
            return;
        }
        if (mFloatImageView == null) {
            mFloatImageView = loadFloatImageView(mFloatADInfo.getPathurl());
            if (mFloatImageView == null) {
                return;
            }
            // Uses the raw configured size and position; refreshFloatADPosition rescales them to
            // the real frame once the image is ready or the layout changes.
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(mFloatADInfo.getW(), mFloatADInfo.getH());
            layParams.leftMargin = mFloatADInfo.getX();
            layParams.topMargin = mFloatADInfo.getY();
            mFrameLayout.addView(mFloatImageView, layParams);

            // Grows from 10% to full size around the view's center over 300 ms, and fillAfter
            // keeps the full size when it ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
            Log.i(TAG, "show float Ad First");
        } else {
            // The view is reused, so the earlier shrink animation is cleared and the same grow
            // animation replaces it.
            mFloatImageView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
            Log.i(TAG, "show float Ad");
        }
        if (mPlayer != null && mNewTVPlayerInfo != null) {
            UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), mPlayer.getCurrentPosition(), mFloatADInfo.getMid(), mFloatADInfo.getAid(), mFloatADInfo.getMtid(), 0);
            UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), 0L, mFloatADInfo.getMid(), mFloatADInfo.getAid(), mFloatADInfo.getMtid());
            PlayerADManager.getInstance().reportToADSystem(mFloatADInfo.getMid(), mFloatADInfo.getAid(), mFloatADInfo.getMtid(), 0, "");
        }
        isShowFloatAD = true;
    }

    /**
     * Scales the configured geometry from a 1920×1080 frame to fw×fh, rounding to the nearest
     * pixel. Example: w=300, x=960 on a 1280×720 frame gives width 200 and leftMargin 640.
     */
    private void refreshFloatADPosition(int fw, int fh) {
        if (mContext == null || mFrameLayout == null || mFloatImageView == null || mFloatADInfo == null) {
            return;
        }
        int vWidth = (int) ((mFloatADInfo.getW() * 1.0f * fw / 1920f) + 0.5);
        int vHeight = (int) ((mFloatADInfo.getH() * 1.0f * fh / 1080f) + 0.5);
        Log.i(TAG, "  mFloatADInfo.getW=" + mFloatADInfo.getW() + " mFloatADInfo.getH" + mFloatADInfo.getH());
        float pw = (fw / 1920f);
        float ph = (fh / 1080f);
        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(vWidth, vHeight);
        layParams.leftMargin = (int) ((mFloatADInfo.getX() * 1.0f * pw) + 0.5);
        layParams.topMargin = (int) ((mFloatADInfo.getY() * 1.0f * ph) + 0.5);
        layParams.width = vWidth;
        layParams.height = vHeight;
        mFloatImageView.setLayoutParams(layParams);
        Log.i(TAG, "refreshFloatADPosition fw:" + fw + "   fH:" + fh + "   vWidth:" + vWidth + "    vHeight:" + vHeight + "   pw:" + pw + "   ph:" + ph + "   leftMargin:" + layParams.leftMargin + "    topMargin: " + layParams.topMargin);
    }

    /**
     * Hides the float ad by shrinking it to zero over 300 ms, leaving the view in the layout. It
     * logs N2 and queues the next showing after getInterval seconds, so the show/hide cycle
     * carries on.
     */
    private void dissmissFloatAD() {
        if (mFrameLayout == null) {
            return;
        }
        if (mFloatImageView != null) {
            Log.i(TAG, "dissmissFloatAD begin");
            mFloatImageView.clearAnimation();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);

            if (mPlayer != null && mNewTVPlayerInfo != null) {
                UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), mPlayer.getCurrentPosition(), mFloatADInfo.getMid(), mFloatADInfo.getAid(), mFloatADInfo.getMtid(), 0);
            }
            isShowFloatAD = false;

            Log.d(TAG,"dissmissFloatAD-----------------FloatAD>close float ad delay "+mFloatADInfo.getInterval()  +" second start!");
             if (null != mHandler) {
                mHandler.sendEmptyMessageDelayed(FLAG_AD_FLOAT_CONTROL, mFloatADInfo.getInterval()*1000);
             }
        }
    }

    /**
     * Tears everything down. Handler messages go first so that no pending tick or switch runs
     * against the fields nulled below. Afterwards the lists and handler are null and init does not
     * recreate them, so the object is not used again; init must have run, since the frame is used
     * without a null check.
     */
    void release() {
        mPreImageAdInfos.clear();
        mPreImageAdInfos = null;
        mPostImageAdInfos.clear();
        mPostImageAdInfos = null;

        mFloatADInfo = null;
        mFlipADInfo = null;
        pauseinInfos = null;
        isShowFloatAD = false;

        mHandler.removeMessages(UPDATE_AD_DURATION);
        mHandler.removeMessages(CHANGE_IMAGE_AD);
        mHandler.removeMessages(FLAG_AD_FLOAT_CONTROL);
        // Also drops posted Runnables, such as the float refresh from loadFloatImageView, which
        // the three removeMessages calls do not cover.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mImageView != null) {
            mFrameLayout.removeView(mImageView);
            mImageView = null;
        }
        if (mCounterView != null) {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }

        if (mFloatImageView != null) {
            mFloatImageView.setImageDrawable(null);
            mFrameLayout.removeView(mFloatImageView);
            mFloatImageView = null;
        }

        if (null != mFlipADUtil) {
            mFlipADUtil.release();
            mFlipADUtil = null;
        }
        // The listener is unhooked before the frame reference is dropped, since it is needed to
        // reach the ViewTreeObserver.
        mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalListener);
        globalListener = null;
        mFrameLayout = null;

        if (null != mPlayer) {
            mPlayer = null;
        }
        if (null != mNewTVPlayerInfo) {
            mNewTVPlayerInfo = null;
        }
        if (null != mCallback) {
            mCallback = null;
        }
        if (null != mContext) {
            mContext = null;
        }
        mCurrentType = NONE_AD;
        mImageAdPlaying = false;
        // Checked by updateAdCounter and the image load callbacks so that nothing is added to a
        // layout that has been given up.
        mReleased = true;
    }

    /**
     * Shows "remaining seconds" text while playingAd is true and at least a whole second is left;
     * otherwise it removes the label entirely, so the next call builds a fresh one. It can be
     * called from outside, and does nothing after release.
     */
    @SuppressLint("SetTextI18n")
    void updateAdCounter(boolean playingAd, long remainMs) {
        if (mReleased) {
            return;
        }

        if (mCounterView == null) {
            initCounterView();
        }
        if (mCounterView == null) {
            return;
        }

        // The cast applies to remainMs before the division, and the division truncates; for
        // example, 1500 ms gives 1, and 999 ms gives 0, which removes the label.
        int remainS = (int) remainMs / 1000;
        if (playingAd && remainS > 0) {
            mCounterView.setVisibility(View.VISIBLE);
            mCounterView.bringToFront();
            mCounterView.setText("广告剩余 " + remainS + " 秒");
        } else {
            mCounterView.setVisibility(View.INVISIBLE);
            if (mCounterView != null) {
                mFrameLayout.removeView(mCounterView);
                mCounterView = null;
            }
        }
    }

    /**
     * Hides the float ad only if it is showing. Its cycle is not stopped, because dissmissFloatAD
     * queues the next showing. The flip helper removes its own view.
     */
    void dismissFloatAndClockAd() {
        Log.i(TAG, "dismissFloatAndClockAd");
        if (isShowFloatAD) {
            dissmissFloatAD();
        }
        if (null != mFlipADUtil) {
            mFlipADUtil.removeFlipADFrameLayout();
        }
    }

    /**
     * Builds the countdown label: white 24-unit text on 60%-opaque black, at the top right,
     * starting invisible until updateAdCounter shows it. With no context or frame it leaves
     * mCounterView null.
     */
    private void initCounterView() {
        if (mContext == null || mFrameLayout == null) {
            return;
        }

        mCounterView = new TextView(mContext);
        mCounterView.setTextColor(Color.WHITE);
        mCounterView.setTag(mTextViewTag);
        mCounterView.setTextSize(24);
        mCounterView.setBackgroundColor(Color.BLACK);
        mCounterView.setAlpha(0.6f);
        mCounterView.setPadding(15, 5, 15, 5);
        mCounterView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.gravity = Gravity.RIGHT;
        layParams.topMargin = 20;
        layParams.rightMargin = 60;
        mFrameLayout.addView(mCounterView, layParams);
        Log.i(TAG, "initCounter View");

    }


    /**
     * Bound to the Looper of the thread that builds this object, so every message and the Glide
     * callbacks that touch views run on that thread.
     */
    class ImageAdShowerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One-second countdown over the total image-ad time. It starts once the first
                // image has been added to the layout, or when every image failed, and it re-arms
                // itself through updateImageAdCounterView while time remains. Example: play times 5 and 10 give
                // 15, shown as 15, 14, … 1, and the show finishes on the tick that reads 0.
                case UPDATE_AD_DURATION:
                    Log.i(TAG, " Current Image Ad duration " + mAdDuration);
                    // Failed images can take away more time than is left, so the value is clamped
                    // before the zero check.
                    if (mAdDuration < 0) {
                        mAdDuration = 0;
                    }
                    if (mAdDuration == 0) {
                        // Pre-roll keeps its last image up through a deferred finish, while
                        // post-roll removes it here; the N2 log uses the ids of the last image
                        // loaded.
                        finishImageAdShow(mCurrentType == PRE_AD);
                        if (mPlayer != null && mNewTVPlayerInfo != null) {
                            UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(), mNewTVPlayerInfo.getProgramContentID(), mPlayer.getCurrentPosition(), mMid, mAid, mMtid, mLocalCached);
                        }
                    } else {
                        updateImageAdCounterView();
                    }
                    // Counts down after each tick, so a finished run leaves -1 and, with no new
                    // tick queued, the countdown stops.
                    mAdDuration--;
                    break;
                // A single message code toggles the float ad, and each side schedules the next
                // toggle: showFloatAD after getDuration, dissmissFloatAD after getInterval.
                case FLAG_AD_FLOAT_CONTROL:
                    if (isShowFloatAD) {
                        dissmissFloatAD();
                    } else {
                        showFloatAD();
                    }
                    break;
                case CHANGE_IMAGE_AD:
                    // The index is raised even past the end; once no image is left the countdown
                    // alone ends the run.
                    currentImageAdIndex++;
                    if (mCurrentType == PRE_AD && currentImageAdIndex < mPreImageAdInfos.size()){
                        doUpdatePreImageAd();
                    }else if (mCurrentType == POST_AD && currentImageAdIndex < mPostImageAdInfos.size()){
                        doUpdatePostImageAd();
                    }
                    break;
            }
        }
    }

}
