/*
 * Host Activity that turns its intent extras into a NewTVPlayerInfo, sets a FrameLayout as its
 * content and asks NewTvPlayerWrapper for a player drawn into it, passing itself as the callback
 * listener. Each callback becomes one line of text, printed with the box's uptime and appended to
 * events. ExampleRunner scans events to end its run and uses player for its timed key presses.
 */
package tv.pelbevex.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.OnTakeShotListener;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/**
 * The example host app: builds NewTVPlayerInfo from its intent extras, asks NewTvPlayerWrapper for
 * a player on a FrameLayout and prints every NewTVPlayerInterface callback.
 */
public class HostActivity extends Activity implements NewTVPlayerInterface, OnTakeShotListener {
    /**
     * Holds callback text in arrival order. ExampleRunner stops on an exact onCompletion 1 or
     * onCompletion 2, or on any entry starting with onError, so changing these formats changes
     * when a run ends.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public FrameLayout layout;
    public BasePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        setContentView(layout);
        Intent intent = getIntent();
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        // A missing int extra becomes 0, and a missing url or drmUrl stays null.
        info.setPlayType(intent.getIntExtra("playType", 0));
        info.setPlayUrl(intent.getStringExtra("url"));
        info.setDuration(intent.getIntExtra("duration", 0));
        info.setAdModel(intent.getIntExtra("adModel", 0));
        info.setStartPosition(intent.getIntExtra("startPosition", 0));
        info.setDrmUrl(intent.getStringExtra("drmUrl"));
        // player stays null until onCreate has run, so it can only be used once the Activity has
        // been set up.
        player = NewTvPlayerWrapper.getInstance().getPlayer(this, layout, info, this);
    }

    private void event(String text) {
        System.out.println("[host " + android.os.SystemClock.uptimeMillis() + "] " + text);
        events.add(text);
    }

    @Override
    public void onPrepared(LinkedHashMap<String, String> definitions) {
        event("onPrepared " + definitions);
    }

    @Override
    public void onBandWidthUpdate(List<Integer> bandWidthList) {
        event("onBandWidthUpdate " + bandWidthList);
    }

    @Override
    public void onCompletion(int type) {
        event("onCompletion " + type);
    }

    @Override
    public void onBufferStart(String type) {
        event("onBufferStart " + type);
    }

    @Override
    public void onBufferEnd(String type) {
        event("onBufferEnd " + type);
    }

    @Override
    public void onError(int type, int errorTypeStatus, String errorMessage) {
        event("onError " + type + " " + errorTypeStatus + " " + errorMessage);
    }

    @Override
    public void onTimeout(int type) {
        event("onTimeout " + type);
    }

    @Override
    public void onAdStartPlaying() {
        event("onAdStartPlaying");
    }

    @Override
    public void onTakeShotSuccess(Bitmap bmp) {
        event("onTakeShotSuccess " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    @Override
    public void onTakeShotFailed() {
        event("onTakeShotFailed");
    }
}
