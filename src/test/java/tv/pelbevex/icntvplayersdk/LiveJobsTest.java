/*
 * Runs live, audio-only and DRM live playback through NewTvPlayerWrapper, along with the live
 * pre-roll request rules. Video and image pre-rolls must finish before the live player prepares,
 * and duplicate ad-end signals must start only one live player. Upload records and ad reports are
 * checked from a count taken before play, so entries from earlier tests are ignored. Private
 * wrapper fields are read by reflection to reach the live player and the ad callbacks. DRM tests
 * reset UDrm.DUMP_CONTENT_ID and read back the content id the rights check received.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.example.ExampleRunner;
import tv.pelbevex.example.FileServer;

/** Live, audio-only and DRM live on the NewTV path through NewTvPlayerWrapper. */
public class LiveJobsTest extends PlayerTestBase {

    /** The records from index from on, each cut to its first fields (type:code,...,resURL). */
    private static List<String> since(List<String> all, int from, int fields) {
        // Math.min keeps subList valid if fewer records exist than from. Cutting
        // "6:0,,,m-live1,a,b" to 4 fields gives "6:0,,,m-live1".
        List<String> cut = new ArrayList<>();
        for (String r : all.subList(Math.min(from, all.size()), all.size())) {
            String[] f = r.split(",");
            cut.add(String.join(",", java.util.Arrays.copyOf(f, Math.min(fields, f.length))));
        }
        return cut;
    }

    private boolean imageShown() {
        for (int i = 0; i < host.layout.getChildCount(); i++) {
            if (host.layout.getChildAt(i) instanceof ImageView) {
                return true;
            }
        }
        return false;
    }

    /** The format of the live player's video track; null when it has none. */
    private Object liveVideoFormat() {
        // Reads the wrapper's private live player field by reflection.
        SimpleExoPlayer live = ReflectionHelpers.getField(host.player, "mLivePlayer");
        return live.getVideoFormat();
    }

    @Test
    public void liveStartsAfterItsPreRollVideoAds() throws Exception {
        // Counts taken before play, so only records and reports from this play are compared below.
        int logs = NewtvSdk.getRecords().size();
        int reports = AdSDK.getReports().size();
        play("type=1", "url=live.m3u8", "ads=ads-live2.json");
        assertTrue(seen("onPrepared {default*=", 60_000));
        // The ad starts before onCompletion 0 is reported.
        assertTrue(host.events.indexOf("onAdStartPlaying") < host.events.indexOf("onCompletion 0"));
        assertTrue(host.events.contains("onBufferEnd 702"));
        assertNotNull(liveVideoFormat());
        host.player.release();
        ExampleRunner.runFor(500);
        // Each pre-roll leaves records 6:0, 6:1 and 6:2 in order, between 4:21 and 4:24/4:22.
        // Records starting 4:28 and 4:23 are filtered out, and the other "4:" records are cut to
        // their first four characters.
        assertEquals(List.of("4:21", "6:0,,,m-live1", "6:1,,,m-live1", "6:2,,,m-live1",
                "6:0,,,m-live2", "6:1,,,m-live2", "6:2,,,m-live2", "4:24", "4:22"),
                since(NewtvSdk.getRecords(), logs, 4).stream()
                        .filter(r -> !r.startsWith("4:28") && !r.startsWith("4:23")).map(r -> r.startsWith("4:") ? r.substring(0, 4) : r)
                        .collect(java.util.stream.Collectors.toList()));
        // One report per pre-roll, in play order, compared by first field only.
        assertEquals(List.of("m-live1", "m-live2"), since(AdSDK.getReports(), reports, 1));
    }

