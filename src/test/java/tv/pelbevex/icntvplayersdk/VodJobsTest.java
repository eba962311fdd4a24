package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** VOD on the NewTV path through NewTvPlayerWrapper (J1-J6). */
public class VodJobsTest extends PlayerTestBase {

    @Test
    public void vodPlaysPreMidAndPostVideoAdsAroundTheContent() throws Exception {
        play("type=0", "url=content.m3u8", "ads=ads-vod.json");
        assertTrue(waitFor("onCompletion 2", 120_000));
        List<String> order = new ArrayList<>();
        for (String e : host.events) {
            if (e.startsWith("onAdStartPlaying") || e.startsWith("onCompletion") || e.startsWith("onPrepared")) {
                order.add(e.replaceAll(" \\{.*", ""));
            }
        }
        assertEquals(List.of("onAdStartPlaying", "onCompletion 0", "onPrepared",
                "onAdStartPlaying", "onCompletion 3", "onAdStartPlaying", "onCompletion 3", "onCompletion 2"), order);
    }
}
