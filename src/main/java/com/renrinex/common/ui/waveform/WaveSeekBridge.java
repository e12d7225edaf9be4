package com.renrinex.common.ui.waveform;

import android.media.MediaPlayer;
import android.os.Handler;

public class WaveSeekBridge implements WaveformView.OnSeekPositionChange {

    /**
     * Playback position is polled every 100 ms while checking runs.
     */
    private static final long CHECK_DURATION = 100L;
    /**
     * Fallback width used before the view is laid out, so the division never uses zero.
     */
    private static final int MIN_SEEK_SIZE = 100;
    /**
     * Stands in for an unknown or zero duration so the division never uses zero.
     */
    private static final int MIN_DURATION = 1;

    private final MediaPlayer mediaPlayer;
    private final WaveformView waveformView;
    private Handler handler;
    private Runnable checkTask;

    public WaveSeekBridge(final MediaPlayer mediaPlayer, final WaveformView waveformView) {
        this.mediaPlayer = mediaPlayer;
        this.waveformView = waveformView;
        initHelpers();
        initListeners();
    }

    public void startChecking() {
        // Posts the first check at once; each run schedules the next one.
        handler.post(checkTask);
    }

    public void stopChecking() {
        // Removes the pending check, which ends the self-rescheduling loop.
        handler.removeCallbacks(checkTask);
    }

    @Override
    public void onSeekPositionChange(final int position) {
        int newPosition = getPlayerNewPosition(position);
        mediaPlayer.seekTo(newPosition);
    }

    /**
     * Compute seek position of media player (in miliseconds) based on touch in
     * view
     */
    private int getPlayerNewPosition(final int position) {
        int maxSeekSize = waveformView.getWidth() != 0 ? waveformView.getWidth() : MIN_SEEK_SIZE;
        int fullDuration = mediaPlayer.getDuration();
        // Multiplies before dividing to keep precision, e.g. 60000 ms * 150 px / 300 px = 30000
        // ms; the product is computed in long so long durations cannot overflow it.
        return (int) ((long) fullDuration * position / maxSeekSize);
    }

    private void updateWaveformSeek() {
        int newPosition = getViewNewPosition();
        waveformView.setSeekBars(newPosition);
    }

    /**
     * Computes seek width in view (ie if player is 50% of its duration, return
     * 50% of view width) based on player state
     */
    private int getViewNewPosition() {
        int maxSeekSize = waveformView.getWidth();
        int duration = mediaPlayer.getDuration() > 0 ? mediaPlayer.getDuration() : MIN_DURATION;
        int currentPosition = mediaPlayer.getCurrentPosition();
        // E.g. 300 px width * 15000 ms / 60000 ms = 75 px; before layout the width is 0, so the
        // result is 0.
        return (int) ((long) maxSeekSize * currentPosition / duration);
    }

    private void initHelpers() {
        // Created on the constructing thread's Looper, so checks run on that thread.
        handler = new Handler();
        checkTask = new Runnable() {
            @Override
            public void run() {
                updateWaveformSeek();
                handler.postDelayed(this, CHECK_DURATION);
            }
        };
    }

    private void initListeners() {
        waveformView.setSeekListener(this);
    }
}
