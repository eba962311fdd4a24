/*
 * Tests the platform MediaPlayer path, which is chosen by the model and brand that the @Before
 * sets. Through the example host it covers VOD with pre-, mid- and post-roll ads, the pause image,
 * a definition change and a seek; live with a pre-roll; errors and timeouts; the
 * VideoPlayerAsyncOpt helper thread; and how PelbevexAdManager picks and orders ads. slowUntil
 * interleaves looper time with real sleeps, and surfaceMadeAgain detaches and reattaches a tagged
 * view so its surface is rebuilt. Some tests read the static Constants semaphores to confirm that
 * players take and return their permits. Tests that set adsdk.schedule.url leave it set for any
 * test that runs after them.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tv.pelbevex.example.ExampleRunner;
import tv.pelbevex.example.FileServer;
import tv.pelbevex.example.HostActivity;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexAdManager;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexLive;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexPlayer;
import tv.pelbevex.icntvplayersdk.mediaplayer.VideoPlayerAsyncOpt;
import tv.pelbevex.vds.VideoDataService;

/** The platform MediaPlayer path (a box without the NewTV decoder) through NewTvPlayerWrapper. */
public class MediaPlayerJobsTest extends PlayerTestBase {

    @Before
    public void boxWithoutTheNewTvDecoder() {
        // JUnit runs the superclass's installBox first, so these values are set after
        // TvBox.install.
        ShadowBuild.setModel("NewBOX1");
        ShadowBuild.setBrand("NewTV");
    }

    private int imagesShown() {
        // Counts only ImageView children that hold a drawable; an ImageView whose image never
        // loaded counts as 0.
        int n = 0;
        for (int i = 0; i < host.layout.getChildCount(); i++) {
            n += host.layout.getChildAt(i) instanceof ImageView && ((ImageView) host.layout.getChildAt(i)).getDrawable() != null ? 1 : 0;
        }
        return n;
    }

    /** The app goes to the background and back: the surface of the view with this tag is destroyed and made again. */
    private void surfaceMadeAgain(String tag) throws InterruptedException {
        android.view.View view = host.layout.findViewWithTag(tag);
        // The view must be a direct child of host.layout. Keeping its index and params puts it
        // back in the same place and at the same size.
        int index = host.layout.indexOfChild(view);
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        host.layout.removeView(view);
        host.layout.addView(view, index, params);
        // Running the looper lets the surface destroy and create callbacks reach the player.
        ExampleRunner.runFor(200);
    }

