/*
 * Ties one ExoPlayer to system audio focus: callers request focus for music playback and later
 * abandon it with the same listener, and any loss reported in between pauses the player.
 */
package com.zallazo.niuniuparse.manger;

import android.media.AudioManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Holds audio focus for the preview player and pauses it when another app takes the focus.
 */
public class AudioFocusManger implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final SimpleExoPlayer exoPlayer;

    public AudioFocusManger(AudioManager audioManager, SimpleExoPlayer exoPlayer) {
        this.audioManager = audioManager;
        this.exoPlayer = exoPlayer;
    }

    public void myRequestAudioFocus() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void myAbandonAudioFocusRequest() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only full and transient losses pause; a duck loss or a regain changes nothing, and
        // playback is never resumed here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            exoPlayer.setPlayWhenReady(false);
        }
    }
}
