/*
 * Checks the rules the VOD and live ad flows depend on. NewTVAdsLoader turns pre-, mid- and
 * post-roll entries into the AdPlaybackState it hands to an ExoPlayer, and these tests read that
 * state through start(). PlayerADManager.requestADInfo is queried against a schedule served from
 * example/media, with the schedule address set through a system property. Each test sets up its
 * own loader or property, and tests that use the property clear it again.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.example.FileServer;
import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.playerutils.JsonParseUtils;

/** The rules the VOD jobs rest on: the ads loader's groups, and the ad manager's request and parsing. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Every test material is a 10 s video, so ordering and grouping depend only on the path and
     * the position.
     */
    private static MaterialInfo material(String path) {
        MaterialInfo m = new MaterialInfo();
        m.m_type = "video";
        m.m_filePath = path;
        m.m_playTime = 10;
        return m;
    }

    private static PlayerADManager.BeforeInfo pre(String path) {
        PlayerADManager.BeforeInfo info = new PlayerADManager.BeforeInfo();
        info.materialInfo = material(path);
        return info;
    }

    /**
     * The position is passed as a string, so the loader's own parsing of "abc" or "-1" is what
     * gets tested below.
     */
    private static PlayerADManager.MiddleInfo mid(String pos, String path) {
        PlayerADManager.MiddleInfo info = new PlayerADManager.MiddleInfo();
        info.setM_pos(pos);
        info.materialInfo = material(path);
        return info;
    }

    private static PlayerADManager.AfterInfo post(String path) {
        PlayerADManager.AfterInfo info = new PlayerADManager.AfterInfo();
        info.materialInfo = material(path);
        return info;
    }

    /** The ad state the loader hands to ExoPlayer when the ads media source starts it. */
    private static AdPlaybackState start(NewTVAdsLoader loader) {
        // A real player is needed only because the loader reads it during start. It is released
        // once the state has been captured.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        AdPlaybackState[] state = new AdPlaybackState[1];
        // A player info is set before start, as the loader reads one while building its state.
        loader.setNewTVPlayerInfo(new NewTVPlayerInfo());
        loader.setPlayer(player);
        // The listener stores the state in a one-element array so the anonymous class can write to
        // it.
        loader.start(null, null, loader, null, new AdsLoader.EventListener() {
            @Override
            public void onAdPlaybackState(AdPlaybackState adPlaybackState) {
                state[0] = adPlaybackState;
            }
        });
        player.release();
        return state[0];
    }

    @Test
    public void adsLoaderGroupsPreMidAndPostAdsInPlayOrder() {
        // The argument is the content duration in ms. Mid-roll "20" becomes 20 % of 30 s = 6 s =
        // 6_000_000 µs, and "80" becomes 24_000_000 µs.
        NewTVAdsLoader loader = new NewTVAdsLoader(30_000);
        loader.addPreAd(pre("p1"));
        loader.addPreAd(pre("p2"));
        loader.addMidAd(mid("80", "m80a"));
        loader.addMidAd(mid("20", "m20"));
        loader.addMidAd(mid("80", "m80b"));
        loader.addPostAd(post("a1"));
        loader.addPostAd(post("a2"));
        loader.prepare();
        AdPlaybackState state = start(loader);
        // Groups come out sorted by time, not by the order they were added: pre-roll at 0,
        // mid-rolls, then post-roll at C.TIME_END_OF_SOURCE.
        assertArrayEquals(new long[] {0, 6_000_000, 24_000_000, C.TIME_END_OF_SOURCE}, state.adGroupTimesUs);
        assertArrayEquals(new Uri[] {Uri.parse("p1"), Uri.parse("p2")}, state.adGroups[0].uris);
        assertArrayEquals(new Uri[] {Uri.parse("m20")}, state.adGroups[1].uris);
        // The two "80" entries share one group and keep the order they were added in: m80a before
        // m80b.
        assertArrayEquals(new Uri[] {Uri.parse("m80a"), Uri.parse("m80b")}, state.adGroups[2].uris);
        assertArrayEquals(new Uri[] {Uri.parse("a1"), Uri.parse("a2")}, state.adGroups[3].uris);
    }

    @Test
    public void midRollPositionIsThePercentOfTheContentDuration() {
        NewTVAdsLoader loader = new NewTVAdsLoader(30_000);
        // 0 % is clamped to 1 %: 30_000 ms × 1 % = 300 ms = 300_000 µs.
        loader.addMidAd(mid("0", "start"));      // kept off the very start: 1 %
        // 100 % is clamped to 99 %: 29_700 ms = 29_700_000 µs.
        loader.addMidAd(mid("100", "end"));      // and off the very end: 99 %
        loader.addMidAd(mid("101", "over"));     // out of range: dropped
        loader.addMidAd(mid("-1", "under"));
        loader.addMidAd(mid("abc", "text"));
        loader.prepare();
        // Only the two clamped positions remain. "101", "-1" and "abc" produce no group.
        assertArrayEquals(new long[] {300_000, 29_700_000}, start(loader).adGroupTimesUs);

        // With a duration of 0 no percentage can be placed, so even a valid mid-roll yields no ad
        // groups.
        NewTVAdsLoader noDuration = new NewTVAdsLoader(0);
        noDuration.addMidAd(mid("50", "m"));
        noDuration.prepare();
        assertEquals(0, start(noDuration).adGroupCount);

        // A start position moves the pre-roll there and skips the mid-rolls before it.
        NewTVAdsLoader resumed = new NewTVAdsLoader(30_000);
        resumed.addPreAd(pre("p"));
        resumed.addMidAd(mid("20", "m20"));
        resumed.addMidAd(mid("80", "m80"));
        resumed.prepare();
        // Resuming at 10 s moves the pre-roll group to 10_000_000 µs. After sorting, the 6 s
        // mid-roll comes first, at index 0, and is marked skipped, while the 24 s mid-roll stays
        // available.
        resumed.seekToHistoryPosition(10_000_000);
        AdPlaybackState state = start(resumed);
        assertArrayEquals(new long[] {6_000_000, 10_000_000, 24_000_000}, state.adGroupTimesUs);
        assertEquals(AdPlaybackState.AD_STATE_SKIPPED, state.adGroups[0].states[0]);
        assertEquals(AdPlaybackState.AD_STATE_AVAILABLE, state.adGroups[1].states[0]);
        assertEquals(AdPlaybackState.AD_STATE_AVAILABLE, state.adGroups[2].states[0]);
    }

    @Test
    public void adsLoaderIgnoresAResetAndEndsWithoutTheAdsItReleased() {
        NewTVAdsLoader loader = new NewTVAdsLoader(30_000);
        loader.addPostAd(post("a1"));
        loader.prepare();
        // The test has no assertions: it passes as long as none of the calls below throw.
        start(loader);
        // A player stopped with reset hands its listeners an empty timeline.
        loader.onTimelineChanged(Timeline.EMPTY, null, Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        // Released, started again, and the content plays to its end: there is no post-roll left.
        loader.release();
        start(loader);
        // STATE_ENDED after release must not try to play the post-roll the release dropped.
        loader.onPlayerStateChanged(true, Player.STATE_ENDED);
    }

    /** The ad types present in the ad manager's answer for this play type and ad model. */
    private static TreeSet<String> request(int playType, int adModel) {
        // The duration of 30 s matches the loader tests. Only playType and adModel vary between
        // calls.
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(playType);
        info.setAdModel(adModel);
        info.setDuration(30_000);
        TreeSet<String> types = new TreeSet<>();
        for (Map.Entry<String, Object> e : PlayerADManager.getInstance().requestADInfo(info).entrySet()) {
            // A type counts as present only if its value is non-null and not an empty list, so
            // keys with empty results are left out.
            if (e.getValue() != null && !(e.getValue() instanceof List && ((List<?>) e.getValue()).isEmpty())) {
                types.add(e.getKey());
            }
        }
        return types;
    }

    private static TreeSet<String> set(String... types) {
        return new TreeSet<>(List.of(types));
    }

    @Test
    public void adModelChoosesTheAdTypesAskedFor() throws Exception {
        // Serves files from example/media, including the ads-rules.json schedule, over a local
        // server.
        FileServer server = new FileServer(new File("example/media")).start();
        try {
            System.setProperty(AdSDK.SCHEDULE_URL_PROPERTY, server.url("ads-rules.json"));
            // With play type 0 and AD_MODEL_ALL all five VOD types appear. Each narrower model
            // removes before and/or after, while float and pause remain.
            assertEquals(set("after", "before", "float", "middle", "pause"), request(0, Constants.AD_MODEL_ALL));
            assertEquals(set("after", "float", "middle", "pause"), request(0, Constants.AD_MODEL_WITHOUT_BEFORE));
            assertEquals(set("float", "middle", "pause"), request(0, Constants.AD_MODEL_WITHOUT_BEFORE_AND_AFTER));
            assertEquals(set("float", "pause"), request(0, Constants.AD_MODEL_NONE));
            // The carousel model keeps only before and float.
            assertEquals(set("before", "float"), request(0, Constants.AD_MODEL_CAROUSEL));
            // Play type 1 files its pre-roll under before_live instead of before.
            assertEquals(set("before_live", "float"), request(1, Constants.AD_MODEL_ALL));
            assertEquals(set("before_live", "float"), request(1, Constants.AD_MODEL_CAROUSEL));
            assertEquals(set("float"), request(1, Constants.AD_MODEL_NONE));
            // Play type 5 gets no ad types at all, even with AD_MODEL_ALL.
            assertEquals(set(), request(5, Constants.AD_MODEL_ALL));
            // A program without ads keeps none of the earlier program's.
            System.clearProperty(AdSDK.SCHEDULE_URL_PROPERTY);
            // With the property cleared, the same singleton returns nothing, so results from the
            // previous request are not reused.
            assertEquals(set(), request(0, Constants.AD_MODEL_ALL));
        } finally {
            server.stop();
        }
    }

    @Test
    public void scheduleParsingDefaultsPlayTimeAndKeepsVideoOrImageByType() throws Exception {
        assertTrue(JsonParseUtils.parseAdInfo("not json").isEmpty());
        FileServer server = new FileServer(new File("example/media")).start();
        try {
            System.setProperty(AdSDK.SCHEDULE_URL_PROPERTY, server.url("ads-rules.json"));
            NewTVPlayerInfo info = new NewTVPlayerInfo();
            // A default NewTVPlayerInfo is enough to get the VOD "before" list from this schedule.
            Map<String, Object> map = PlayerADManager.getInstance().requestADInfo(info);
            List<PlayerADManager.BeforeInfo> before = (List<PlayerADManager.BeforeInfo>) map.get("before");
            assertEquals(2, before.size());
            // A video's address goes through the video data service; its play time 0 becomes 15.
            assertEquals("a-pre", before.get(0).m_aid);
            assertEquals(server.url("ad1.m3u8"), before.get(0).materialInfo.m_filePath);
            // A video whose schedule play time is 0 comes back as 15 s.
            assertEquals(15, before.get(0).materialInfo.m_playTime);
            assertEquals("image", before.get(1).materialInfo.m_type);
            assertEquals(server.url("image1.png"), before.get(1).materialInfo.m_filePath);
            // The second pre-roll is an image with a 5 s play time, and its path is resolved
            // against the server like the video's.
            assertEquals(5, before.get(1).materialInfo.m_playTime);

            List<PlayerADManager.MiddleInfo> middle = (List<PlayerADManager.MiddleInfo>) map.get("middle");
            assertEquals(30, middle.get(0).m_pos);
            assertEquals(15, middle.get(0).materialInfo.m_playTime);
            // A video the video data service refuses is dropped; the image stays.
            List<PlayerADManager.AfterInfo> after = (List<PlayerADManager.AfterInfo>) map.get("after");
            // Only one post-roll remains out of the schedule's entries, and it is the image
            // material.
            assertEquals(1, after.size());
            assertEquals("mt-post-img", after.get(0).materialInfo.m_id);
            // Pause ads keep images only.
            List<PlayerADManager.PauseInfo> pause = (List<PlayerADManager.PauseInfo>) map.get("pause");
            assertEquals(1, pause.size());
            // The pause ad exposes its address through getImageUrl rather than through
            // materialInfo.
            assertEquals(server.url("image1.png"), pause.get(0).getImageUrl());

            info.setPlayType(1);
            List<PlayerADManager.BeforeInfo> live = (List<PlayerADManager.BeforeInfo>)
                    PlayerADManager.getInstance().requestADInfo(info).get("before_live");
            // For play type 1 the live pre-roll list holds a single entry, and it is a video.
            assertEquals(1, live.size());
            assertEquals("video", live.get(0).materialInfo.m_type);
        } finally {
            server.stop();
            System.clearProperty(AdSDK.SCHEDULE_URL_PROPERTY);
        }
    }
}
