/*
 * Lists the bitrates of the video tracks that the player's track selector has mapped, and pins or
 * releases the video track by bitrate. Both updateBandWidth and selectVideoTrack read
 * getCurrentMappedTrackInfo and do nothing while it is null, so they only take effect once tracks
 * are mapped. setBandWidth with a bitrate overrides the selection to a handled track of that exact
 * bitrate. With 0, it clears the override on the renderer remembered in mVideoRenderIndex, so the
 * selector makes its own choice again.
 */
package tv.pelbevex.icntvplayersdk;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectorHelper {

    private static final String TAG = TrackSelectorHelper.class.getSimpleName();

    private DefaultTrackSelector trackSelector;
    private ExoPlayer player;
    /**
     * Holds the bitrate of each video track found by updateBandWidth, in renderer, group and track
     * order; setBandWidth expects one of these values.
     */
    private List<Integer> mBandWidths;
    /**
     * Stays -1 until updateBandWidth finds a video renderer or an override is set, and clearing
     * overrides does nothing while it is -1.
     */
    private int mVideoRenderIndex = -1;

    public TrackSelectorHelper( DefaultTrackSelector trackSelector, ExoPlayer player) {
        this.trackSelector = trackSelector;
        this.player = player;
        mBandWidths = new ArrayList<>();
    }

    /**
     * Walks each renderer the player reports as video, records its index and appends the bitrate
     * of every track in its groups, whether or not the track is supported. The list is never
     * cleared, so a second call adds the same bitrates again. With several video renderers,
     * mVideoRenderIndex ends at the last one. An exception is logged and keeps whatever was
     * already added.
     */
    void updateBandWidth() {
        Log.i(TAG,"updateBandWidth");
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int j = 0; j < mappedTrackInfo.getRendererCount(); j++) {
                    if (player.getRendererType(j) != C.TRACK_TYPE_VIDEO) {
                        continue;
                    }
                    mVideoRenderIndex = j;
                    TrackGroupArray tagetSubTrackGroup = mappedTrackInfo.getTrackGroups(j);
                    for (int k = 0; k < tagetSubTrackGroup.length; k++) {
                        TrackGroup trackGroup = tagetSubTrackGroup.get(k);
                        for (int l = 0; l < trackGroup.length; l++) {
                            Format format = trackGroup.getFormat(l);
                            Log.i(TAG, "getformat " + format);
                            mBandWidths.add(format.bitrate);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getSharpness  e=" + e);
        }
    }

    /**
     * Returns the field itself, so the caller sees later appends.
     */
    List<Integer> getBandWidths() {
        return mBandWidths;
    }

    /**
     * The builder starts from the current parameters, so only this renderer's overrides are
     * dropped and every other setting is kept.
     */
    private void clearOverrideBandWidth() {
        try {
            Log.i(TAG,"clearOverrideBandWidth, restore to Auto");
            if (trackSelector != null && mVideoRenderIndex != -1) {
                DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                builder.clearSelectionOverrides(mVideoRenderIndex);
                trackSelector.setParameters(builder);
            }
        } catch (Exception e) {
            Log.w(TAG, "clearOverrideBandWidth e="+e);
        }
    }
    /**
     * Zero means automatic. For example, setBandWidth(0) clears the override, while
     * setBandWidth(2000000) looks for a track whose bitrate is exactly 2000000.
     */
    void setBandWidth(int bandWidth) {
        Log.i(TAG,"setBandWidth :" + bandWidth);
        if (bandWidth == 0) {
            clearOverrideBandWidth();
        } else {
            selectVideoTrack(bandWidth);
        }
    }

    /**
     * A track qualifies only if its bitrate equals the argument and its support is FORMAT_HANDLED;
     * when no track qualifies, the parameters stay unchanged and an error is logged.
     */
    private void selectVideoTrack(int bandWidth) {
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            Pair<Integer, Integer> targetTrack = null;
            TrackGroupArray tagetSubTrackGroup = null;
            int renderIndex = -1;
            DefaultTrackSelector.SelectionOverride override = null;
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    if (player.getRendererType(i) != C.TRACK_TYPE_VIDEO) {
                        continue;
                    }
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    for (int j = 0; j < trackGroups.length; j++) {
                        TrackGroup trackGroup = trackGroups.get(j);
                        for (int k = 0; k < trackGroup.length; k++) {
                            Format format = trackGroup.getFormat(k);
                            if ((format.bitrate == bandWidth ) &&
                                mappedTrackInfo.getTrackSupport(i, j, k) == RendererCapabilities.FORMAT_HANDLED) {
                                Log.i(TAG, "update bandWidth to [" + bandWidth + "]");
                                // The renderer and its groups are taken with the match, so the
                                // override goes to the renderer that holds the track.
                                renderIndex = i;
                                tagetSubTrackGroup = trackGroups;
                                targetTrack = Pair.create(j, k);
                                // The break leaves only the track loop and the scan goes on, so a
                                // later match in another group or renderer replaces this one and
                                // the last match wins.
                                break;
                            }
                        }
                    }
                }
                if (targetTrack != null) {
                    // The override picks the single track k of group j, which holds the video at
                    // that bitrate until it is cleared.
                    override = new DefaultTrackSelector.SelectionOverride(targetTrack.first, targetTrack.second);
                    DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
                    if (override != null) {
                        parametersBuilder.setSelectionOverride(renderIndex, tagetSubTrackGroup, override);
                        // setBandWidth(0) clears the override on this renderer.
                        mVideoRenderIndex = renderIndex;
                    }
                    trackSelector.setParameters(parametersBuilder);
                } else {
                    Log.e(TAG,"unknown bandwidth :" + bandWidth);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "selectVideoTrack  e="+e);
        }
    }
}
