/*
 * Holds only the playback-state enum; the private constructor means no instances are made.
 */
package com.mivorio.dev711525.app770883;

public final class AudioPlayer {
    /**
     * Playback states, broadcast by name to InterstitialHelperBase.AudioServiceReceiver.
     */
    public enum PlaybackState {
        Paused
    }

    private AudioPlayer() {
    }
}
