/*
 * A callback pair for a screenshot request: a Bitmap on success, and no data on failure.
 */
package tv.pelbevex.icntvplayersdk;

import android.graphics.Bitmap;

/**
 * Description:截图接口回调
 */

public interface OnTakeShotListener {
    void onTakeShotSuccess(Bitmap bmp);

    void onTakeShotFailed();
}
