package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tv.pelbevex.example.ExampleRunner;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexAdManager;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexLive;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexPlayer;
import tv.pelbevex.vds.VideoDataService;

/** The platform MediaPlayer path (a box without the NewTV decoder) through NewTvPlayerWrapper (J10, J11). */
public class MediaPlayerJobsTest extends PlayerTestBase {

    @Before
    public void boxWithoutTheNewTvDecoder() {
        ShadowBuild.setModel("NewBOX1");
        ShadowBuild.setBrand("NewTV");
    }

    /** The host's callbacks that start with one of the prefixes, without the definition maps. */
    private List<String> seen(String... prefixes) {
        List<String> order = new ArrayList<>();
        for (String e : host.events.toArray(new String[0])) {
            for (String p : prefixes) {
                if (e.startsWith(p)) {
                    order.add(e.replaceAll(" \\{.*", ""));
                }
            }
        }
        return order;
    }

    private int imagesShown() {
        int n = 0;
        for (int i = 0; i < host.layout.getChildCount(); i++) {
            n += host.layout.getChildAt(i) instanceof ImageView && ((ImageView) host.layout.getChildAt(i)).getDrawable() != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Runs the main looper at about twice the real clock: the MediaPlayer path reads the position
     * every 500 ms of real time and looks for the mid-roll in a 1.5 s window of it.
     */
    private static boolean slowUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void vodPlaysVideoAdsPauseAdSeekAndDefinitionChange() throws Exception {
        play("type=0", "url=master.m3u8", "ads=ads-vod.json", "start=2000");
        assertTrue(host.player instanceof PelbevexPlayer);
        assertTrue(waitFor("onCompletion 0", 30_000));
        assertTrue(ExampleRunner.runUntil(() -> !seen("onPrepared").isEmpty(), 5_000));
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() >= 2000, 2_000));

        host.player.pauseVideo();
        assertTrue(ExampleRunner.runUntil(() -> imagesShown() == 1, 3_000));
        host.player.startVideo();
        assertEquals(0, imagesShown());
        // the mid-roll: the content pauses for a second video ad, then goes on
        assertTrue(slowUntil(() -> seen("onBufferStart ADStartBuffer").size() == 2, 20_000));
        assertTrue(ExampleRunner.runUntil(() -> host.player.isPlaying(), 20_000));

        String low = seen("onPrepared").isEmpty() ? "" : host.events.stream().filter(e -> e.startsWith("onPrepared"))
                .findFirst().get().replaceAll(".*54P=(http[^,}]*).*", "$1");
        int before = host.player.getCurrentPosition();
        host.player.setDataSource(low);
        assertTrue(ExampleRunner.runUntil(() -> seen("onPrepared").size() == 2, 10_000));
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() >= before, 3_000));

        host.player.seekTo(28_000);
        assertTrue(waitFor("onCompletion 2", 40_000));
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared", "onPrepared",
                "onAdStartPlaying", "onCompletion 2"), seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    @Test
    public void livePlaysItsPreRollThenTheStream() throws Exception {
        play("type=1", "url=live.m3u8", "ads=ads-live.json");
        assertTrue(host.player instanceof PelbevexLive);
        assertTrue(waitFor("onCompletion 0", 30_000));
        assertTrue(ExampleRunner.runUntil(() -> !seen("onPrepared").isEmpty(), 5_000));
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() > 1000, 5_000));
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared"),
                seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }
}
