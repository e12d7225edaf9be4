/*
 * Frame that stacks a grey bar chart of audio samples under a seek layer whose width marks the
 * playback position, plus loading and error views. setData feeds samples to the background layer,
 * which hands its computed bars to the seek layer through the data-ready listener wired in the
 * constructor. A touch down sets the seek layer's width to the touch x and reports that x to the
 * seek listener; setSeekBars moves the layer the other way, from the player's position.
 * showLoadingIndicator, showError and showWave each leave just one of the three states visible.
 */
package com.renrinex.common.ui.waveform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;

import java.util.List;

/*
    Combines two different waveform views, background chart
    and foreground chart. Positioning Waveform views is handled by seekbar
    see {@link com.renrinex.common.ui.waveform.WaveSeekBridge WaveSeekBridge}
 */
public class WaveformView extends FrameLayout {

    @Bind(R.id.waveform_background) public WaveformViewBackground backgroundBars;
    @Bind(R.id.waveform_seek) public WaveformViewSeek seekBars;
    @Bind(R.id.alert_history_list_loading_indicator) public View loadingIndicator;
    @Bind(R.id.waveform_view_root) public View rootBackground;
    @Bind(R.id.waveform_cutter) public View cutter;
    @Bind(R.id.error_view) public View errorView;
    private ViewGroup.LayoutParams seekLayoutParams;
    private OnSeekPositionChange seekListener;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: the listener wiring and the layout params read fields that
        // ButterKnife.bind sets in initViews.
        initViews();
        attachListeners();
        initParameters();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's views as children of this frame,
        // so they can be bound directly.
        final View rootView = inflater.inflate(R.layout.wavefrom_view_layout, this);
        ButterKnife.bind(this, rootView);
    }

    private void attachListeners() {
        // The seek layer receives each list of bar heights the background computes.
        backgroundBars.setOnDataReadyListener(seekBars);
    }


    private void initParameters() {
        // seekLayoutParams is the seek layer's own params object, so changing its width and
        // requesting layout resizes that view.
        seekLayoutParams = seekBars.getLayoutParams();
        // set 0 and re-compute it to-be correctly set according to touches
        seekLayoutParams.width = 0;
    }

    public void setData(double[] buffer, int bytesRead) {
        backgroundBars.setData(buffer, bytesRead);
    }

    /**
     * Update seeker position.
     * Provides correct position based on current player width as newSeekPosition
     */
    public void setSeekBars(int newSeekPosition) {
        // Takes a width in pixels, for example 150 at the midpoint of a 300 px view. The null
        // checks let it run even after the views are unbound.
        if (seekBars != null) {
            if (seekLayoutParams == null) {
                seekLayoutParams = seekBars.getLayoutParams();
            }
            seekLayoutParams.width = newSeekPosition;
            seekBars.requestLayout();
        }
    }

    public void showLoadingIndicator() {
        errorView.setVisibility(GONE);
        backgroundBars.setVisibility(GONE);
        seekBars.setVisibility(GONE);
        loadingIndicator.setVisibility(VISIBLE);
    }

    public void setSeekListener(OnSeekPositionChange seekListener) {
        this.seekListener = seekListener;
    }

    // TODO add drag to seek position
    /**
     * Click action.
     * This handles touch behaviour.
     * Currently only single touch repositions bar seek position.
     * To handle dragging, here must come some 'long' solutions logically
     * handling multiple events and compute final state - ie on-up position, or distinguish short&long taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        // Only ACTION_DOWN seeks: a tap at x 150 on a 300 px view fills half the seek layer and
        // passes 150 to the listener. Returning true for the down keeps the rest of the gesture
        // coming to this view, where super handles it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchPosition = (int) event.getX();
            updateSeekView(touchPosition);
            notifySeekListener(touchPosition);
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    private void updateSeekView(int touchPosition) {
        seekLayoutParams.width = touchPosition;
        seekBars.requestLayout();
    }

    private void notifySeekListener(int touchPosition) {
        // With no listener set, a tap only moves the seek layer.
        if (seekListener != null) {
            seekListener.onSeekPositionChange(touchPosition);
        }
    }

    public void setLayoutDismissed(boolean isDismissed) {
        final Drawable cuttedBackground;
        final int waveformBackground;
        // The dismissed state uses the grey cutter corners over a multiplied off-white fill;
        // otherwise it uses white corners over plain off-white.
        if (isDismissed) {
            cuttedBackground = getResources().getDrawable(R.drawable.corners_cutter_grey);
            waveformBackground = getResources().getColor(R.color.off_white_multiply);
        } else {
            cuttedBackground = getResources().getDrawable(R.drawable.corners_cutter_white);
            waveformBackground = getResources().getColor(R.color.off_white);
        }
        rootBackground.setBackgroundColor(waveformBackground);
        cutter.setBackground(cuttedBackground);
    }

    public void showError() {
        backgroundBars.setVisibility(GONE);
        seekBars.setVisibility(GONE);
        loadingIndicator.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public void showWave() {
        errorView.setVisibility(GONE);
        loadingIndicator.setVisibility(GONE);
        backgroundBars.setVisibility(VISIBLE);
        seekBars.setVisibility(VISIBLE);
    }


    /**
     * The position is an x coordinate in this view's pixels, not a time.
     */
    public interface OnSeekPositionChange {
        void onSeekPositionChange(int position);
    }

    public interface OnWaveformDataReadyListener {

        /**
         * Receives one averaged height in pixels per bar.
         */
        void onDataReady(List<Double> sampleList);
    }

}
