package tv.pelbevex.example;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tv.pelbevex.icntvplayersdk.UDrm;

/**
 * Stands in for the TV box under Robolectric: its H.264 and AAC decoders (for ExoPlayer's
 * MediaCodec renderers) and its platform MediaPlayer's knowledge of HLS media (duration from the
 * playlist). The box's "udrm" library is {@link ShadowUDrm}: run tests with
 * {@code @Config(shadows = ShadowUDrm.class)}. Call {@link #install()} in @Before, {@link #reset()} in @After.
 */
public final class TvBox {
	/** Duration the MediaPlayer reports for a live playlist (no #EXT-X-ENDLIST). */
	public static final int LIVE_DURATION_MS = 3_600_000;
	private static final int BUFFER_SIZE = 256 * 1024;

	private TvBox() {
	}

	public static void install() {
		addDecoder("tvbox.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, false);
		addDecoder("tvbox.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC, true);
		MediaCodecUtil.clearDecoderInfoCache();
		ShadowMediaPlayer.setMediaInfoProvider(TvBox::mediaInfo);
	}

	/** Removes the decoders and forgets the UDrm instance, as a box restart would (Robolectric resets the MediaPlayer's provider). */
	public static void reset() {
		ShadowMediaCodecList.reset();
		ShadowMediaCodec.clearCodecs();
		MediaCodecUtil.clearDecoderInfoCache();
		ReflectionHelpers.setStaticField(UDrm.class, "mInstance", null);
	}

	private static void addDecoder(String name, String mime, boolean audio) {
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, mime);
		MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps =
				MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false);
		if (audio) {
			CodecProfileLevel lc = new CodecProfileLevel();
			lc.profile = CodecProfileLevel.AACObjectLC;
			caps.setProfileLevels(new CodecProfileLevel[] {lc});
		} else {
			CodecProfileLevel high = new CodecProfileLevel();
			high.profile = CodecProfileLevel.AVCProfileHigh;
			high.level = CodecProfileLevel.AVCLevel51;
			CodecProfileLevel baseline = new CodecProfileLevel();
			baseline.profile = CodecProfileLevel.AVCProfileBaseline;
			baseline.level = CodecProfileLevel.AVCLevel51;
			caps.setProfileLevels(new CodecProfileLevel[] {baseline, high})
					.setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible});
		}
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build());
		ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
				audio ? new SilentAacDecoder() : (in, out) -> out.put(in)));
	}

	/** Each AAC access unit becomes 1024 frames of 16-bit silence, so audio time runs as in the stream. */
	private static final class SilentAacDecoder implements ShadowMediaCodec.CodecConfig.Codec {
		private int frameBytes = 1024 * 2 * 2;

		@Override
		public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
			if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
				frameBytes = 1024 * 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			}
		}

		@Override
		public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
			if (in.hasRemaining()) {
				in.position(in.limit());
				out.put(new byte[frameBytes]);
			}
		}
	}

	/** Duration from the HLS playlist at the address (a master playlist: its first variant). */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String url = ReflectionHelpers.getField(source, "dataSource");
		try {
			String text = fetch(url);
			if (text.contains("#EXT-X-STREAM-INF")) {
				for (String line : text.split("\n")) {
					if (!line.trim().isEmpty() && !line.startsWith("#")) {
						text = fetch(new URL(new URL(url), line.trim()).toString());
						break;
					}
				}
			}
			if (!text.startsWith("#EXTM3U")) {
				throw new java.io.IOException("not a playlist: " + url);
			}
			if (!text.contains("#EXT-X-ENDLIST")) {
				return new ShadowMediaPlayer.MediaInfo(LIVE_DURATION_MS, 100);
			}
			double seconds = 0;
			for (String line : text.split("\n")) {
				if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				}
			}
			return new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 100);
		} catch (Exception e) {
			// An address that cannot be fetched never gets prepared (no onPrepared, no onError).
			return new ShadowMediaPlayer.MediaInfo(0, -1);
		}
	}

	private static String fetch(String url) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
