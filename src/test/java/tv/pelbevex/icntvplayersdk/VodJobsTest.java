/*
 * Tests VOD through the wrapper's default path: a full pre-, mid- and post-roll sequence, a start
 * position, seeking around a mid-roll while pausing, and type 5 playing a master playlist on
 * ExoPlayer with size, mute, screenshot and bandwidth changes. Each test compares the ordered
 * callback names returned by seen(String...), or reads the player's position, as the looper runs.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.example.ExampleRunner;

/** VOD on the NewTV path through NewTvPlayerWrapper. */
public class VodJobsTest extends PlayerTestBase {

    @Test
    public void vodPlaysPreMidAndPostVideoAdsAroundTheContent() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-vod.json");
        assertTrue(waitFor("onCompletion 2", 120_000));
        // Each mid-roll ends with onCompletion 3 and there are two of them; the post-roll ends the
        // run with onCompletion 2.
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared",
                "onAdStartPlaying", "onCompletion 3", "onAdStartPlaying", "onCompletion 3", "onCompletion 2"), seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    @Test
    public void startPositionPlaysThePreRollThenTheContentFromThereWithoutTheEarlierMidRoll() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-vod.json", "start=20000");
        assertTrue(waitFor("onAdStartPlaying", 20_000));
        // A screenshot requested during the ad fails, and the failure is already recorded before
        // the looper runs.
        host.player.takeScreenShot(host);
        assertTrue(host.events.contains("onTakeShotFailed"));
        assertTrue(waitFor("onCompletion 0", 30_000));
        ExampleRunner.runFor(500);
        // Once the pre-roll is over, the content resumes at or beyond the 20 s start.
        assertTrue(host.player.getCurrentPosition() >= 20_000);
        assertTrue(waitFor("onCompletion 2", 60_000));
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared",
                "onAdStartPlaying", "onCompletion 3", "onCompletion 2"), seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    @Test
    public void seekPastTheMidRollSkipsItSeekBackPlaysItAndPauseHoldsThePosition() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-mid.json");
        assertTrue(seen("onPrepared", 30_000));
        host.player.seekTo(20_000);
        ExampleRunner.runFor(2000);
        // A seek past the mid-roll's point must not start it.
        assertFalse(host.events.contains("onAdStartPlaying"));
        assertTrue(host.player.getCurrentPosition() >= 20_000);

        host.player.pauseVideo();
        ExampleRunner.runFor(500);
        int paused = host.player.getCurrentPosition();
        ExampleRunner.runFor(2000);
        // While paused, two seconds of looper time leave the position exactly where it was.
        assertEquals(paused, host.player.getCurrentPosition());
        assertFalse(host.player.isPlaying());
        host.player.startVideo();
        ExampleRunner.runFor(2000);
        assertTrue(host.player.getCurrentPosition() > paused);

        host.player.seekTo(5000);
        // Seeking back before the mid-roll plays it; ads-mid.json has no post-roll, so the run
        // ends with onCompletion 1.
        assertTrue(waitFor("onCompletion 1", 60_000));
        assertEquals(List.of("onPrepared", "onAdStartPlaying", "onCompletion 3", "onCompletion 1"), seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    /** The screenshot threads alive now. */
    private static int pixelCopiers() {
        // Matches threads by name across the whole JVM, not only those this player started.
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("PixelCopier")).count();
    }

    @Test
    public void type5PlaysTheMasterPlaylistAsGivenWithSizeMuteScreenShotAndBandWidth() throws Exception {
        // An earlier program's ads are held by the ad manager; type 5 asks for none and shows none.
        System.setProperty(AdSDK.SCHEDULE_URL_PROPERTY, new File("example/media/ads-vod.json").getAbsolutePath());
        NewTVPlayerInfo earlier = new NewTVPlayerInfo();
        earlier.setPlayUrl("http://127.0.0.1:1/earlier.m3u8");
        // Ads are requested for another program so that the ad manager holds them before type 5
        // plays; port 1 means its content address is never served.
        PlayerADManager.getInstance().requestADInfo(earlier);

        play("type=5", "url=master.m3u8");
        // Type 5 prepares with a null map, unlike the other types.
        assertTrue(waitFor("onPrepared null", 30_000));
        // The two bandwidths come from the master playlist.
        assertTrue(host.events.contains("onBandWidthUpdate [100000, 70000]"));
        ExampleRunner.runFor(1000);
        View video = host.layout.getChildAt(0);
        host.player.setVideoSize(Constants.VIDEO_SIZE_ORIGINAL);
        ExampleRunner.runFor(200);
        // Original size keeps a 16:9 picture within the layout's width: for a width of 1280 the
        // height is 1280 * 9 / 16 = 720.
        assertEquals(host.layout.getWidth() * 9 / 16, video.getHeight());
        host.player.setVideoSize(Constants.VIDEO_SIZE_FULLSCREEN);
        ExampleRunner.runFor(200);
        assertEquals(host.layout.getHeight(), video.getHeight());

        // Reads the private field mExoPlayer by reflection, so renaming that field breaks this
        // test.
        SimpleExoPlayer exo = ReflectionHelpers.getField(host.player, "mExoPlayer");
        host.player.setVideoSilent(true);
        assertEquals(0f, exo.getVolume(), 0f);
        int copiers = pixelCopiers();
        host.player.takeScreenShot(host);
        assertTrue(ExampleRunner.runUntil(() -> host.events.stream().anyMatch(e -> e.startsWith("onTakeShotSuccess")), 2000));
        // The screenshot thread must be gone once the shot succeeds.
        assertTrue(ExampleRunner.runUntil(() -> pixelCopiers() == copiers, 2000));

        // Picks whichever of the two bitrates is not playing now, so the switch is visible.
        int other = exo.getVideoFormat().bitrate == 100000 ? 70000 : 100000;
        host.player.setBandWidth(other);
        assertTrue(ExampleRunner.runUntil(() -> exo.getVideoFormat() != null && exo.getVideoFormat().bitrate == other, 15_000));
        // Type 5 must never play the ads the earlier request obtained.
        assertFalse(host.events.contains("onAdStartPlaying"));
    }
}
