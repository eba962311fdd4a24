/*
 * Serves files from one folder over HTTP on the loopback address, so the player under test can
 * load playlists, segments and ad data by URL. start() binds a free port and records the box
 * clock, and url() builds addresses from that port. Every request goes through handle(), which
 * resolves the path, rewrites open-ended playlists through live(), then honours a single byte
 * range. The live window depends on the time since start(), so start() must come before url() or
 * any request, and stop() releases the port.
 */
package tv.pelbevex.example;

import android.os.SystemClock;

import com.sun.net.httpserver.HttpExchange;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the CDN and the ad server: a static HTTP file server on 127.0.0.1 (ephemeral port)
 * serving one folder (example/media by default), with Range requests (206) and 404 for missing files.
 * A media playlist without #EXT-X-ENDLIST is served as live: its segments in a loop (twice as many in the
 * window), the window moving one segment on every target duration of the box's clock
 * (android.os.SystemClock) since start().
 */
public class FileServer {
	/**
	 * Only a single range with an explicit first byte matches, such as bytes=100- or
	 * bytes=100-199; a suffix range like bytes=-500 does not match, so that request gets the whole
	 * file with 200.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private final File root;
	private HttpServer server;
	private long startMs;

	public FileServer() {
		this(new File("example/media"));
	}

	public FileServer(File root) {
		this.root = root.getAbsoluteFile();
	}

	public FileServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		startMs = SystemClock.elapsedRealtime();
		return this;
	}

	/** The address of a file under the served folder, e.g. url("content.m3u8"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// The path is made canonical and must stay under the canonical root, so a request
			// climbing out with .. gets the same 404 as a missing file or a folder.
			File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
			if (!file.toPath().startsWith(root.getCanonicalFile().toPath()) || !file.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			// Playlists are rewritten before the range is applied, so Range offsets count bytes of
			// the rewritten text, not of the file on disk.
			if (file.getName().endsWith(".m3u8")) {
				data = live(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			}
			int from = 0;
			int to = data.length - 1;
			int status = 200;
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range.trim());
			if (m != null && m.matches()) {
				from = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty()) {
					to = Math.min(to, Integer.parseInt(m.group(2)));
				}
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				status = 206;
			}
			ex.getResponseHeaders().set("Content-Type", type(file.getName()));
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			boolean head = "HEAD".equals(ex.getRequestMethod());
			// A length of -1 tells HttpServer there is no body, which is what a HEAD request gets.
			ex.sendResponseHeaders(status, head ? -1 : to - from + 1);
			if (!head) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(data, from, to - from + 1);
				}
			}
		} finally {
			// Closing in finally ends the exchange on every path, including the early 404 and 416
			// replies and any exception.
			ex.close();
		}
	}

	/**
	 * Only a media playlist with segments and no end tag is rewritten. Header lines before the
	 * first segment are kept, except the media sequence, which is recomputed from k, the number of
	 * target durations passed since start(). Example: three segments, target 10 and 25 s elapsed
	 * give k = 2, media sequence 2, discontinuity sequence 0, and the window s2, discontinuity,
	 * s0, s1, s2, discontinuity, s0, s1.
	 */
	private String live(String text) {
		if (text.contains("#EXT-X-ENDLIST") || !text.contains("#EXTINF")) {
			return text;
		}
		StringBuilder head = new StringBuilder();
		List<String> segments = new ArrayList<>();
		String target = "10";
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.startsWith("#EXTINF")) {
				// Each segment keeps its #EXTINF line together with the URI line that follows it.
				segments.add(line + "\n" + lines[++i].trim() + "\n");
			} else if (segments.isEmpty() && !line.startsWith("#EXT-X-MEDIA-SEQUENCE") && !line.isEmpty()) {
				head.append(line).append('\n');
				if (line.startsWith("#EXT-X-TARGETDURATION:")) {
					target = line.substring(22);
				}
			}
		}
		int n = segments.size();
		long k = (SystemClock.elapsedRealtime() - startMs) / (Long.parseLong(target) * 1000);
		head.append("#EXT-X-MEDIA-SEQUENCE:").append(k).append('\n');
		// The discontinuity sequence counts the loop wraps already passed before the window, k /
		// n.
		head.append("#EXT-X-DISCONTINUITY-SEQUENCE:").append(k / n).append('\n');
		for (long j = k; j < k + 2 * n; j++) {
			if (j > k && j % n == 0) {
				head.append("#EXT-X-DISCONTINUITY\n");
			}
			head.append(segments.get((int) (j % n)));
		}
		return head.toString();
	}

	private static String type(String name) {
		if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
		if (name.endsWith(".ts")) return "video/mp2t";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".json")) return "application/json";
		return "application/octet-stream";
	}
}
