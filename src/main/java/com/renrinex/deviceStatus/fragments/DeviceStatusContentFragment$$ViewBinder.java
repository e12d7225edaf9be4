/*
 * Connects the fragment's view fields to the views of an inflated layout, and clears them again.
 * bind looks up each id through the finder with findRequiredView and then casts it to the field's
 * type with castView. The quoted field name is passed along so that a missing view, or a view of
 * another type, fails with an error that names the field. unbind sets the same nine fields back to
 * null.
 */
package com.renrinex.deviceStatus.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

/**
 * Typed on the fragment so that bind and unbind can write its package-private fields directly.
 */
public class DeviceStatusContentFragment$$ViewBinder<T extends com.renrinex.deviceStatus.fragments.DeviceStatusContentFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.device_status_content_time, "field 'contentTime'");
        target.contentTime = (TextView) finder.castView(view, R.id.device_status_content_time, "field 'contentTime'");
        view = (View) finder.findRequiredView(source, R.id.device_status_content_text, "field 'contentText'");
        target.contentText = (TextView) finder.castView(view, R.id.device_status_content_text, "field 'contentText'");
        view = (View) finder.findRequiredView(source, R.id.device_status_sensing_image, "field 'sensingLoop'");
        target.sensingLoop = (ImageView) finder.castView(view, R.id.device_status_sensing_image, "field 'sensingLoop'");
        view = (View) finder.findRequiredView(source, R.id.device_status_device_image, "field 'deviceImage'");
        target.deviceImage = (ImageView) finder.castView(view, R.id.device_status_device_image, "field 'deviceImage'");
        view = (View) finder.findRequiredView(source, R.id.device_status_glow_image, "field 'glowImage'");
        target.glowImage = (ImageView) finder.castView(view, R.id.device_status_glow_image, "field 'glowImage'");
        view = (View) finder.findRequiredView(source, R.id.device_status_content_test_button, "field 'additionalButton'");
        target.additionalButton = (TextView) finder.castView(view, R.id.device_status_content_test_button, "field 'additionalButton'");
        view = (View) finder.findRequiredView(source, R.id.device_status_current_readings, "field 'readingsContainer'");
        target.readingsContainer = (LinearLayout) finder.castView(view, R.id.device_status_current_readings, "field 'readingsContainer'");
        view = (View) finder.findRequiredView(source, R.id.device_status_current_temp, "field 'tempReading'");
        target.tempReading = (TextView) finder.castView(view, R.id.device_status_current_temp, "field 'tempReading'");
        view = (View) finder.findRequiredView(source, R.id.device_status_current_humid, "field 'humidReading'");
        target.humidReading = (TextView) finder.castView(view, R.id.device_status_current_humid, "field 'humidReading'");
    }

    @Override
    public void unbind(T target) {
        // Runs from ButterKnife.unbind in the fragment's onDestroyView. After it runs, the null
        // checks in setSensingImage, setMessage and setAdditionalView skip their work.
        target.contentTime = null;
        target.contentText = null;
        target.sensingLoop = null;
        target.deviceImage = null;
        target.glowImage = null;
        target.additionalButton = null;
        target.readingsContainer = null;
        target.tempReading = null;
        target.humidReading = null;
    }
}
