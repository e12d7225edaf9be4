/*
 * An image view with the glow drawable as its background, whose alpha pulses while it is attached.
 * Attaching builds the animator on first use and starts it. Detaching cancels it, and the same
 * animator starts again on the next attach.
 */
package com.renrinex.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.renrinex.R;

/**
 * A view which shows the glow drawable as its background and blinks
 * while it is attached to a window.
 */
public class GlowView extends ImageView {

    /**
     * The alpha pulses between 25% and fully opaque.
     */
    private static final float FROM_ANIMATION_VALUE = 0.25f;
    private static final float TO_ANIMATION_VALUE = 1.0f;
    private static final int ANIMATION_DURATION = 1000;

    private ValueAnimator animator;

    public GlowView(Context context) {
        this(context, null);
    }

    public GlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initBackground();
    }

    private void initBackground() {
        setBackgroundResource(R.drawable.glow);
    }

    public void startBlinking() {
        // The animator is built once and reused by every later start.
        if (animator == null) {
            animator = createAnimator();
        }
        animator.start();
    }

    private ValueAnimator createAnimator() {
        ValueAnimator result = ValueAnimator.ofFloat(FROM_ANIMATION_VALUE, TO_ANIMATION_VALUE);
        result.setInterpolator(new AccelerateDecelerateInterpolator());
        result.setDuration(ANIMATION_DURATION);
        // Infinite reverse repeat: 0.25 to 1.0 over 1000 ms, then back over 1000 ms, a two-second
        // cycle.
        result.setRepeatCount(ValueAnimator.INFINITE);
        result.setRepeatMode(ValueAnimator.REVERSE);
        result.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // setAlpha applies to the whole view, so the background and the image fade
                // together.
                setAlpha(value);
            }
        });

        return result;
    }

    public void setColor(int color) {
        // Tints the image content through the ImageView color filter.
        setColorFilter(color);
    }

    public void stopBlinking() {
        if (animator != null) {
            // Cancel stops updates where they are, so the alpha keeps its last animated value.
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startBlinking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBlinking();
    }
}
