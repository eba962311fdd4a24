/*
 * Chooses and builds the player for a stream from one shared wrapper instance. getPlayer first
 * asks TvDeviceInfo whether NewTV decode hardware is present, then branches on the play type in
 * NewTVPlayerInfo. It returns a NewTV player on the hardware path and a Pelbevex media-player one
 * otherwise, with DRM live as the one exception. The context, layout, info and callback interface
 * are passed unchanged to whichever constructor is chosen.
 */
package tv.pelbevex.icntvplayersdk.wrapper;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.util.Log;

import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.NewTVLivePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.TvDeviceInfo;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexLive;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexPlayer;

public class NewTvPlayerWrapper {
    private static final String TAG = "NewTvPlayerWrapper";
    private static NewTvPlayerWrapper playerWrapper;
    private boolean useAIRecognition;
    private boolean ignoreH264Stream;

    public void setUseAIRecognition(boolean useAIRecognition) {
        this.useAIRecognition = useAIRecognition;
    }

    public static NewTvPlayerWrapper getInstance(){
        if (playerWrapper == null){
            synchronized (NewTvPlayerWrapper.class){
                // The repeated null check under the class lock keeps concurrent first callers from
                // building two wrappers.
                if (playerWrapper == null){
                    playerWrapper = new NewTvPlayerWrapper();
                }
            }
        }
        return playerWrapper;
    }

    public void setIgnoreH264Stream(boolean ignoreH264Stream) {
        this.ignoreH264Stream = ignoreH264Stream;
    }

    /**
     * Picks the player from decoder hardware support and play type. With NewTV hardware, types 0
     * and 5 get NewTVPlayer, 2 and 3 get a live player that drops H264 video, and any other type
     * gets a plain NewTVLivePlayer. Without it, 0, 5 and unknown types get PelbevexPlayer, 1 to 3 get
     * PelbevexLive, and 4 gets NewTVLivePlayer.
     */
    public BasePlayer getPlayer(Context context, FrameLayout mMediaLayout, NewTVPlayerInfo newTVPlayerInfo, NewTVPlayerInterface newTVPlayerInterface) {
        // This overwrites any value given through setUseAIRecognition, so every NewTV player built
        // here receives true.
        useAIRecognition = true;
        // The hardware check runs on every call rather than being cached, so each new player
        // follows the current answer.
        if (TvDeviceInfo.isSupport() ) {
            if (newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_VOD
                    || newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_CCTV_VOD) {
                Log.e(TAG, "The NewTV stream...");
                return new NewTVPlayer(context, mMediaLayout, newTVPlayerInfo, newTVPlayerInterface, useAIRecognition);
            } else if (newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_AUDIO_VOD
                    || newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_AUDIO_LIVE) {
                Log.e(TAG, "pure audio stream,ignore the H264 video stream..");
                // The setter is chained on the new player and its result is what gets returned.
                // Audio play types therefore start with the H264 video track dropped.
                return new NewTVLivePlayer(context, mMediaLayout, newTVPlayerInfo, newTVPlayerInterface, useAIRecognition).setIgnoreH264Stream(true);
            } else {
                // Any play type not matched above, live included, gets a live player that keeps
                // its video track.
                return new NewTVLivePlayer(context, mMediaLayout, newTVPlayerInfo, newTVPlayerInterface, useAIRecognition);
            }
        } else {
            //该芯片无NewTV解码硬件，使用mediaplayer播放
            if (newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_VOD
                    || newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_CCTV_VOD) {
                // The media-player-based players take no AI recognition flag, unlike the NewTV
                // players.
                return new PelbevexPlayer(context, mMediaLayout, newTVPlayerInfo, newTVPlayerInterface);
            } else if (newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_LIVE
                    || newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_AUDIO_VOD
                    || newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_AUDIO_LIVE) {
                return new PelbevexLive(context, mMediaLayout, newTVPlayerInfo, newTVPlayerInterface);
            } else if (newTVPlayerInfo.getPlayType() == Constants.PLAY_MODEL_CCTV_DRM_LIVE) {
                Log.w("NewTvPlayer", "mediaPlayer can not support drm, so use exo player to play drm live");
                return new NewTVLivePlayer(context, mMediaLayout, newTVPlayerInfo, newTVPlayerInterface, useAIRecognition);

            } else {
                // Unmatched types default to on-demand playback here, while the hardware path
                // defaults to the live player.
                return new PelbevexPlayer(context, mMediaLayout, newTVPlayerInfo, newTVPlayerInterface);
            }
        }
    }
}
