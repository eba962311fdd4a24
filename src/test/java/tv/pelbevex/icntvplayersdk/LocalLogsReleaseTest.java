/*
 * Drives the local player directly and through the example host, then checks the log records
 * captured by NewtvSdk, the ad reports captured by AdSDK, the error and timeout callbacks, and
 * what release leaves behind. Each test notes how many records already exist before it plays, and
 * since slices off only the newer ones, so records from earlier tests never affect the comparison.
 * The looper is advanced by PlayerTestBase's waitFor and seen, which stop once the host has
 * recorded a matching callback. The tests share static state: ExampleRunner.server, the play ids
 * in Constants and the Constants semaphores.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;

import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.example.ExampleRunner;
import tv.pelbevex.example.FileServer;
import tv.pelbevex.example.HostActivity;
import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;
import tv.pelbevex.icntvplayersdk.playerutils.UploadLiveLogClass;
import tv.pelbevex.icntvplayersdk.playerutils.UploadVodLogClass;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/** The local player, the logs, errors and timeouts, and release. */
public class LocalLogsReleaseTest extends PlayerTestBase {

    /**
     * Returns the tail of all from index from, as a view backed by all. Math.min clamps a start
     * past the end: for size 5 and from 7 it yields subList(5, 5), which is empty, instead of
     * throwing.
     */
    private static List<String> since(List<String> all, int from) {
        return all.subList(Math.min(from, all.size()), all.size());
    }

    @Test
    public void localPlayerPlaysAUrlAndAnswersTheBasePlayerCalls() throws Exception {
        // The file server sits in a static field, so it is started once and later tests reuse it.
        if (ExampleRunner.server == null) {
            ExampleRunner.server = new FileServer().start();
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout layout = new FrameLayout(activity);
        host = new HostActivity(); // records the callbacks
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayUrl(ExampleRunner.server.url("content.m3u8"));
        // The player is stored on host.player as well, so the base class's @After releases it even
        // if an assertion below fails.
        BasePlayer player = host.player = new NewTVLocalPlayer(activity, layout, info, host);
        // The duration reads -1 until the player has prepared.
        assertEquals(-1, player.getDuration());
        assertTrue(seen("onPrepared {}", 10_000));
        ExampleRunner.runFor(1000);
        assertTrue(player.getCurrentPosition() > 0);
        // The content is 30 s long; 500 ms of tolerance covers rounding in the reported duration.
        assertEquals(30_000, player.getDuration(), 500);
        assertFalse(player.isADPlaying());
        player.pauseVideo();
        assertFalse(player.isPlaying());
        player.seekTo(20_000);
        player.startVideo();
        // Seeking while paused and then starting must produce this exact combined entry, since
        // waitFor compares whole strings.
        assertTrue(waitFor("onBufferEnd onSeekComplete", 5000));
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= 20_000);
        player.release();
        // Release must take the player's views out of the layout it was given.
        assertEquals(0, layout.getChildCount());
        assertFalse(player.isPlaying());
    }

    @Test
    public void vodLogsAdLogsAndAdReportsReachTheStandIns() throws Exception {
        // Both counts are taken before playing, so the slices below hold only this run's records.
        int logs = NewtvSdk.getRecords().size();
        int reports = AdSDK.getReports().size();
        play("type=0", "url=content.m3u8", "ads=ads-pre.json");
        assertTrue(seen("onPrepared", 60_000));
        host.player.release();
        ExampleRunner.runFor(500);
        String id = Constants.vodPlayId;
        String got = String.join("\n", since(NewtvSdk.getRecords(), logs));
        // The whole joined string must match, in this order. The \d+ parts absorb timing-dependent
        // values. The play id is inserted into the pattern as is, so it is read as regex text.
        assertTrue(got, got.matches("4:0,,,0,1,30000," + id + "\n6:0,,,m-pre,a-pre,mt-pre,0\n6:1,,,m-pre,a-pre,mt-pre,\\d+\n"
                + "6:2,,,m-pre,a-pre,mt-pre,10000,0\n4:7,,,0,1,30000,0,\\d+," + id + "\n4:18,,,30000," + id
                + "\n4:3,,,0,1,30000,\\d+,1," + id));
        // Exactly one ad report is added, for the pre-roll material.
        assertEquals(List.of("m-pre,a-pre,mt-pre,,,10,null"), since(AdSDK.getReports(), reports));
    }