    /** An ad error and a timeout of the ads player together start one live player. */
    @Test
    public void liveStartsOnceWhenTheAdsEndTwice() throws Exception {
        play("type=1", "url=live.m3u8", "ads=ads-live2.json");
        assertTrue(waitFor("onAdStartPlaying", 30_000));
        Player.EventListener ads = ReflectionHelpers.getField(host.player, "mAdsEventListener");
        NewTVLiveAdsLoader.AdsLoaderCallback loader = ReflectionHelpers.getField(host.player, "mAdsLoaderCallback");
        // Raises an ad error and a timeout one right after the other, so the ads end twice.
        ads.onPlayerError(ExoPlaybackException.createForSource(new IOException("ad")));
        loader.onTimeout();
        assertTrue(seen("onPrepared {default*=", 30_000));
        ExampleRunner.runFor(500);
        int containers = 0;
        for (int i = 0; i < host.layout.getChildCount(); i++) {
            containers += host.layout.getChildAt(i) instanceof NewTVRelayoutContainer ? 1 : 0;
        }
        // Exactly one NewTVRelayoutContainer exists, so the second end did not build another
        // player view.
        assertEquals(1, containers);
        // A live ads player stopped with reset hands its listeners an empty timeline.
        new NewTVLiveAdsLoader(new NewTVPlayerInfo()).onTimelineChanged(Timeline.EMPTY, null, Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
    }

    @Test
    public void liveStartsAfterAnImagePreRoll() throws Exception {
        // adModel 4 with an image-only live schedule.
        play("type=1", "url=live.m3u8", "adModel=4", "ads=ads-live-image.json");
        assertTrue(ExampleRunner.runUntil(this::imageShown, 10_000));
        assertTrue(host.events.contains("onAdStartPlaying"));
        // onPrepared has not arrived within 3 s while the image is showing, and it does arrive
        // later.
        assertFalse(seen("onPrepared", 3000));
        assertTrue(seen("onPrepared", 30_000));
        assertFalse(imageShown());
    }

    @Test
    public void audioOnlyLiveAndVodDropTheVideoTrack() throws Exception {
        // Type 3 is live audio and type 2 is VOD audio. Both are checked through the same
        // mLivePlayer field.
        for (String[] args : new String[][] {{"type=3", "url=live.m3u8"}, {"type=2", "url=content.m3u8"}}) {
            play(args);
            assertTrue(seen("onPrepared", 30_000));
            ExampleRunner.runFor(1000);
            assertTrue(host.player.isPlaying());
            // No video format means the video track was dropped while playback continued.
            assertNull(liveVideoFormat());
            host.player.release();
        }
    }

    @Test
    public void drmLiveIsRefusedByTheRightsCheck() throws Exception {
        // Reset so the assertion sees only the id from this play.
        UDrm.DUMP_CONTENT_ID = "";
        play("type=4", "url=live.m3u8?contentid=123");
        assertTrue(waitFor("onError 10001 0 null", 10_000));
        assertEquals("123", UDrm.DUMP_CONTENT_ID);
        // The refused check produces only the error event, with no prepare or ad events.
        assertEquals(List.of("onError 10001 0 null"), host.events);
    }

    /** contentid is the digits after the last lower-case "contentid="; without it no check runs. */
    @Test
    public void drmContentIdIsTakenFromTheUrl() throws Exception {
        UDrm.DUMP_CONTENT_ID = "";
        play("type=4", "url=live.m3u8?a=1&contentid=77&b=2");
        assertTrue(waitFor("onError 10001 0 null", 10_000));
        // The digits are taken from the middle of the query: "77".
        assertEquals("77", UDrm.DUMP_CONTENT_ID);
        host.player.release();
        UDrm.DUMP_CONTENT_ID = "";
        // "contentID" does not match because of its case, and "contentid=x" has no digits, so no
        // id is recorded.
        play("type=4", "url=live.m3u8?contentID=5&contentid=x");
        assertTrue(waitFor("onError 10001 0 null", 10_000));
        assertEquals("", UDrm.DUMP_CONTENT_ID);
    }

    /** Live pre-roll keeps video materials that resolve; the carousel keeps images too, filed under live. */
    @Test
    public void liveAdRequestGroupsThePreRolls() throws Exception {
        // Starts the shared file server only if no earlier test has started it.
        if (ExampleRunner.server == null) {
            ExampleRunner.server = new FileServer().start();
        }
        System.setProperty("adsdk.schedule.url", ExampleRunner.server.url("ads-live-mixed.json"));
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(1);
        // The default ad model keeps two video pre-rolls, with 10 s and 15 s play times.
        assertEquals(List.of("mt-v1:10", "mt-v2:15"), ids(PlayerADManager.getInstance().requestADInfo(info)));
        info.setAdModel(4);
        // adModel 4 keeps an image with 5 s ahead of a video, still under before_live.
        assertEquals(List.of("mt-cpic:5", "mt-cv:10"), ids(PlayerADManager.getInstance().requestADInfo(info)));
    }

    private static List<String> ids(Map<String, Object> map) {
        List<String> ids = new ArrayList<>();
        // Assumes before_live is present. A missing key would make the cast's loop throw.
        for (Object o : (List<?>) map.get("before_live")) {
            PlayerADManager.BeforeInfo info = (PlayerADManager.BeforeInfo) o;
            ids.add(info.materialInfo.m_id + ":" + info.materialInfo.m_playTime);
        }
        return ids;
    }
}
