/*
 * Binds two switches and a seek bar to one Device and writes every change to the server.
 * fillComponent must run before user changes count, because every listener does nothing while
 * device is null. A change first edits the local device, then sendUpdate sends it. On success that
 * local device is saved; on failure the stored copy is reloaded by unique id, the controls are
 * redrawn and the error is shown in the loading indicator.
 */
package com.renrinex.settings.settingsDeviceColor.components;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.rest.RestDeviceHelper;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.ui.SwitchButton;
import com.renrinex.common.utils.ErrorMessageWrapper;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Light settings of a device: motion sensor (pir), ambient light sensor (als) and the als
 * multiplier. Each change is sent to the server; on failure the controls go back to the stored
 * device and the error is shown.
 */
public class ContentComponent {
    /**
     * Seek bar steps per multiplier unit: progress 0..20 is a multiplier of 0.0..2.0.
     */
    private static final float MULTIPLIER_STEPS = 10f;
    /**
     * Caps the multiplier at 2.0; setProgress clamps larger stored values, so a multiplier of 3.0
     * shows as progress 20 with the text 2.0.
     */
    private static final int MAX_PROGRESS = 20;

    private final FragmentActivity activity;
    private final RestDeviceHelper deviceHelper = new RestDeviceHelper();
    private final SwitchButton motionSwitch;
    private final SwitchButton ambientLightSwitch;
    private final SeekBar multiplierSeekBar;
    private final TextView multiplierText;
    private final MessageLoadingIndicator loadingIndicator;
    /**
     * Null until fillComponent runs; revertChanges may replace it with a freshly loaded copy.
     */
    private Device device;
    /**
     * The last pending server call, kept so that a newer change can unsubscribe from it.
     */
    private Subscription updateSubscription;

    public ContentComponent(FragmentActivity activity, View rootView) {
        this.activity = activity;
        motionSwitch = (SwitchButton) rootView.findViewById(R.id.settings_color_motion_switch);
        ambientLightSwitch = (SwitchButton) rootView.findViewById(R.id.settings_color_ambient_light_switch);
        multiplierSeekBar = (SeekBar) rootView.findViewById(R.id.settings_color_multiplier_seek_bar);
        multiplierText = (TextView) rootView.findViewById(R.id.settings_color_multiplier_text);
        loadingIndicator = (MessageLoadingIndicator) rootView.findViewById(R.id.loading_indicator);
        // Set before any progress is assigned, so the 0..20 range is in place when showDevice
        // converts the multiplier.
        multiplierSeekBar.setMax(MAX_PROGRESS);
        attachListeners();
    }

    public void fillComponent(Device device) {
        this.device = device;
        showDevice();
    }

    private void showDevice() {
        motionSwitch.setCheckedWithoutNotification(device.getPirEnabled());
        ambientLightSwitch.setCheckedWithoutNotification(device.getAlsEnabled());
        multiplierSeekBar.setEnabled(device.getAlsEnabled());
        // A multiplier of 1.25 becomes Math.round(12.5) = 13, which the label then shows as 1.3.
        multiplierSeekBar.setProgress(Math.round(device.getAlsMultiplier() * MULTIPLIER_STEPS));
        // The label is drawn from the bar's progress, not the raw multiplier, so it matches the
        // rounded and clamped position. It is also needed when setProgress leaves the value
        // unchanged and fires no change event.
        showMultiplier(multiplierSeekBar.getProgress());
    }

    private void showMultiplier(int progress) {
        multiplierText.setText(activity.getString(R.string.settings_color_multiplier_format, progress / MULTIPLIER_STEPS));
    }

    private void attachListeners() {
        motionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (device != null) {
                    device.setPirEnabled(isChecked);
                    sendUpdate();
                }
            }
        });
        ambientLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The seek bar follows the switch even before a device is set, the same way
                // showDevice sets it.
                multiplierSeekBar.setEnabled(isChecked);
                if (device != null) {
                    device.setAlsEnabled(isChecked);
                    sendUpdate();
                }
            }
        });
        multiplierSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label updates while dragging; nothing is sent until the touch ends.
                showMultiplier(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (device != null) {
                    // Progress 7 stores 0.7, and one update is sent per drag, on release.
                    device.setAlsMultiplier(seekBar.getProgress() / MULTIPLIER_STEPS);
                    sendUpdate();
                }
            }
        });
    }

    /**
     * A newer change cancels the callbacks of the pending one. The local device, holding the
     * fields the server does not send, is what gets stored on success.
     */
    private void sendUpdate() {
        if (updateSubscription != null) {
            // Drops the earlier call's callbacks, so an older failure cannot revert a newer
            // change.
            updateSubscription.unsubscribe();
        }
        String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        updateSubscription = deviceHelper.updateDevice(token, device).subscribe(new Action1<Device>() {
            @Override
            public void call(Device updatedDevice) {
                device.save();
            }
        }, new RestError<Throwable>() {
            @Override
            public void onError(Throwable throwable) {
                L.w(throwable.getMessage());
                // Skipped once the activity is finishing, so no views are touched while it closes.
                if (!activity.isFinishing()) {
                    revertChanges();
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadingIndicator.onFail(ErrorMessageWrapper.getErrorMessage(throwable, R.string.general_error_try_again));
                }
            }
        });
    }

    private void revertChanges() {
        // The changed fields are already in device, so the stored copy is the only way back to the
        // last saved state. If none is found, the controls keep showing the unsent values.
        Device storedDevice = new DeviceDAO().getDeviceByUuid(device.getUniqueId());
        if (storedDevice != null) {
            device = storedDevice;
            showDevice();
        }
    }
}
