/*
 * Drives the bottom bar of the color details screen: a settings button that opens the device color
 * settings screen, and a 0 to 100 brightness slider mapped to a 0 to 1 fraction. Slider changes
 * pass through an Rx timer before they reach the parent fragment, while the fragment can also set
 * the slider position directly. fillComponent must run before any listener fires, because it
 * stores the device the click handler reads and it attaches the listeners.
 */
package com.renrinex.deviceDetails.deviceDetailsColor.components;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.deviceDetails.deviceDetailsColor.DeviceDetailsColorFragment;
import com.renrinex.settings.settingsDeviceColor.SettingsDeviceColorActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BottomBarComponent
{
    /**
     * Number of slider steps for full brightness; progress is divided by it to get a 0 to 1 value
     * and multiplied by it to go back.
     */
    private static final int MAX_VALUE_IN_BRIGHTNESS_SEEK_BAR = 100;

    private final DeviceDetailsColorFragment parent;

    private TextView settingIconButton;
    private SeekBar brightnessSeekBar;

    private static final long UPDATE_DELAY = 500;
    /**
     * The pending delay timer, or null when no update is waiting.
     */
    private Subscription updateSubscription;
    private Device device;

    public BottomBarComponent(final DeviceDetailsColorFragment parent, final View rootView)
    {
        this.parent = parent;
        initViews(rootView);
    }

    private void initViews(final View rootView)
    {
        settingIconButton = (TextView) rootView.findViewById(R.id.device_details_light_bottom_settings_icon);
        brightnessSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        brightnessSeekBar.setMax(MAX_VALUE_IN_BRIGHTNESS_SEEK_BAR);
    }

    private void addListeners()
    {
        final BounceTouchEffectMedium touchEffect = new BounceTouchEffectMedium();
        settingIconButton.setOnTouchListener(touchEffect);
        settingIconButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Skips the launch once the fragment is detached, since getActivity can return
                // null then.
                if (parent.isAdded())
                {
                    final FragmentActivity activityContext = parent.getActivity();
                    activityContext.startActivity(SettingsDeviceColorActivity.getStartIntent(activityContext, device.getUniqueId()));
                    activityContext.overridePendingTransition(R.anim.slide_down, R.anim.transparent_background);
                }
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
            {
                // debounce: only the last change within the delay is applied
                unsubscribeUpdateSubscription();
                // Each change cancels the pending timer and starts a new 500 ms one. During a
                // drag, only the value the slider holds once it has stayed still for 500 ms
                // reaches the parent, and observeOn makes that call on the main thread. Example:
                // progress 37 is delivered as 0.37.
                BottomBarComponent.this.updateSubscription = Observable.timer(UPDATE_DELAY, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>()
                        {
                            @Override
                            public void call(final Long tick)
                            {
                                parent.updateBrightnessValue((float) progress / MAX_VALUE_IN_BRIGHTNESS_SEEK_BAR);
                            }
                        }, new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {
                                // Timer errors are only logged, and the parent is not updated.
                                L.e(throwable.getMessage());
                            }
                        });
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar)
            {
                // no actions
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)
            {
                // no actions
            }
        });
    }

    private void unsubscribeUpdateSubscription()
    {
        if (updateSubscription != null)
        {
            updateSubscription.unsubscribe();
            updateSubscription = null;
        }
    }

    public void updateBrightnessView(final float brightnessValue)
    {
        // The fraction is scaled and truncated; for example, 0.75 gives progress 75 and 0.999
        // gives 99.
        brightnessSeekBar.setProgress((int) (brightnessValue * MAX_VALUE_IN_BRIGHTNESS_SEEK_BAR));
    }

    public float getBrightnessValue()
    {
        return (float) brightnessSeekBar.getProgress() / MAX_VALUE_IN_BRIGHTNESS_SEEK_BAR;
    }

    public void fillComponent(final Device device)
    {
        this.device = device;
        // A missing color value shows as zero brightness. On the first fill the slider listener is
        // not attached yet, so this setProgress schedules no update to the parent.
        updateBrightnessView(device.getColorValue() != null ? device.getColorValue().floatValue() : 0.0F);
        // Runs on every fill, and each setter replaces the listener set before.
        addListeners();
    }
}
