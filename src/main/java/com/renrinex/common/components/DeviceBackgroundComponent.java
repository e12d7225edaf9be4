/*
 * Drives a device screen's gradient background and moisture overlay from values passed in by its
 * owner. It finds both views under the given root, then wraps the gradient in an interpolator.
 * smoothMoveToTemperature goes through the interpolator, while setBackgroundPosition sets both the
 * interpolator's start and the gradient to one position. updateBackgroundPosition sets the
 * gradient directly from the temperature's range and the view height.
 */
package com.renrinex.common.components;

import android.view.View;
import android.widget.ImageView;

import com.renrinex.R;
import com.renrinex.common.models.Temperature;
import com.renrinex.common.ui.GradientBackground;
import com.renrinex.common.utils.TemperatureUtils;
import com.renrinex.deviceStatus.ui.GradientBackgroundInterpolator;

public class DeviceBackgroundComponent {
    private ImageView moistureGraphic;
    private GradientBackground gradientBackground;
    private GradientBackgroundInterpolator backgroundInterpolator;

    /**
     * rootView must contain the background and moisture views. The interpolator is created after
     * the lookup because it wraps the gradient view found there.
     */
    public DeviceBackgroundComponent(View rootView) {
        initViews(rootView);
        initInterpolator();
    }

    private void initInterpolator() {
        backgroundInterpolator = new GradientBackgroundInterpolator(gradientBackground);
    }

    public void smoothMoveToTemperature(float temperature) {
        backgroundInterpolator.moveTo(temperature);
    }

    public void setBackgroundPosition(float position) {
        backgroundInterpolator.setNewFromPosition(position);
        gradientBackground.setGradientPosition(position);
    }

    public void showMoistureGraphic(float value) {
        // Zero or negative hides the graphic with GONE, removing it from layout. A positive value
        // becomes the view's alpha; for example, 0.5 shows it half transparent.
        if(value > 0.0f){
            moistureGraphic.setVisibility(View.VISIBLE);
            moistureGraphic.setAlpha(value);
        }else {
            moistureGraphic.setVisibility(View.GONE);
        }
    }

    public void updateBackgroundPosition(float newTemperature) {
        // Uses the current view height, which is 0 before the view has been laid out. This path
        // bypasses the interpolator.
        int maxHeight = gradientBackground.getHeight();
        Temperature.TempRange currentTempRange = TemperatureUtils.getTempRange(newTemperature);

        float newGradientPosition = TemperatureUtils.getGradientPositionForRange(currentTempRange, maxHeight);
        gradientBackground.setGradientPosition(newGradientPosition);
    }


    private void initViews(View rootView) {
        gradientBackground = (GradientBackground) rootView.findViewById(R.id.background);
        moistureGraphic= (ImageView) rootView.findViewById(R.id.device_status_moisture_graphic);
    }

    public int getHeight() {
        return gradientBackground.getHeight();
    }
}
