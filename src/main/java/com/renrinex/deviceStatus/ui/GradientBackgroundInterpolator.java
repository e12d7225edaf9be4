/*
 * Animates a GradientBackground's gradient position toward a position derived from a temperature.
 * Each moveTo starts from the previous target and computes the new target from the temperature's
 * range and the view's height. It then restarts this animation on the background, and every frame
 * blends linearly between the two positions.
 */
package com.renrinex.deviceStatus.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renrinex.common.models.Temperature;
import com.renrinex.common.ui.GradientBackground;
import com.renrinex.common.utils.TemperatureUtils;

public class GradientBackgroundInterpolator extends Animation {

    private final GradientBackground background;
    private float fromPosition = 0.0f;
    private float toPosition = 0.0f;
    private static final int DURATION = 600;

    public GradientBackgroundInterpolator(GradientBackground background) {
        this.background = background;

        setDuration(DURATION);
    }

    public void moveTo(float newTemperature) {
        fromPosition = toPosition;
        toPosition = getPositionForTemperature(newTemperature);

        background.startAnimation(this);
    }

    /**
     * Despite its name, this overwrites the target, so the next moveTo animates from the given
     * position.
     */
    public void setNewFromPosition(float from) {
        toPosition = from;
    }

    private float getPositionForTemperature(float newTemperature) {
        Temperature.TempRange range = TemperatureUtils.getTempRange(newTemperature);
        return TemperatureUtils.getGradientPositionForRange(range, background.getHeight());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float nextPosition = (toPosition - fromPosition) * interpolatedTime + fromPosition;

        background.setGradientPosition(nextPosition);
    }
}
