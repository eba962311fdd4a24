/*
 * Declares the control surface a player exposes to its callers: loading a URL, transport and
 * seeking, state queries, display and audio options, screenshots, bandwidth, and teardown through
 * release.
 */
package tv.pelbevex.icntvplayersdk;

public interface BasePlayer {
    void setDataSource(String url);

    void pauseVideo();

    void startVideo();

    void seekTo(long location);

    int getCurrentPosition();

    int getDuration();

    boolean isADPlaying();

    boolean isPlaying();

    void setVideoSize(final int size);

    void setVideoSilent(boolean isSilent);

    void release();

    void takeScreenShot(OnTakeShotListener listener);

    void setBandWidth(int bandWidth);

    
}
