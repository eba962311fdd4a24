package com.google.android.exoplayer2.upstream;

/**
 * Load-error policy for VOD HLS: a failed load is retried DefaultLoadErrorHandlingPolicy's
 * minimum number of times, then playback ends with an error, which the player reports to the
 * host.
 */
public class NewTvVodLoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

    public NewTvVodLoadErrorHandlingPolicy() {
        super();
    }
}
