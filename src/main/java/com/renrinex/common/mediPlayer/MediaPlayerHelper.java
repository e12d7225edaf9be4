/*
 * Links a MediaPlayer to a play/pause image button and a waveform seek display. initPlayer resets
 * the player, sets a URL source and prepares it asynchronously; until preparation ends, the button
 * stays disabled and clicks are ignored. Play and stop swap the icon and start or stop the
 * WaveSeekBridge position checks, and reaching the end puts the waveform back at the start. After
 * releaseHelper the player is released and cannot play again.
 */
package com.renrinex.common.mediPlayer;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.ui.waveform.WaveSeekBridge;
import com.renrinex.common.ui.waveform.WaveformView;

import java.io.IOException;

public class MediaPlayerHelper {

    private static final int PAUSE_ICON_RESOURCE = R.drawable.pause_icon;
    private static final int PLAY_ICON_RESOURCE = R.drawable.play_icon;
    private final WaveformView waveform;
    private final ImageView controlView;
    private final MediaPlayer mediaPlayer;
    private final WaveSeekBridge seekBarBridge;
    /**
     * Passed to the player only inside play, so a change during playback takes effect on the next
     * play.
     */
    private boolean isLooping;
    /**
     * Set true only by the prepared listener; clicks do nothing while it is false.
     */
    private boolean isPlayerReady;

    public MediaPlayerHelper(@NonNull WaveformView waveform, @NonNull ImageView controlView) {
        this.waveform = waveform;
        this.controlView = controlView;

        mediaPlayer = new MediaPlayer();
        seekBarBridge = new WaveSeekBridge(mediaPlayer, waveform);

        attachListeners();
        // Looping is on by default.
        setLooping(true);
    }

    public void stop() {
        if (mediaPlayer.isPlaying()) {
            // Pausing keeps the prepared player, so a later play resumes from the same position.
            mediaPlayer.pause();
        }
        seekBarBridge.stopChecking();
        controlView.setImageResource(PLAY_ICON_RESOURCE);
    }

    public void releaseHelper() {
        // Cleared so that clicks after release are ignored.
        isPlayerReady = false;
        stop();
        mediaPlayer.release();
    }

    public void initPlayer(String sourceUrl, final boolean playOnComplete) {
        // Returns the player to the idle state that setDataSource requires, and disables the
        // button until the new source is prepared.
        reset();
        boolean isDataSet = setDataSource(sourceUrl);
        // When the source cannot be set, nothing is prepared and the button stays disabled.
        if (isDataSet) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    enableControlButton(true);
                    // Moves the seek display to the start before any playback.
                    seekBarBridge.onSeekPositionChange(0);
                    if (playOnComplete) {
                        play();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        }

    }

    public void reset() {
        mediaPlayer.reset();
        resetView();
        enableControlButton(false);
    }

    private void enableControlButton(boolean isEnabled) {
        isPlayerReady = isEnabled;
        controlView.setEnabled(isEnabled);
    }

    private void resetView() {
        seekBarBridge.stopChecking();
        waveform.setSeekBars(0);
        controlView.setImageResource(PLAY_ICON_RESOURCE);
    }

    private void attachListeners() {
        controlView.setOnTouchListener(new BounceTouchEffectBig());
        controlView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks that come before preparation finishes or after release do nothing.
                if (isPlayerReady) {
                    if (mediaPlayer.isPlaying()) {
                        stop();
                    } else {
                        play();
                    }
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds the display and shows the play icon; the player stays prepared, so the
                // next click starts it from the beginning.
                seekBarBridge.onSeekPositionChange(0);
                resetView();
            }
        });
    }

    /**
     * Only an IOException is caught; it yields false, and any other exception propagates.
     */
    private boolean setDataSource(String selectedSound) {
        boolean isSoundSet = false;
        try {
            mediaPlayer.setDataSource(selectedSound);
            isSoundSet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSoundSet;
    }

    public void play() {
        mediaPlayer.setLooping(isLooping);
        mediaPlayer.start();
        seekBarBridge.startChecking();
        controlView.setImageResource(PAUSE_ICON_RESOURCE);
    }

    public boolean isLooping() {
        return isLooping;
    }

    public void setLooping(boolean looping) {
        isLooping = looping;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }
}
