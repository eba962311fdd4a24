/*
 * Shows a two-sided flip ad over the player's FrameLayout: the front is a clock (time and date
 * text) beside an image, the back a second image. The constructor sizes and builds the hidden view
 * tree, attaches it to the player layout and starts a Handler loop that refreshes the clock every
 * second. When the local time's minutes and seconds equal the ad's configured moment, the ad is
 * scaled to the player, shown, reported through the callback, flipped every interval seconds and
 * hidden after its duration. release stops every pending message and detaches the view.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tv.pelbevex.icntvplayersdk.been.FlipADInfo;

public class FlipADUtil {

    private static final String TAG = "FlipADUtil";
    /**
     * These three values are Handler message codes, not durations; they only need to differ from
     * one another.
     */
    private static final int REFRESH_TIME = 4000;
    private static final int FLIP_AD = 4001;
    private static final int REMOVE_AD = 4002;
    /**
     * These pixel sizes and margins are filled in by initSize from one of two fixed sets chosen by
     * screen resolution.
     */
    private int mFlipADFrameLayoutWidth;
    private int mFlipADFrameLayoutHeight;

    private int mFrontImageViewWidth;
    private int mFrontImageViewHeight;

    private int mBackImageViewLeftMargin;

    private int mTimeTextViewWidth;
    private int mTimeTextViewHeight;
    private int mTimeTextViewLeftMargin;
    private int mTimeTextViewTopMargin;
    private int mTimeTextSize;

    private int mDateTextViewWidth;
    private int mDateTextViewHeight;
    private int mDateTextViewLeftMargin;
    private int mDateTextViewTopMargin;
    private int mDateTextSize;

    private Context mContext;
    private FrameLayout mPlayerFrameLayout;
    private FrameLayout mFlipADFrameLayout;
    private FrameLayout mFrontFrameLayout;
    private ImageView mBackImageView;
    private FlipADInfo mFlipADInfo;
    private TextView mTimeTextView;
    private TextView mDateTextView;
    private boolean mIsFrontShow = true;//当前显示的是否是前面
    private FlipADUtilHandler mHander;
    /**
     * Property name passed to ObjectAnimator for both rotations; the constructor switches it to
     * rotationX only when the axis is exactly "x".
     */
    private String mFlipModel = "rotationY";
    private String mFrontImageViewPic;
    private String mBackImageViewPic;
    private FlipADCallback mCallback;
    private final String mShowTimeString;//广告显示时刻的分秒，mm:ss
    private boolean mIsAnimationPlaying = false;//是否正在播放动画

    /**
     * Order matters: sizes must be set before the views are built, and the text views must exist
     * before refreshFlipADTime writes into them at the end. The image URLs are only taken when at
     * least two are given; with fewer, both stay null.
     */
    public FlipADUtil(Context context, FrameLayout playerFrameLayout, FlipADInfo flipADInfo) {

        mContext = context;
        mPlayerFrameLayout = playerFrameLayout;
        mFlipADInfo = flipADInfo;

        initSize();

        String axis = mFlipADInfo.getAxis();
        if (!TextUtils.isEmpty(axis)) {
            mFlipModel = axis.equals("x") ? "rotationX" : "rotationY";
        }
        Log.i(TAG, "FlipADUtil: mFlipModel=" + mFlipModel);
        //获取广告显示的时间字符串
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // The value is a length of time, so it is formatted in GMT: a zone offset that is not a
        // whole number of hours would otherwise shift its minutes.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // getBefore is a count of seconds before the hour: with 90, 3600000 - 90000 = 3510000 ms
        // formats as 58:30, so the ad shows at every hh:58:30. Only minutes and seconds are kept,
        // so 0 gives 00:00.
        mShowTimeString = sdf.format(new Date(3600000 - mFlipADInfo.getBefore() * 1000));
        Log.i(TAG, "FlipADUtil: mShowTimeString=" + mShowTimeString);

        List<String> picUrls = mFlipADInfo.getmPicUrl();
        if (picUrls != null && picUrls.size() > 1) {
            //获取前背面显示的图片url地址
            mFrontImageViewPic = picUrls.get(0);
            mBackImageViewPic = picUrls.get(1);
        }

        mHander = new FlipADUtilHandler();

        initFlipADFrameLayout();

        refreshFlipADTime();
    }

    private void initSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        Log.i(TAG, "initSize: width=" + dm.widthPixels + "---height=" + dm.heightPixels);

        // Either a 1920-pixel width or a 1080-pixel height picks the larger set; every other
        // screen gets the smaller one, whose values are about two thirds of the larger (371
        // against 247 wide).
        if (dm.widthPixels == 1920 || dm.heightPixels == 1080) {
            Log.i(TAG, "initSize: 1080");
            mFlipADFrameLayoutWidth = 371;
            mFlipADFrameLayoutHeight = 89;

            mFrontImageViewWidth = 178;
            mFrontImageViewHeight = 89;

            mBackImageViewLeftMargin = 15;

            mTimeTextViewWidth = 177;
            mTimeTextViewHeight = 45;
            mTimeTextViewLeftMargin = 10;
            mTimeTextViewTopMargin = 0;
            mTimeTextSize = 40;

            mDateTextViewWidth = 177;
            mDateTextViewHeight = 30;
            mDateTextViewLeftMargin = 10;
            mDateTextViewTopMargin = 48;
            mDateTextSize = 26;
        } else {
            Log.i(TAG, "initSize: else");
            mFlipADFrameLayoutWidth = 247;
            mFlipADFrameLayoutHeight = 59;

            mFrontImageViewWidth = 119;
            mFrontImageViewHeight = 59;

            mBackImageViewLeftMargin = 10;

            mTimeTextViewWidth = 118;
            mTimeTextViewHeight = 30;
            mTimeTextViewLeftMargin = 6;
            mTimeTextViewTopMargin = 0;
            mTimeTextSize = 26;

            mDateTextViewWidth = 118;
            mDateTextViewHeight = 20;
            mDateTextViewLeftMargin = 6;
            mDateTextViewTopMargin = 32;
            mDateTextSize = 18;
        }
    }

    public void setFlipADCallback(FlipADCallback callback) {
        mCallback = callback;
    }

    private void refreshFlipADTime() {
        // Splitting on commas yields weekday, yyyy/MM/dd date and HH:mm:ss time; index 2 goes to
        // the time view, index 1 to the date view, and the weekday is dropped. This uses the
        // default zone, so the show moment follows local wall-clock time.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE,yyyy/MM/dd,HH:mm:ss");
        String dataString = sdf.format(new Date());
        String[] strings = dataString.split(",");
        mTimeTextView.setText(strings[2]);
        mDateTextView.setText(strings[1]);

        Log.i(TAG, "refreshFlipADTime: dataString=" + dataString + "---mShowTimeString=" + mShowTimeString);
        // The string ends in HH:mm:ss, so matching its mm:ss tail fires once per hour, in the
        // second it equals mShowTimeString.
        // The ad is not shown while a video ad plays.
        if (dataString.endsWith(mShowTimeString) && (mCallback == null || !mCallback.isADPlaying())) {
            addFlipADFrameLayout();
            // Hiding is scheduled getDuration seconds after showing; the flip loop itself is
            // started inside addFlipADFrameLayout.
            mHander.sendEmptyMessageDelayed(REMOVE_AD, mFlipADInfo.getDuration() * 1000);
        }
        // Re-posted on every pass, so the clock loop keeps running until release removes all
        // messages.
        mHander.sendEmptyMessageDelayed(REFRESH_TIME, 1000);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the constructing thread's
     * Looper; FlipADUtil must be created on a Looper thread, normally the UI thread, since every
     * message here touches views.
     */
    private class FlipADUtilHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_TIME:
                    refreshFlipADTime();
                    break;
                case FLIP_AD:
                    flipAD();
                    // FLIP_AD re-posts itself every getInterval seconds until
                    // removeFlipADFrameLayout or release removes it.
                    sendEmptyMessageDelayed(FLIP_AD, mFlipADInfo.getInterval() * 1000);
                    break;
                case REMOVE_AD:
                    removeFlipADFrameLayout();
                    break;
            }
        }
    }

    private void flipAD() {
        Log.i(TAG, "flipAD: ");
        if (mFlipADFrameLayout != null) {
            mFlipADFrameLayout.bringToFront();
        }
        // mIsFrontShow records the visible side, so successive flips alternate front, back, front.
        if (mIsFrontShow) {
            startFlipAnimations(mFrontFrameLayout, mBackImageView);
            mIsFrontShow = false;
        } else {
            startFlipAnimations(mBackImageView, mFrontFrameLayout);
            mIsFrontShow = true;
        }
    }

    /**
     * Both sets start at once: the visible view turns 0 to 180 degrees over 1000 ms while the
     * hidden one turns -180 to 0. At 500 ms, when both are edge-on, the outgoing view's alpha
     * snaps to 0 and the incoming one's to 1, so the swap happens out of sight.
     */
    private void startFlipAnimations(View showingView, View unShowingView) {

        AnimatorSet dissAnimatorSet = new AnimatorSet();
        dissAnimatorSet.play(getDissmissAnimator(showingView));
        dissAnimatorSet.play(getRotateOutAnimator(showingView));
        dissAnimatorSet.start();

        AnimatorSet appearAnimatorSet = new AnimatorSet();
        appearAnimatorSet.play(getAppearAnimator(unShowingView));
        appearAnimatorSet.play(getRotateInAnimator(unShowingView));
        appearAnimatorSet.start();

    }

    private Animator getDissmissAnimator(View showingView) {
        ObjectAnimator dissmissAnimator = ObjectAnimator.ofFloat(showingView, "alpha", 1.0f, 0.0f);
        dissmissAnimator.setDuration(0);
        dissmissAnimator.setStartDelay(500);
        return dissmissAnimator;
    }

    private Animator getRotateOutAnimator(final View showingView) {

        ObjectAnimator rotateOutAnimator = ObjectAnimator.ofFloat(showingView, mFlipModel, 0.0f, 180.0f);
        rotateOutAnimator.setDuration(1000);
        // Only the outgoing rotation carries this listener; mIsAnimationPlaying makes
        // refreshFlipADPosition wait until the flip ends, and the container is brought to the
        // front again afterwards.
        rotateOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsAnimationPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsAnimationPlaying = false;
                if (mFlipADFrameLayout != null) {
                    mFlipADFrameLayout.bringToFront();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return rotateOutAnimator;
    }


    private Animator getAppearAnimator(View unShowingView) {
        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(unShowingView, "alpha", 0.0f, 1.0f);
        appearAnimator.setDuration(0);
        appearAnimator.setStartDelay(500);
        return appearAnimator;
    }

    private Animator getRotateInAnimator(View unShowingView) {

        ObjectAnimator rotateInAnimator = ObjectAnimator.ofFloat(unShowingView, mFlipModel, -180.0f, 0.0f);
        rotateInAnimator.setDuration(1000);
        return rotateInAnimator;
    }

    /**
     * 创建翻页广告容器的子节点
     */
    private void initFlipADFrameLayout() {

        Log.i(TAG, "initFlipADFrameLayout: ");

        //时间文本框
        initTimeViews();

        mFlipADFrameLayout = new FrameLayout(mContext);
        mFlipADFrameLayout.setTag("flipADFrameLayout");
        LayoutParams flipADFrameLayoutParams = new LayoutParams(mFlipADFrameLayoutWidth, mFlipADFrameLayoutHeight);
        flipADFrameLayoutParams.setMargins(mFlipADInfo.getX(), mFlipADInfo.getY(), 0, 0);
        mFlipADFrameLayout.setLayoutParams(flipADFrameLayoutParams);


        mFrontFrameLayout = new FrameLayout(mContext);
        LayoutParams frontFrameLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFrontFrameLayout.setLayoutParams(frontFrameLayoutParams);

        ImageView FrontImageView = new ImageView(mContext);
        LayoutParams rotateInImageViewLayoutParams = new LayoutParams(mFrontImageViewWidth, mFrontImageViewHeight);
        rotateInImageViewLayoutParams.gravity = Gravity.RIGHT;
        FrontImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrontImageView.setLayoutParams(rotateInImageViewLayoutParams);
        Glide.with(mContext).load(mFrontImageViewPic).into(FrontImageView);

        // The text views sit at the left through their margins, while the image is held at the
        // right by its gravity.
        mFrontFrameLayout.addView(mTimeTextView);
        mFrontFrameLayout.addView(mDateTextView);
        mFrontFrameLayout.addView(FrontImageView);


        mBackImageView = new ImageView(mContext);
        LayoutParams rotateOutImageViewlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The back image fills the container except for a left margin and starts fully
        // transparent, so only the front shows until the first flip.
        rotateOutImageViewlayoutParams.setMargins(mBackImageViewLeftMargin, 0, 0, 0);
        mBackImageView.setLayoutParams(rotateOutImageViewlayoutParams);
        mBackImageView.setAlpha(0f);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_XY);


        Glide.with(mContext).load(mBackImageViewPic).into(mBackImageView);
        // A large camera distance, scaled by screen density (160000 times density), flattens the
        // perspective of the 3D rotation so the views do not appear to swing out toward the
        // viewer.
        int distance = 8000 * 20;
        float scale = mContext.getResources().getDisplayMetrics().density * distance;
        mFrontFrameLayout.setCameraDistance(scale);
        mBackImageView.setCameraDistance(scale);


        // The back is added first so the front layout is drawn above it; the whole container stays
        // INVISIBLE until the show moment.
        mFlipADFrameLayout.addView(mBackImageView);
        mFlipADFrameLayout.addView(mFrontFrameLayout);
        mFlipADFrameLayout.setVisibility(View.INVISIBLE);
        // This tag overwrites the one set above and is the value refreshFlipADPosition searches
        // for, so the two must stay the same.
        mFlipADFrameLayout.setTag("mFlipADFrameLayout");
        mPlayerFrameLayout.addView(mFlipADFrameLayout);

    }

    private void initTimeViews() {
        Log.i(TAG, "initTimeViews: ");
        mTimeTextView = new TextView(mContext);

        LayoutParams timeTextViewLayoutParams = new LayoutParams(mTimeTextViewWidth, mTimeTextViewHeight);
        timeTextViewLayoutParams.setMargins(mTimeTextViewLeftMargin, mTimeTextViewTopMargin, 0, 0);
        mTimeTextView.setLayoutParams(timeTextViewLayoutParams);
        mTimeTextView.setIncludeFontPadding(false);
        mTimeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeTextSize);
        mTimeTextView.setTextColor(Color.WHITE);
        TextPaint paint = mTimeTextView.getPaint();
        paint.setFakeBoldText(true);
        mTimeTextView.setText("00:00:00");

        mDateTextView = new TextView(mContext);

        LayoutParams dateTextViewLayoutParams = new LayoutParams(mDateTextViewWidth, mDateTextViewHeight);
        dateTextViewLayoutParams.setMargins(mDateTextViewLeftMargin, mDateTextViewTopMargin, 0, 0);
        mDateTextView.setLayoutParams(dateTextViewLayoutParams);
        mDateTextView.setIncludeFontPadding(false);
        mDateTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDateTextSize);
        mDateTextView.setTextColor(Color.WHITE);
        // These placeholders are replaced by the first refreshFlipADTime call at the end of the
        // constructor.
        mDateTextView.setText("00月00日");

    }

    private void addFlipADFrameLayout() {
        Log.i(TAG, "addFlipADFrameLayout: ");
        if (mFlipADFrameLayout != null) {
            // The player's current size decides scale and position at each showing, so a resize
            // since the last showing is taken into account.
            refreshFlipADPosition(mPlayerFrameLayout.getWidth(), mPlayerFrameLayout.getHeight());
            mFlipADFrameLayout.setVisibility(View.VISIBLE);
            mFlipADFrameLayout.bringToFront();
            if (mCallback != null) {
                String mid = mFlipADInfo.getMid();
                String aid = mFlipADInfo.getAid();
                String mtid = mFlipADInfo.getMtid();
                int duration = mFlipADInfo.getDuration();
                mCallback.reportADLog(mid,aid,mtid,duration);
            }
            // Any pending flip is dropped before posting, so only one FLIP_AD chain runs; the
            // first flip comes getInterval seconds after the ad appears.
            mHander.removeMessages(FLIP_AD);
            mHander.sendEmptyMessageDelayed(FLIP_AD, mFlipADInfo.getInterval() * 1000);
        }

    }

    /**
     * Hides the container, then runs a back-to-front flip and resets mIsFrontShow so the next
     * showing starts on the front side. Pending flips are cancelled but the clock loop keeps
     * running, so the ad can show again at the next match.
     */
    public void removeFlipADFrameLayout() {
        Log.i(TAG, "removeFlipADFrameLayout: ");
        if (mPlayerFrameLayout != null) {
            if (mFlipADFrameLayout != null) {
                mFlipADFrameLayout.setVisibility(View.INVISIBLE);
            }
            startFlipAnimations(mBackImageView, mFrontFrameLayout);
            mIsFrontShow = true;
        }
        mHander.removeMessages(FLIP_AD);
    }

    /**
     * 更新广告view的位置和大小
     */
    public void refreshFlipADPosition(final int fW, final int fH) {
        Log.i(TAG, "refreshFlipADPosition: ");
        if (mIsAnimationPlaying) {
            Log.i(TAG, "refreshFlipADPosition: mIsAnimationPlaying=" + mIsAnimationPlaying);
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFlipADPosition(fW, fH);
                }
            }, 100);
            return;
        }
        Log.i(TAG, "refreshFlipADPosition: mIsAnimationPlaying=" + mIsAnimationPlaying);
        View view = mPlayerFrameLayout.findViewWithTag("mFlipADFrameLayout");
        // Returns without change when the container is no longer in the player layout, for example
        // after release.
        if (view == null) {
            return;
        }
        float pW = fW * 1.0f / (DisplayUtil.getScreenWidth(mContext) * 1.0f);
        float pH = fH * 1.0f / (DisplayUtil.getScreenHeight(mContext) * 1.0f);
        LayoutParams layParams = (LayoutParams) mFlipADFrameLayout.getLayoutParams();
        layParams.leftMargin = (int) (mFlipADInfo.getX() * 1.0f * pW + 0.5);
        layParams.topMargin = (int) (mFlipADInfo.getY() * 1.0f * pH + 0.5);
        view.setLayoutParams(layParams);
        // Pivots at 0 keep the top-left corner at the margins while the view scales, so its layout
        // size can stay at the base values.
        view.setPivotX(0);
        view.setScaleX(pW);
        view.setPivotY(0);
        view.setScaleY(pH);

        Log.i(TAG, "refreshFlipADPosition fw:" + fW + "   fH:" + fH + "   pw:" + pW + "   ph:" + pH + "   leftMargin:" + layParams.leftMargin + "    topMargin: " + layParams.topMargin);

    }

    /**
     * Removes every pending message and posted runnable, ending the clock, flip and hide loops and
     * any retry of refreshFlipADPosition, then detaches the container from the player layout.
     */
    public void release() {
        if (mHander != null) {
            mHander.removeCallbacksAndMessages(null);
        }
        if (mPlayerFrameLayout != null && mFlipADFrameLayout != null) {
            mPlayerFrameLayout.removeView(mFlipADFrameLayout);
        }
    }

    /**
     * reportADLog is called once per showing with the ad's ids and getDuration(); isADPlaying
     * tells whether a video ad is playing, during which the ad is not shown.
     */
    public interface FlipADCallback {
        public void reportADLog(String mid, String aid, String mtid, int duration);

        public boolean isADPlaying();
    }

}
