/*
 * Creates the video render view inside a NewTVRelayoutContainer and keeps the container's shape
 * matched to the video. The constructor adds either a SurfaceView or a TextureView that fills the
 * container. As an ExoPlayer VideoListener, onVideoSizeChanged derives the display aspect ratio
 * and hands it to the container. For a TextureView it also applies any rotation the decoder left
 * unapplied, and re-applies it on every layout change through the registered layout listener.
 * release removes the view and drops the references, after which both view getters return null.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.video.VideoListener;

/**
 * Description: ExoSdk封装接口交互层
 */
class NewTVPlayerView implements VideoListener, View.OnLayoutChangeListener {

    private static final String TAG = "NewTVPlayerView";
    /**
     * This flag is fixed at construction and decides which of mSurfaceView and mTextureView is
     * ever non-null.
     */
    private boolean useSurfaceView;
    private NewTVRelayoutContainer aspectRatioContentLayout;
    private SurfaceView mSurfaceView;
    private TextureView mTextureView;
    Context mContext;

    NewTVPlayerView(Context context, NewTVRelayoutContainer layout, boolean useSurfaceView) {
        mContext = context;
        aspectRatioContentLayout = layout;
        this.useSurfaceView = useSurfaceView;
        Log.i(TAG, "NewTVPlayerView");
        // 渲染视图默认铺满容器
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (useSurfaceView) {
            mSurfaceView = new SurfaceView(context);
            mSurfaceView.setLayoutParams(param);
            layout.addView(mSurfaceView, param);
        } else {
            mTextureView = new TextureView(context);
            mTextureView.setLayoutParams(param);
            layout.addView(mTextureView, param);
        }
    }


    SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    /**
     * Holds the last unapplied rotation in degrees. While it is non-zero, this object is
     * registered as a layout listener on mTextureView.
     */
    private int textureViewRotation;


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (aspectRatioContentLayout == null) {
            return;
        }
        // The ratio is width times the pixel aspect ratio, divided by height. A zero width or
        // height yields 1, which avoids dividing by zero. For example, 1920x1080 with a pixel
        // ratio of 1 gives about 1.778.
        float videoAspectRatio = (height == 0 || width == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
        Log.e("onVideoSizeChanged", "Video size width : height = [" +
                width + ":" + height + "], " +
                "pixelWidthHeightRatio = [" + pixelWidthHeightRatio + "], " +
                "videoAspectRatio = [" + videoAspectRatio + "]");

        if (!useSurfaceView) {
            // A quarter-turn swaps the displayed width and height, so the ratio is inverted. For
            // example, 1.778 becomes 0.5625.
            if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                videoAspectRatio = 1 / videoAspectRatio;
            }
            // The listener is removed before the rotation is updated. That way it is never
            // registered twice, and it stays unregistered once the new rotation is 0.
            if (textureViewRotation != 0) {
                mTextureView.removeOnLayoutChangeListener(this);
            }
            textureViewRotation = unappliedRotationDegrees;
            if (textureViewRotation != 0) {
                mTextureView.addOnLayoutChangeListener(this);
            }
            applyTextureViewRotation(mTextureView, textureViewRotation);
        }
        aspectRatioContentLayout.setAspectRatio(videoAspectRatio);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The cast is valid because this listener is only ever added to mTextureView.
        applyTextureViewRotation((TextureView) v, textureViewRotation);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Log.i("onSurfaceSizeChanged", "onSurfaceSizeChanged--------->" + "width:" + width + " height: " + height);
    }

    /**
     * A zero-sized view or a rotation of 0 clears the transform. Otherwise the method rotates
     * about the centre, then scales so the rotated bounding box fits the view again. For example,
     * a 1920x1080 view turned 90 degrees maps to a 1080x1920 box, so x is scaled by 1920/1080 ≈
     * 1.78 and y by 1080/1920 = 0.5625.
     */
    private static void applyTextureViewRotation(TextureView textureView, int textureViewRotation) {
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();
        if (textureViewWidth == 0 || textureViewHeight == 0 || textureViewRotation == 0) {
            textureView.setTransform(null);
        } else {
            Matrix transformMatrix = new Matrix();
            float pivotX = textureViewWidth / 2;
            float pivotY = textureViewHeight / 2;
            transformMatrix.postRotate(textureViewRotation, pivotX, pivotY);

            // 旋转后缩放回原视图尺寸
            RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
            RectF rotatedTextureRect = new RectF();
            transformMatrix.mapRect(rotatedTextureRect, originalTextureRect);
            transformMatrix.postScale(textureViewWidth / rotatedTextureRect.width(),
                    textureViewHeight / rotatedTextureRect.height(), pivotX, pivotY);
            textureView.setTransform(transformMatrix);
        }
    }


    /**
     * The three listed Constants values select resize mode 1 on the container, and every other
     * value selects mode 0. Without a container the call does nothing.
     */
    void setVideoSize(int videoSize) {
        if (aspectRatioContentLayout == null) {
            return;
        }
        if (videoSize == Constants.VIDEO_SIZE_ORIGINAL || videoSize == Constants.VIDEO_SIZE_SIXTEEN_RATIO_NINE || videoSize == Constants.VIDEO_SIZE_MODE_FILL) {
            aspectRatioContentLayout.setResizeMode(1);
        } else {
            aspectRatioContentLayout.setResizeMode(0);
        }
    }


    /**
     * With a SurfaceView the flag goes through its SurfaceHolder; otherwise it is set on the
     * TextureView. After release both views are null, so the call does nothing.
     */
    void setScreenOnWhilePlaying(boolean screenOn) {
        if (useSurfaceView && mSurfaceView != null) {
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            if (surfaceHolder != null) {
                Log.i(TAG, "SurfaceHolder setScreenOnWhilePlaying  " + screenOn);
                surfaceHolder.setKeepScreenOn(screenOn);
            }
        } else if (mTextureView != null) {
            Log.i(TAG, "mTextureView setScreenOnWhilePlaying " + screenOn);
            mTextureView.setKeepScreenOn(screenOn);
        }
    }

    /**
     * Whichever render view exists is removed from the container and nulled. The container
     * reference itself is kept.
     */
    void release() {
        if (mSurfaceView != null) {
            aspectRatioContentLayout.removeView(mSurfaceView);
            mSurfaceView = null;
        }
        if (mTextureView != null) {
            aspectRatioContentLayout.removeView(mTextureView);
            mTextureView = null;
        }
        mContext = null;
    }
}
