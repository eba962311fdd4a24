package tv.pelbevex.example;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the TV box's window compositor under Robolectric: once a SurfaceView is attached to
 * the window its surface is created (surfaceCreated, then surfaceChanged with the view's size, on the
 * next main-looper turn), and it is destroyed when the view is detached. Robolectric's own SurfaceView
 * shadow never calls its holder's callbacks and its holder has no surface, so the platform MediaPlayer
 * players would wait for a surface for ever, and ExoPlayer would render no frame.
 */
@Implements(SurfaceView.class)
public class ShadowBoxSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private Surface surface;
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	};

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (surface != null || view.getWindowToken() == null) {
				return;
			}
			surface = new Surface(new SurfaceTexture(0));
			for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				c.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		if (surface != null) {
			for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				c.surfaceDestroyed(holder);
			}
			surface.release();
			surface = null;
		}
	}
}
