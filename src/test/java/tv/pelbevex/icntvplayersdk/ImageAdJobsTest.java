/*
 * Drives image-based ads through a full player: pre- and post-roll images with a countdown, the
 * pause image, the timed float image, and the clock "flip" ad. It also checks how ad entries are
 * parsed from their m_ext strings. Each test calls play with the content, a schedule file and an
 * ad model, then advances the main looper with ExampleRunner until a view or an event appears.
 * Views are found by tag, by layout width and by whether an image has loaded. Upload records are
 * read back from the NewtvSdkLog log tag.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import tv.pelbevex.example.ExampleRunner;

/** Image, pause, float and flip ads on the NewTV path through NewTvPlayerWrapper. */
public class ImageAdJobsTest extends PlayerTestBase {

    /**
     * Captured when the class loads, because the flip test changes the default zone and later
     * tests need the original back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(ZONE);
    }

    private List<View> views() {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < host.layout.getChildCount(); i++) {
            list.add(host.layout.getChildAt(i));
        }
        return list;
    }

    /** The ad countdown's text while it is shown, else null. */
    private String counter() {
        // The countdown TextView may stay in the layout while hidden, so visibility decides
        // whether it counts.
        View v = host.layout.findViewWithTag("text");
        return v != null && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /** A loaded ad image of this width (MATCH_PARENT for the full-screen one), else null. */
    private ImageView image(int width) {
        for (View v : views()) {
            // Width tells the ads apart, and a null drawable means the image has not loaded yet,
            // so such views are skipped.
            if (v instanceof ImageView && v.getLayoutParams().width == width && ((ImageView) v).getDrawable() != null) {
                return (ImageView) v;
            }
        }
        return null;
    }

    /** The uploaded log records (the stand-in logs each upload) that hold this text. */
    private static List<String> records(String part) {
        return ShadowLog.getLogsForTag("NewtvSdkLog").stream().map(l -> l.msg)
                .filter(m -> m.contains(part)).collect(Collectors.toList());
    }

    @Test
    public void imagePreAndPostRollShowWithTheirCountdown() throws Exception {
        // An image pre-roll and post-roll around content.m3u8, using the default ad model.
        play("type=0", "url=content.m3u8", "ads=ads-image.json");
        assertTrue(ExampleRunner.runUntil(() -> counter() != null, 10_000));
        // The pre-roll countdown starts at 5 seconds.
        assertEquals("广告剩余 5 秒", counter());
        assertNotNull(image(FrameLayout.LayoutParams.MATCH_PARENT));
        // onPrepared must not have fired while the pre-roll image is on screen: content prepares
        // only after the ad.
        assertFalse(host.events.stream().anyMatch(e -> e.startsWith("onPrepared")));
        assertTrue(seen("onPrepared", 20_000));
        assertNull(image(FrameLayout.LayoutParams.MATCH_PARENT));
        // The post-roll image brings the countdown back at 5, which can take up to 60 s of looper
        // time.
        assertTrue(ExampleRunner.runUntil(() -> "广告剩余 5 秒".equals(counter()), 60_000));
        assertNotNull(image(FrameLayout.LayoutParams.MATCH_PARENT));
        // onCompletion 2 comes only after the post-roll, and onCompletion 1 never occurs in this
        // flow.
        assertFalse(host.events.contains("onCompletion 2"));
        assertTrue(waitFor("onCompletion 2", 10_000));
        assertFalse(host.events.contains("onCompletion 1"));
        // Each of the two image ads leaves exactly one record of this kind.
        assertEquals(1, records("6:2,,,m-pre,").size());
        assertEquals(1, records("6:2,,,m-post,").size());
    }

    @Test
    public void pauseShowsThePauseImageAndStartHidesIt() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-vod.json", "adModel=2");
        assertTrue(seen("onPrepared", 20_000));
        host.player.pauseVideo();
        ExampleRunner.runFor(1000);
        // The pause image is two thirds of the layout width, with integer division first: a 1920
        // layout gives 1920 / 3 × 2 = 1280.
        int width = host.layout.getWidth() / 3 * 2;
        assertNotNull(image(width));
        host.player.startVideo();
        // Starting again removes every ImageView, not just hides it.
        assertTrue(views().stream().noneMatch(v -> v instanceof ImageView));
        assertEquals(1, records("6:0,,,m-pause,").size());
        assertEquals(1, records("6:2,,,m-pause,").size());
    }