    @Test
    public void unresolvableAddressStalledContentAndABrokenAd() throws Exception {
        // A content address the server cannot serve must end in this error, not a hang.
        play("type=0", "url=missing.m3u8", "ads=ads-none.json");
        assertTrue(waitFor("onError 10001 0 null", 10_000));
        host.player.release();
        // An ad material without a type fails the address resolution: reported as an error too.
        play("type=0", "url=content.m3u8", "ads=ads-notype.json");
        assertTrue(waitFor("onError 10001 0 null", 10_000));
        host.player.release();
        // Serves a playlist whose segment then comes one byte every 2 s: the content never buffers.
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the endless segment handler run without blocking the playlist
        // request.
        stalling.setExecutor(Executors.newCachedThreadPool());
        stalling.createContext("/", ex -> {
            boolean playlist = ex.getRequestURI().getPath().endsWith(".m3u8");
            byte[] text = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\ns0.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8);
            // The segment announces 1,000,000 bytes but sends one byte every 2 s, so the client
            // keeps waiting for data.
            ex.sendResponseHeaders(200, playlist ? text.length : 1_000_000);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(playlist ? text : new byte[] {0x47});
                // Only segment requests loop; the loop ends when a write throws because the player
                // has closed the connection.
                while (!playlist) {
                    out.flush();
                    Thread.sleep(2000);
                    out.write(0);
                }
            } catch (Exception e) {
                ex.close();
            }
        });
        stalling.start();
        try {
            play("type=0", "url=http://127.0.0.1:" + stalling.getAddress().getPort() + "/stall.m3u8", "ads=ads-none.json");
            // Up to 90 s of looper time is allowed for the player to give up on the stalled
            // stream.
            assertTrue(waitFor("onTimeout 1", 90_000));
            host.player.release();
        } finally {
            // Stopping in finally frees the port even when the assertion fails; stop(0) does not
            // wait for open exchanges.
            stalling.stop(0);
        }
        int reports = AdSDK.getReports().size();
        play("type=1", "url=live.m3u8", "ads=ads-live-broken.json");
        // A live stream whose ad is broken must still prepare. The pre-roll ends with onCompletion
        // 0, no error reaches the host, and the broken material is still reported.
        assertTrue(seen("onPrepared", 90_000));
        assertTrue(host.events.contains("onCompletion 0"));
        assertFalse(host.events.stream().anyMatch(e -> e.startsWith("onError")));
        assertTrue(since(AdSDK.getReports(), reports).contains("m-live2,a-live2,mt-live2,,,10,null"));
    }

    @Test
    public void releaseStopsEachPlayerSendsItsEndLogAndHandsOn() throws Exception {
        int logs = NewtvSdk.getRecords().size();
        play("type=0", "url=content.m3u8", "ads=ads-none.json");
        assertTrue(seen("onPrepared", 30_000));
        host.player.release();
        ExampleRunner.runFor(500);
        assertFalse(host.player.isPlaying());
        List<String> got = since(NewtvSdk.getRecords(), logs);
        // After a VOD release, the last record is the end record carrying the VOD play id.
        assertTrue(got.get(got.size() - 1).matches("4:3,.*,1," + Constants.vodPlayId));
        logs = NewtvSdk.getRecords().size();
        play("type=1", "url=live.m3u8", "ads=ads-none.json");
        assertTrue(seen("onPrepared", 30_000));
        host.player.release();
        // Once the live player is released, two more seconds of looper time must add no callbacks.
        int events = host.events.size();
        ExampleRunner.runFor(2000);
        assertEquals(events, host.events.size());
        assertEquals(0, host.layout.getChildCount());
        got = since(NewtvSdk.getRecords(), logs);
        // The live end record is compared exactly, down to every field.
        assertEquals("4:22,,1,2,1," + Constants.livePlayId, got.get(got.size() - 1));
        play("type=0", "url=content.m3u8", "ads=ads-none.json");
        assertTrue(seen("onPrepared", 30_000));
        // A player whose arguments fail the check, and one released while it waits for the playing
        // player's permit: neither throws, touches the data service nor frees that permit.
        int vds = ShadowLog.getLogsForTag("VideoDataService").size();
        // An info with no address and a null callback fails the argument check; release must still
        // return normally.
        NewTvPlayerWrapper.getInstance().getPlayer(host, new FrameLayout(host), new NewTVPlayerInfo(), null).release();
        NewTVPlayerInfo waiting = new NewTVPlayerInfo();
        waiting.setPlayUrl(ExampleRunner.server.url("master.m3u8"));
        // This player waits because the VOD player started just above holds the only permit; it is
        // released before it ever gets one.
        NewTvPlayerWrapper.getInstance().getPlayer(host, new FrameLayout(host), waiting, host).release();
        ExampleRunner.runFor(2000);
        assertEquals(vds, ShadowLog.getLogsForTag("VideoDataService").size());
        // Zero permits remain: the playing VOD player keeps its permit, and neither refused player
        // gave back one it never took.
        assertEquals(0, Constants.mSemaphoreUnit.availablePermits());
    }

    @Test
    public void logRecordsFollowTheirFormats() {
        int from = NewtvSdk.getRecords().size();
        // The N0 and N2 calls differ in how they treat -1. N0 with -1 and 0 writes no field for
        // either, while N2 keeps them as -1,0. N0 with 1 and 1 writes both.
        UploadADLogClass.getInstance().adUploadLog_N0("s", "p", -1, "m", "a", "u", 0);
        UploadADLogClass.getInstance().adUploadLog_N0("s", "p", 1, "m", "a", "u", 1);
        UploadADLogClass.getInstance().adUploadLog_N1("s", "p", 250, "m", "a", "u");
        UploadADLogClass.getInstance().adUploadLog_N2("s", "p", -1, "m", "a", "u", 0);
        UploadLiveLogClass.getInstance().liveUploadLog_N24("e", 2f, "HD", 300);
        UploadLiveLogClass.getInstance().liveUploadLog_N22("e", 2, 0f, "SD");
        UploadVodLogClass.getInstance().vodPlayLog201T4N0_Start("c", "e", 2f, "HD", 30000);
        UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd("c", "e", 0f, null, 30000, 100, 0);
        String live = Constants.livePlayId;
        String vod = Constants.vodPlayId;
        // The arguments are not copied verbatim into the records: the float 2f is written as 2,
        // and the definition strings and null become numbers.
        assertEquals(List.of("6:0,s,p,m,a,u,0", "6:0,s,p,m,a,u,1,1", "6:1,s,p,m,a,u,250", "6:2,s,p,m,a,u,-1,0",
                "4:24,e,2,1,300," + live, "4:22,e,1,2,2," + live, "4:0,c,e,1,0,30000," + vod,
                "4:3,c,e,0,1,30000,100,0," + vod), since(NewtvSdk.getRecords(), from));
    }
}