    /**
     * Runs the main looper at about twice the real clock: the MediaPlayer path reads the position
     * every 500 ms of real time and looks for the mid-roll in a 1.5 s window of it.
     */
    private static boolean slowUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        // Each pass moves looper time 100 ms and sleeps 50 ms of real time. maxMs counts looper
        // time, so 2_000 allows 20 passes and about 1 s of sleeping. The final check means a
        // condition met on the last pass still counts.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void vodPlaysVideoAdsPauseAdSeekAndDefinitionChange() throws Exception {
        // start=2000 makes the content begin at 2 s once the pre-roll has ended.
        play("type=0", "url=master.m3u8", "ads=ads-vod.json", "start=2000");
        assertTrue(host.player instanceof PelbevexPlayer);
        // back from the background during the pre-roll: the ad goes on, then the content
        assertTrue(waitFor("onBufferEnd ad_onPrepared", 10_000));
        surfaceMadeAgain("ADSURFACEVIEW");
        assertTrue(waitFor("onCompletion 0", 30_000));
        assertTrue(ExampleRunner.runUntil(() -> !seen("onPrepared").isEmpty(), 5_000));
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() >= 2000, 2_000));

        host.player.pauseVideo();
        // Pausing shows exactly one pause image. startVideo removes it at once, with no looper run
        // in between.
        assertTrue(ExampleRunner.runUntil(() -> imagesShown() == 1, 3_000));
        host.player.startVideo();
        assertEquals(0, imagesShown());
        // back from the background: the content goes on where it was
        surfaceMadeAgain("SURFACEVIEW");
        // The position is captured in a local variable because the lambda needs an effectively
        // final value.
        int at = host.player.getCurrentPosition();
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() > at, 4_000));
        // the mid-roll: the content pauses for a second video ad, then goes on
        assertTrue(slowUntil(() -> seen("onBufferStart ADStartBuffer").size() == 2, 20_000));
        assertTrue(ExampleRunner.runUntil(() -> host.player.isPlaying(), 20_000));

        // the other definition of onPrepared's map
        String low = host.events.stream().filter(e -> e.startsWith("onPrepared")).findFirst().get()
                .replaceAll(".*54P=(http[^,}]*).*", "$1");
        int before = host.player.getCurrentPosition();
        // A new data source prepares again, which the host sees as a second onPrepared.
        host.player.setDataSource(low);
        assertTrue(ExampleRunner.runUntil(() -> seen("onPrepared").size() == 2, 10_000));
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() >= before, 3_000));

        // Seeking to 28 s of the 30 s content reaches the end, the post-roll, and onCompletion 2.
        host.player.seekTo(28_000);
        assertTrue(waitFor("onCompletion 2", 40_000));
        // seen strips the definition maps, so both onPrepared entries compare as plain names.
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared", "onPrepared",
                "onAdStartPlaying", "onCompletion 2"), seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    @Test
    public void livePlaysItsPreRollThenTheStream() throws Exception {
        // Permits are counted before playing so the check below measures only this player's
        // effect.
        int free = Constants.mSemaphoreEnd.availablePermits();
        play("type=1", "url=live.m3u8", "ads=ads-live.json");
        assertTrue(host.player instanceof PelbevexLive);
        assertTrue(waitFor("onCompletion 0", 30_000));
        assertTrue(ExampleRunner.runUntil(() -> !seen("onPrepared").isEmpty(), 5_000));
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() > 1000, 5_000));
        // the ended ad gave its MediaPlayer turn back once, and the stream holds it
        assertEquals(free - 1, Constants.mSemaphoreEnd.availablePermits());
        // back from the background: the stream goes on, with no second start
        surfaceMadeAgain("SURFACEVIEW");
        int at = host.player.getCurrentPosition();
        assertTrue(slowUntil(() -> host.player.getCurrentPosition() > at + 1000, 5_000));
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared"),
                seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    @Test
    public void contentThePlayerCannotOpenIsReportedAsAnError() throws Exception {
        if (ExampleRunner.server == null) {
            ExampleRunner.server = new FileServer().start();
        }
        // ShadowMediaPlayer throws this IOException when the content URL is set as a data source;
        // the host must receive it as onError 10001.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ExampleRunner.server.url("content.m3u8")), new IOException("refused"));
        play("type=0", "url=content.m3u8", "ads=ads-none.json");
        assertTrue(seen("onError 10001", 10_000));
    }

    /** One VideoPlayer helper: a refused address, then an ad, then the content; another exits while it prepares. */
    @Test
    public void theHelperPlaysVideoAfterVideoAndExitEndsItsPlayer() throws Exception {
        if (ExampleRunner.server == null) {
            ExampleRunner.server = new FileServer().start();
        }
        // get() returns the activity without running its lifecycle; it serves here only to record
        // callbacks.
        HostActivity calls = Robolectric.buildActivity(HostActivity.class).get();
        VideoPlayerAsyncOpt helper = new VideoPlayerAsyncOpt("helper", false);
        helper.setCallback(calls);
        // A helper that has failed on one address must still play the addresses that follow.
        helper.startPlayVideo(ExampleRunner.server.url("missing.m3u8"), null);
        assertTrue(ExampleRunner.runUntil(() -> calls.events.contains("onError 10001 0 null"), 10_000));
        helper.startPlayVideo(ExampleRunner.server.url("ad1.m3u8"), null);
        assertTrue(ExampleRunner.runUntil(() -> calls.events.contains("onCompletion 0"), 20_000));
        helper.startPlayVideo(ExampleRunner.server.url("content.m3u8"), null);
        // Two onPrepared entries mean both the ad and the content prepared.
        assertTrue(ExampleRunner.runUntil(() -> calls.events.stream().filter(e -> e.startsWith("onPrepared")).count() == 2, 10_000));
        assertEquals(30_000, helper.getDuration());
        helper.release();
        // Release comes before exit; the preparing helper below is told to exit without a release.
        helper.exit();

        VideoPlayerAsyncOpt preparing = new VideoPlayerAsyncOpt("preparing", false);
        preparing.setCallback(calls);
        preparing.startPlayVideo(ExampleRunner.server.url("ad2.m3u8"), null);
        preparing.exit();
        // join works because the helper is a Thread; waiting up to 10 s lets it finish before the
        // count below.
        preparing.join(10_000);
        ExampleRunner.runFor(1_000);
        // The count is still 2: the helper that exited while preparing reported no onPrepared.
        assertEquals(2, calls.events.stream().filter(e -> e.startsWith("onPrepared")).count());
    }

    /** Players refused for an empty address are released without a crash, and take no turn from the next player. */
    @Test
    public void playersWithoutAnAddressAreReleasedAndLeaveTheTurnAlone() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        HostActivity calls = Robolectric.buildActivity(HostActivity.class).get();
        int permits = Constants.mSemaphoreUnit.availablePermits();
        // Covers both the VOD (0) and the live (1) play types with an empty address.
        for (int type : new int[] {0, 1}) {
            NewTVPlayerInfo info = new NewTVPlayerInfo();
            info.setPlayType(type);
            info.setPlayUrl("");
            BasePlayer player = tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper.getInstance()
                    .getPlayer(context, new android.widget.FrameLayout(context), info, calls);
            player.release();
            ((Thread) player).join(5_000);
        }
        // An unchanged permit count shows the refused players neither took a permit nor returned
        // one.
        assertEquals(permits, Constants.mSemaphoreUnit.availablePermits());
    }

    /**
     * Returns the ad types requested, sorted, for a play type and adModel, using the schedule file
     * named by adsdk.schedule.url.
     */
    private static java.util.Set<String> adTypes(String playType, int adModel) {
        Map<String, Object> ads = new PelbevexAdManager().requestADInfo(org.robolectric.RuntimeEnvironment.getApplication(),
                playType, "", "", "", "", "30", "", VideoDataService.getInstance(), adModel);
        return new java.util.TreeSet<>(ads.keySet());
    }

    @Test
    public void adModelChoosesTheAdTypesRequested() {
        // The relative path is resolved against the working directory.
        System.setProperty("adsdk.schedule.url", "example/media/ads-vod.json");
        // adModel 0 asks for all four VOD types, 1 drops before, 3 keeps middle and pause, 2 keeps
        // only pause, and 4 asks for none.
        assertEquals(java.util.Set.of("before", "middle", "after", "pause"), adTypes("0", 0));
        assertEquals(java.util.Set.of("middle", "after", "pause"), adTypes("0", 1));
        assertEquals(java.util.Set.of("middle", "pause"), adTypes("0", 3));
        assertEquals(java.util.Set.of("pause"), adTypes("0", 2));
        assertEquals(java.util.Set.of(), adTypes("0", 4));
        System.setProperty("adsdk.schedule.url", "example/media/ads-live.json");
        // For live, model 0 asks only for before_live and model 1 asks for nothing.
        assertEquals(java.util.Set.of("before_live"), adTypes("1", 0));
        assertEquals(java.util.Set.of(), adTypes("1", 1));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void adsKeepTheScheduleOrderAndMissingPlayTimesCountFifteenSeconds() throws Exception {
        File schedule = File.createTempFile("ads-order", ".json");
        // Two ad entries: the first holds a video material with a play time and an image material
        // with none, and the second holds one video.
        Files.writeString(schedule.toPath(), "[{\"m_type\": \"before\", \"m_info\": ["
                + "{\"m_aid\": \"a1\", \"m_mid\": \"m1\", \"m_material\": [{\"m_id\": \"A\", \"m_type\": \"video\", \"m_filePath\": \"a.m3u8\", \"m_playTime\": 10},"
                + " {\"m_id\": \"B\", \"m_type\": \"image\", \"m_filePath\": \"b.png\"}]},"
                + "{\"m_aid\": \"a2\", \"m_mid\": \"m2\", \"m_material\": [{\"m_id\": \"C\", \"m_type\": \"video\", \"m_filePath\": \"c.m3u8\", \"m_playTime\": 5}]}]}]");
        System.setProperty("adsdk.schedule.url", schedule.getPath());
        PelbevexAdManager manager = new PelbevexAdManager();
        List<PelbevexAdManager.BeforeInfo> before = (List<PelbevexAdManager.BeforeInfo>) manager.requestADInfo(
                org.robolectric.RuntimeEnvironment.getApplication(), "0", "", "", "", "", "30", "", VideoDataService.getInstance(), 0).get("before");
        List<String> order = new ArrayList<>();
        for (PelbevexAdManager.BeforeInfo b : before) {
            order.add(b.getM_mid() + "/" + b.getMaterialInfo().m_id);
        }
        // Materials are flattened in schedule order, entry by entry.
        assertEquals(List.of("m1/A", "m1/B", "m2/C"), order);
        // The total is 10 + 15 + 5 = 30, since the image that has no m_playTime counts as 15 s.
        assertEquals(30, manager.getBeforeAdDurationTotal());
        // The temporary schedule is deleted only if every assertion above passed.
        assertTrue(schedule.delete());
    }

    @Test
    public void imageAdsFloatAndFlipAdsShowAroundTheContent() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-image.json");
        // The image pre-roll shows one loaded image before the content starts.
        assertTrue(ExampleRunner.runUntil(() -> imagesShown() == 1, 30_000));
        assertTrue(waitFor("onCompletion 0", 10_000));
        // the float ad's image, and the flip ad's (hidden) frame
        assertTrue(ExampleRunner.runUntil(() -> imagesShown() == 1, 10_000));
        boolean flipFrame = false;
        for (int i = 0; i < host.layout.getChildCount(); i++) {
            flipFrame |= host.layout.getChildAt(i) instanceof android.widget.FrameLayout;
        }
        assertTrue(flipFrame);
        // Seeking to 29 s runs the content out so the post-roll plays and onCompletion 2 arrives.
        host.player.seekTo(29_000);
        assertTrue(waitFor("onCompletion 2", 20_000));
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared", "onAdStartPlaying", "onCompletion 2"),
                seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    @Test
    public void aBeforeImageThatDoesNotLoadIsNotShownAfterTheContent() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-image-three.json");
        assertTrue(seen("onPrepared", 30_000));
        host.player.seekTo(29_000);
        assertTrue(waitFor("onCompletion 1", 20_000));
        // The failed image yields no onCompletion 0, and no image ad appears after the content,
        // which ends with onCompletion 1.
        assertEquals(List.of("onAdStartPlaying", "onPrepared", "onCompletion 1"),
                seen("onAdStartPlaying", "onCompletion", "onPrepared"));
    }

    @Test
    public void videoAdsThatDoNotLoadTimeOut() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-missing.json");
        // each ad gives up after the TimerClass monitor's count of (real) seconds
        assertTrue(ExampleRunner.runUntil(() -> !seen("onPrepared").isEmpty(), 300_000));
        host.player.seekTo(29_000);
        assertTrue(ExampleRunner.runUntil(() -> host.events.contains("onTimeout 0"), 300_000));
        assertEquals(List.of("onError 10001", "onPrepared", "onError 10001", "onTimeout 0"),
                seen("onError", "onPrepared", "onTimeout", "onCompletion").stream().map(e -> e.replaceAll("(onError \\d+).*", "$1")).collect(java.util.stream.Collectors.toList()));
    }
}
