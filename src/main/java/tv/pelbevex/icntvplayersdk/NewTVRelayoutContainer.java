package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the render view. Resize mode 0 fills the space it is given; mode 1 shrinks one side so
 * the container keeps the video's aspect ratio (centred by the parent's gravity).
 */
public class NewTVRelayoutContainer extends FrameLayout {

    private float videoAspectRatio;
    private int resizeMode;

    public NewTVRelayoutContainer(Context context) {
        super(context);
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (resizeMode != 1 || videoAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        // Example: a 16:9 video in a 1920x1440 space becomes 1920x1080.
        if (videoAspectRatio > (float) width / height) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
