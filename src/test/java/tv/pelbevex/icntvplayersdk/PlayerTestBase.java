package tv.pelbevex.icntvplayersdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import tv.pelbevex.example.ExampleRunner;
import tv.pelbevex.example.HostActivity;
import tv.pelbevex.example.ShadowBoxAudioTrack;
import tv.pelbevex.example.ShadowBoxSurfaceView;
import tv.pelbevex.example.ShadowUDrm;
import tv.pelbevex.example.TvBox;

/** Starts the example host on the TV box stand-ins, as a host app calls the SDK, and releases it after. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUDrm.class, ShadowBoxAudioTrack.class, ShadowBoxSurfaceView.class})
public abstract class PlayerTestBase {
    protected HostActivity host;

    /** Plays with the example's key=value arguments (type, url, duration, adModel, start, ads, ...). */
    protected HostActivity play(String... args) throws Exception {
        host = ExampleRunner.start(ExampleRunner.arguments(args));
        return host;
    }

    /** Runs the looper until the host has seen this callback, at most maxMs of player time. */
    protected boolean waitFor(String event, long maxMs) throws InterruptedException {
        return ExampleRunner.runUntil(() -> host.events.contains(event), maxMs);
    }

    /** Runs the looper until the host has seen a callback that starts with prefix, at most maxMs. */
    protected boolean seen(String prefix, long maxMs) throws InterruptedException {
        return ExampleRunner.runUntil(() -> host.events.stream().anyMatch(e -> e.startsWith(prefix)), maxMs);
    }

    /** The host's callbacks that start with one of the prefixes, in order, without definition maps. */
    protected List<String> seen(String... prefixes) {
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

    @Before
    public void installBox() {
        TvBox.install();
    }

    @After
    public void releasePlayer() throws Exception {
        if (host != null && host.player != null) {
            host.player.release();
            ExampleRunner.runFor(500);
        }
        TvBox.reset();
    }
}
