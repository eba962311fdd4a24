package tv.pelbevex.example;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stands in for the TV box's audio output under Robolectric: the play head moves with the box's clock
 * (android.os.SystemClock) while the track plays, never past what was written. Robolectric's own
 * AudioTrack shadow reports every written frame as played at once, so ExoPlayer's audio clock would run
 * ahead of time to the end of the loaded media.
 */
@Implements(AudioTrack.class)
public class ShadowBoxAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;
	private double head;
	private long lastMs;

	@Override
	@Implementation
	protected void play() {
		super.play();
		lastMs = SystemClock.uptimeMillis();
	}

	@Override
	@Implementation
	protected void flush() {
		super.flush();
		head = 0;
	}

	@Override
	@Implementation
	protected int getPlaybackHeadPosition() {
		long now = SystemClock.uptimeMillis();
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			head = Math.min(head + (now - lastMs) * track.getSampleRate() / 1000.0, super.getPlaybackHeadPosition());
		}
		lastMs = now;
		return (int) head;
	}
}
