package tv.pelbevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.icntvplayersdk.BasePlayer;

/**
 * Starts the example host Activity under Robolectric with the TV box stand-ins and the file
 * server, then plays: `bash example/run.sh type=0 url=content.m3u8 ads=ads-vod.json ...`.
 * Arguments (key=value): type, url (a name under example/media or a full address), duration (ms),
 * adModel, start (ms), ads (ad schedule file under example/media), keys (timed presses, e.g.
 * 12:pause,14:resume,16:seek=20000,18:size=1,19:mute,20:screenshot,21:bandwidth=300000,40:release),
 * nodecoder=true (a box without the NewTV decoder), seconds (how long to run at most), log=true
 * (print the SDK's log too).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUDrm.class, ShadowBoxAudioTrack.class, ShadowBoxSurfaceView.class})
public class ExampleRunner {
    public static FileServer server;

    /** The key=value arguments as a map; an argument without '=' is left out. */
    public static Map<String, String> arguments(String... keyValues) {
        Map<String, String> args = new LinkedHashMap<>();
        for (String arg : keyValues) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                args.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        return args;
    }

    /** Starts the file server (once), the TV box and the host Activity with these arguments. */
    public static HostActivity start(Map<String, String> args) throws Exception {
        if (server == null) {
            server = new FileServer(new File("example/media"));
            server.start();
        }
        TvBox.install();
        if ("true".equals(args.get("nodecoder"))) {
            ShadowSystemProperties.override("debug.newplayer.use.mediaplayer", "true");
        }
        String ads = args.get("ads");
        if (ads != null) {
            System.setProperty("adsdk.schedule.url", server.url(ads));
        } else {
            System.clearProperty("adsdk.schedule.url");
        }
        String url = args.getOrDefault("url", "content.m3u8");
        Intent intent = new Intent()
                .putExtra("playType", Integer.parseInt(args.getOrDefault("type", "0")))
                .putExtra("url", url.contains("://") ? url : server.url(url))
                .putExtra("duration", Integer.parseInt(args.getOrDefault("duration", "30000")))
                .putExtra("adModel", Integer.parseInt(args.getOrDefault("adModel", "0")))
                .putExtra("startPosition", Integer.parseInt(args.getOrDefault("start", "0")))
                .putExtra("drmUrl", args.get("drmUrl"));
        return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    /** Lets the main looper's clock run for ms, in steps, with short real sleeps for the loaders. */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs until done holds or maxMs of the main looper's clock have passed; says whether it held. */
    public static boolean runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            runFor(100);
        }
        return done.getAsBoolean();
    }

    /** Applies one timed key press of the example's keys argument. */
    static void press(HostActivity host, String key) {
        BasePlayer player = host.player;
        String[] kv = key.split("=");
        System.out.println("[key] " + key);
        switch (kv[0]) {
            case "pause": player.pauseVideo(); break;
            case "resume": player.startVideo(); break;
            case "seek": player.seekTo(Long.parseLong(kv[1])); break;
            case "size": player.setVideoSize(Integer.parseInt(kv[1])); break;
            case "mute": player.setVideoSilent(true); break;
            case "unmute": player.setVideoSilent(false); break;
            case "screenshot": player.takeScreenShot(host); break;
            case "bandwidth": player.setBandWidth(Integer.parseInt(kv[1])); break;
            case "release": player.release(); break;
            default: System.out.println("[key] unknown: " + key);
        }
    }

    private int logsPrinted;
    private int reportsPrinted;

    /** Prints the log records and ad reports uploaded since the last call. */
    private void printUploads() {
        List<String> logs = NewtvSdk.getRecords();
        for (; logsPrinted < logs.size(); logsPrinted++) {
            System.out.println("[log] " + logs.get(logsPrinted));
        }
        List<String> reports = AdSDK.getReports();
        for (; reportsPrinted < reports.size(); reportsPrinted++) {
            System.out.println("[ad report] " + reports.get(reportsPrinted));
        }
    }

    @Test
    public void run() throws Exception {
        Map<String, String> args = arguments(System.getProperty("example.args", "").trim().split("\\s+"));
        if ("true".equals(args.get("log"))) {
            ShadowLog.stream = System.out;
        }
        HostActivity host = start(args);
        Map<Long, String> keys = new LinkedHashMap<>();
        for (String k : args.getOrDefault("keys", "").split(",")) {
            if (k.contains(":")) {
                keys.put(Long.parseLong(k.substring(0, k.indexOf(':'))) * 1000, k.substring(k.indexOf(':') + 1));
            }
        }
        long seconds = Long.parseLong(args.getOrDefault("seconds", "120"));
        for (long t = 0; t < seconds * 1000; t += 100) {
            String key = keys.remove(t);
            if (key != null) {
                press(host, key);
            }
            runFor(100);
            printUploads();
            if (host.events.contains("onCompletion 1") || host.events.contains("onCompletion 2")
                    || host.events.stream().anyMatch(e -> e.startsWith("onError"))
                    || (key != null && key.equals("release"))) {
                break;
            }
        }
        host.player.release();
        runFor(500);
        printUploads();
        server.stop();
        server = null;
    }
}
