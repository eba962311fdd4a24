package com.google.android.exoplayer2.upstream;

/**
 * Load-error policy for live HLS: a live stream keeps retrying a failed load (with
 * DefaultLoadErrorHandlingPolicy's growing delay) instead of ending playback with an error; a
 * stalled stream is reported by the ads loader's content timeout. Errors that are never retried
 * (for example a playlist that cannot be parsed) still end playback.
 */
public class NewTvLoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

    public NewTvLoadErrorHandlingPolicy() {
        super(Integer.MAX_VALUE);
    }
}