    @Test
    public void floatAdShowsAtItsPlaceForItsDurationThenAgainAfterItsInterval() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-image.json", "adModel=2");
        assertTrue(seen("onPrepared", 20_000));
        // 200 px on the 1920-wide reference scale, so on a 1280-wide layout this is 133.3, rounded
        // to 133, matching DisplayUtil's +0.5 truncation.
        int w = Math.round(200f * host.layout.getWidth() / 1920);
        assertTrue(ExampleRunner.runUntil(() -> image(w) != null, 5_000));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image(w).getLayoutParams();
        // The margins and height use the same scaling: x and y of 100 against width 1920 and
        // height 1080.
        assertEquals(Math.round(100f * host.layout.getWidth() / 1920), lp.leftMargin);
        assertEquals(Math.round(100f * host.layout.getHeight() / 1080), lp.topMargin);
        assertEquals(Math.round(100f * host.layout.getHeight() / 1080), lp.height);
        // Two records containing "6:0,,,m-float," show that the float ad came back after its
        // interval, while only one "6:2,,,m-float," record has been written so far.
        assertTrue(ExampleRunner.runUntil(() -> records("6:0,,,m-float,").size() == 2, 20_000));
        assertEquals(1, records("6:2,,,m-float,").size());
    }

    @Test
    public void flipAdShowsTheClockAtItsTimeAndFlips() throws Exception {
        // The flip ad shows once an hour, getBefore() seconds before the full hour of the wall
        // clock, also in a zone whose offset is not a whole number of hours: a schedule made now
        // sets that time 15 s ahead. The looper's clock runs faster than the wall clock, so several
        // ticks fall in that second; the ad stays for 30 s and flips every 5 s (Robolectric runs
        // each 1 s flip animation to its end at once).
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Rounded down to a whole second and set 15 s in the future, so the flip is due shortly
        // after play starts.
        long showAt = System.currentTimeMillis() / 1000 * 1000 + 15_000;
        // Seconds from showAt to the next full local hour. With Kolkata's +5:30 offset, a local
        // time of 10:42:30 gives 3_600_000 − 2_550_000 = 1_050_000 ms, i.e. before = 1050.
        // floorMod keeps the value in the range 0 to 3599 s.
        long before = Math.floorMod(3_600_000L - (showAt + TimeZone.getDefault().getOffset(showAt)), 3_600_000L) / 1000;
        File schedule = new File("example/media/ads-flip-now.json");
        // A clock-type float entry with two images: it shows for 30 s and flips every 5 s on the y
        // axis.
        Files.writeString(schedule.toPath(), "[{\"m_type\": \"float\", \"m_info\": [{\"m_aid\": \"a-flip\", \"m_mid\": \"m-flip\","
                + " \"m_ext\": \"type:clock|x:1500|y:100|w:300|h:150|duration:30|before:" + before + "|interval:5|axis:y\", \"m_material\": ["
                + "{\"m_id\": \"mt-flip\", \"m_type\": \"image\", \"m_filePath\": \"image1.png\"},"
                + "{\"m_id\": \"mt-flip2\", \"m_type\": \"image\", \"m_filePath\": \"image2.png\"}]}]}]");
        try {
            play("type=0", "url=content.m3u8", "ads=ads-flip-now.json", "adModel=2");
            assertTrue(seen("onPrepared", 20_000));
        } finally {
            // The schedule has already been read once onPrepared arrives, so the file can be
            // deleted right away.
            schedule.delete();
        }
        host.player.pauseVideo();
        FrameLayout flip = host.layout.findViewWithTag("mFlipADFrameLayout");
        // The flip frame exists but stays invisible until its time comes.
        assertEquals(View.INVISIBLE, flip.getVisibility());
        assertTrue(ExampleRunner.runUntil(() -> flip.getVisibility() == View.VISIBLE, 400_000));
        // Child 0 is the image side and child 1 holds the clock text.
        View back = flip.getChildAt(0);
        FrameLayout front = (FrameLayout) flip.getChildAt(1);
        // The clock reads as hh:mm:ss.
        assertTrue(((TextView) front.getChildAt(0)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // After a flip the image side is fully opaque and the clock side fully transparent.
        assertTrue(ExampleRunner.runUntil(() -> back.getAlpha() == 1f && front.getAlpha() == 0f, 20_000));
        assertNotNull(((ImageView) back).getDrawable());
        // Once the 30 s duration has passed, the frame is hidden again.
        assertTrue(ExampleRunner.runUntil(() -> flip.getVisibility() == View.INVISIBLE, 60_000));
        // The report names the second image, mt-flip2, so the flip reached the next material.
        assertTrue(ShadowLog.getLogsForTag("AdSDK").stream().anyMatch(l -> l.msg.startsWith("report m-flip,a-flip,mt-flip2,")));
    }

    @Test
    public void imagesShareOneCountdownAndAFailedImageIsSkippedWithItsSeconds() throws Exception {
        // A schedule of three pre-roll images, one of which does not load.
        play("type=0", "url=content.m3u8", "ads=ads-image-three.json");
        List<String> seen = new ArrayList<>();
        List<Object> drawables = new ArrayList<>();
        // Collects each distinct countdown text and each distinct drawable until content prepares.
        assertTrue(ExampleRunner.runUntil(() -> {
            String c = counter();
            if (c != null && !seen.contains(c)) {
                seen.add(c);
            }
            ImageView img = image(FrameLayout.LayoutParams.MATCH_PARENT);
            if (img != null && !drawables.contains(img.getDrawable())) {
                drawables.add(img.getDrawable());
            }
            return host.events.stream().anyMatch(e -> e.startsWith("onPrepared"));
        }, 20_000));
        // The countdown starts from the combined seconds of all three images: 7.
        assertEquals("广告剩余 7 秒", seen.get(0));
        // Fewer than 7 distinct values were seen, because the failed image's seconds are skipped
        // rather than counted down.
        assertTrue(seen.toString(), seen.size() < 7);
        // Only the two images that loaded were ever shown.
        assertEquals(2, drawables.size());
        // The failed image, mt-pre2, leaves one record with code 6:1.
        assertEquals(1, records("6:1,,,m-pre,a-pre,mt-pre2,").size());
    }

    @Test
    public void imageAdsThatAllFailEndAtOnceAndPlayOn() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-image-missing.json");
        assertTrue(seen("onPrepared", 20_000));
        // When every image fails, the ad phase ends with this buffer-end event and content
        // prepares.
        assertTrue(host.events.contains("onBufferEnd ad_onPrepared"));
        assertTrue(waitFor("onCompletion 2", 60_000));
    }

    @Test
    public void releaseWhileAnImageAdLoadsEndsItQuietly() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-image.json");
        // Steps of 1 ms, so the release comes before the image that has begun to load is in.
        for (int i = 0; i < 10_000 && !host.events.contains("onBufferStart ADStartBuffer"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(1);
        }
        host.player.release();
        ExampleRunner.runFor(2000);
        // After release no ad image is left in the layout, even though one was loading.
        assertTrue(views().stream().noneMatch(v -> v instanceof ImageView));
    }

    @Test
    public void floatAndClockEntriesAreParsedFromTheirExtension() throws Exception {
        File schedule = File.createTempFile("ads", ".json");
        schedule.deleteOnExit();
        // Float fields come from the m_ext "key:value" pairs separated by '|'. The second entry's
        // "type:clock" makes it a flip ad instead.
        Files.writeString(schedule.toPath(), "[{\"m_type\": \"float\", \"m_info\": ["
                + "{\"m_aid\": \"a1\", \"m_mid\": \"m1\", \"m_ext\": \"start:2|interval:10|duration:5|x:100|y:50|w:200|h:80\","
                + " \"m_material\": [{\"m_id\": \"f1\", \"m_type\": \"image\", \"m_filePath\": \"http://h/f.png\"}]},"
                + "{\"m_aid\": \"a2\", \"m_mid\": \"m2\", \"m_ext\": \"type:clock|x:1500|y:100|w:300|h:150|duration:6|before:30|interval:3|axis:x\","
                + " \"m_material\": [{\"m_id\": \"c1\", \"m_type\": \"image\", \"m_filePath\": \"http://h/1.png\"},"
                + "{\"m_id\": \"v\", \"m_type\": \"video\", \"m_filePath\": \"http://h/v.m3u8\"},"
                + "{\"m_id\": \"c2\", \"m_type\": \"image\", \"m_filePath\": \"http://h/2.png\"}]}]}]");
        System.setProperty("adsdk.schedule.url", schedule.getPath());
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(0);
        info.setAdModel(2);
        java.util.Map<String, Object> map = PlayerADManager.getInstance().requestADInfo(info);
        // Cleared straight after the single request so later tests do not read this schedule.
        System.clearProperty("adsdk.schedule.url");
        tv.pelbevex.icntvplayersdk.been.FloatADInfo f = (tv.pelbevex.icntvplayersdk.been.FloatADInfo) map.get("float");
        // Each m_ext value arrives as an int: start 2, interval 10, duration 5, x 100, y 50, w
        // 200, h 80.
        assertEquals(List.of(2, 10, 5, 100, 50, 200, 80), List.of(f.getStart(), f.getInterval(), f.getDuration(), f.getX(), f.getY(), f.getW(), f.getH()));
        assertEquals(List.of("m1", "a1", "f1", "http://h/f.png"), List.of(f.getMid(), f.getAid(), f.getMtid(), f.getPathurl()));
        tv.pelbevex.icntvplayersdk.been.FlipADInfo c = (tv.pelbevex.icntvplayersdk.been.FlipADInfo) map.get("flip");
        assertEquals(List.of(1500, 100, 6, 30, 3), List.of(c.getX(), c.getY(), c.getDuration(), c.getBefore(), c.getInterval()));
        // The flip's material id is c2, the last image material. getAxis returns the axis from
        // m_ext.
        assertEquals(List.of("m2", "a2", "c2", "x"), List.of(c.getMid(), c.getAid(), c.getMtid(), c.getAxis()));
        // The video material between the two images is left out of the picture list.
        assertEquals(List.of("http://h/1.png", "http://h/2.png"), c.getmPicUrl());
    }
}
