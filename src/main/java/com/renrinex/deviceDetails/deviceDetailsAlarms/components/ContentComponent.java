/*
 * Shows the smoke, CO and water alarm rows for a location and lets the user turn water alarms on
 * or off. fillComponent sets each row's text and opacity from its detector count, sets the water
 * switch, and decides whether the hint is shown. Toggling the switch updates the water row at once
 * and opens the shop dialog when switched on. It also sends the new flag to the backend after a
 * one-second delay. A failure restores the switch and row from the last filled location and shows
 * an error through the loading indicator.
 */
package com.renrinex.deviceDetails.deviceDetailsAlarms.components;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.ui.SwitchButton;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.deviceDetails.deviceDetailsAlarms.DeviceDetailsSoundFragment;
import com.renrinex.deviceDetails.deviceDetailsAlarms.ui.WaterAlarmShopDialog;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public class ContentComponent
{
    /**
     * Delay, in seconds, before a backend update starts; a newer toggle within this window cancels
     * the pending update.
     */
    private static final long SUBSCRIPTION_DELAY = 1;

    /**
     * Counts are compared to 1 to choose the confirm text: a count of 1 gives the single string,
     * and 2 or more gives the formatted one.
     */
    private static final int ALARM_DETECTED = 1;
    private static final int NO_DETECTED_ALARMS = 0;
    /**
     * Rows with confirmed detectors are fully opaque, while disabled or empty water rows are drawn
     * at half opacity.
     */
    private static final float FULL_VISIBLE_ALPHA = 1f;
    private static final float SEMI_VISIBLE_ALPHA = 0.5f;

    private static final String DIALOG_TAG = "ShopDialog";

    private final DeviceDetailsSoundFragment context;
    /**
     * Format string read once in the constructor and filled with a detector count, for example 3
     * for three smoke detectors.
     */
    private final String multiConfirmTextFormatter;

    @Bind(R.id.device_details_sound_test_hint_msg)
    TextView hintText;
    @Bind(R.id.device_details_sound_smoke_alarms)
    LinearLayout smokeAlarmItemContainer;
    @Bind(R.id.device_details_sound_smoke_alarm_confirm_text)
    TextView smokeAlarmItemConfirmText;
    @Bind(R.id.device_details_sound_co_alarms)
    LinearLayout coAlarmItemContainer;
    @Bind(R.id.device_details_sound_co_alarm_confirm_text)
    TextView coAlarmItemConfirmText;
    @Bind(R.id.device_details_sound_water_alarms)
    LinearLayout waterAlarmItemContainer;
    @Bind(R.id.device_details_sound_water_alarm_confirm_text)
    TextView waterAlarmItemConfirmText;
    @Bind(R.id.device_details_sound_water_alarm_switch_button)
    SwitchButton waterSwitchButton;
    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;

    private RestLocationHelper locationHelper;

    /**
     * Holds the pending water alarm update so that it can be cancelled if the switch is toggled
     * again before it fires.
     */
    private Subscription updateLocationSubscription;

    public ContentComponent(DeviceDetailsSoundFragment context, View rootView)
    {
        this.context = context;
        // getString is called on the fragment here, so the fragment must be able to resolve
        // resources when the component is created.
        multiConfirmTextFormatter = context.getString(R.string.device_details_sound_confirmed_multi);
        initHelper();
        bindViews(rootView);
    }

    private void initHelper()
    {
        locationHelper = new RestLocationHelper();
    }

    public void fillComponent(Location location)
    {
        setupViews(location);
    }

    private void bindViews(View rootView)
    {
        ButterKnife.bind(this, rootView);
    }

    private void setupViews(final Location location)
    {
        // A null location leaves every view as it is.
        if (location == null)
            return;

        setSmokeItem(location);
        setCOItem(location);
        setWaterItem(location);
        setWaterSwitchButton(location);
        setHintText(location);
    }

    private void setHintText(Location location)
    {
        // The hint shows only when there are no smoke and no CO detectors; water detectors do not
        // affect it.
        boolean isNecessaryToShowHint = (location.getSmokeDetectorCount() == NO_DETECTED_ALARMS) && (location.getCoDetectorCount() == NO_DETECTED_ALARMS);
        hintText.setVisibility(isNecessaryToShowHint ? View.VISIBLE : View.GONE);
    }

    private void setSmokeItem(Location location)
    {
        int smokeDetectedCount = location.getSmokeDetectorCount();
        // A zero count changes nothing here, so the row keeps the alpha and text it already has.
        if (smokeDetectedCount > NO_DETECTED_ALARMS)
        {
            smokeAlarmItemContainer.setAlpha(FULL_VISIBLE_ALPHA);
            if (smokeDetectedCount > ALARM_DETECTED)
            {
                // With 3 detectors the text is the multi format filled with 3; with exactly 1 it
                // is the single confirm string.
                smokeAlarmItemConfirmText.setText(String.format(multiConfirmTextFormatter, smokeDetectedCount));
            }
            else
            {
                smokeAlarmItemConfirmText.setText(R.string.device_details_sound_confirmed_single);
            }
        }
    }

    private void setCOItem(Location location)
    {
        int coDetectedCount = location.getCoDetectorCount();
        if (coDetectedCount > NO_DETECTED_ALARMS)
        {
            coAlarmItemContainer.setAlpha(FULL_VISIBLE_ALPHA);
            if (coDetectedCount > ALARM_DETECTED)
            {
                coAlarmItemConfirmText.setText(String.format(multiConfirmTextFormatter, coDetectedCount));
            }
            else
            {
                coAlarmItemConfirmText.setText(R.string.device_details_sound_confirmed_single);
            }
        }
    }

    private void setWaterItem(Location location)
    {
        final int waterDetectedCount = location.getWaterDetectorCount();
        boolean isEnabled = location.isWaterAlarmEnabled();
        // Unlike the smoke and CO rows, the water row always gets a text and an alpha. A count of
        // 0 gives the not-confirmed text, 1 gives the single text, and more gives the formatted
        // count.
        if (waterDetectedCount == NO_DETECTED_ALARMS)
        {
            waterAlarmItemConfirmText.setText(R.string.device_details_sound_not_confirmed);
        }
        else if (waterDetectedCount == ALARM_DETECTED)
        {
            waterAlarmItemConfirmText.setText(R.string.device_details_sound_confirmed_single);
        }
        else
        {
            waterAlarmItemConfirmText.setText(String.format(multiConfirmTextFormatter, waterDetectedCount));
        }
        // Full opacity needs both a detector and the alarm enabled, so 2 detectors with the alarm
        // off give half opacity.
        if(waterDetectedCount > NO_DETECTED_ALARMS && isEnabled)
        {
            waterAlarmItemContainer.setAlpha(FULL_VISIBLE_ALPHA);
        }
        else
        {
            waterAlarmItemContainer.setAlpha(SEMI_VISIBLE_ALPHA);
        }
    }

    private void setWaterSwitchButton(final Location location)
    {
        boolean isEnabled = location.isWaterAlarmEnabled();
        final int waterDetectedCount = location.getWaterDetectorCount();

        // The state is set before the new listener is attached, so that listener is not called for
        // this initial value.
        waterSwitchButton.setCheckedImmediately(isEnabled);
        // The listener captures the count and location of this fill; a later fillComponent
        // replaces it with one that holds the newer values.
        waterSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn)
            {
                // Switching on restores full opacity only if a water detector exists, and it
                // always opens the shop dialog. Switching off dims the row whatever the count.
                if(isOn)
                {
                    if(waterDetectedCount > NO_DETECTED_ALARMS)
                    {
                        waterAlarmItemContainer.setAlpha(FULL_VISIBLE_ALPHA);
                    }
                    showShopDialog();
                }
                else
                {
                    waterAlarmItemContainer.setAlpha(SEMI_VISIBLE_ALPHA);
                }
                // The backend update is sent for both directions of the toggle.
                updateWaterAlarmsOnBackend(location, isOn);
            }
        });
    }

    private void updateWaterAlarmsOnBackend(final Location location, final boolean isOn)
    {
        String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        // The flag is set on the object from getEmptyObject, not on the passed location. The
        // passed location is later used to restore the previous state on failure.
        Location locationToUpdate = location.getEmptyObject();
        locationToUpdate.setWaterAlarmEnabled(isOn);

        // Cancel a pending update and delay the new one, so quick toggles send only the last state
        unsubscribeUpdateLocationSubscription();
        // For example, switching on and then off within one second unsubscribes the first request
        // before its delay ends, so only the off state is sent.
        updateLocationSubscription = locationHelper.updateLocation(token, locationToUpdate).delaySubscription(SUBSCRIPTION_DELAY, TimeUnit.SECONDS).subscribe(new Action1<Location>()
        {
            @Override
            public void call(Location location)
            {
                // The location returned by the backend is stored through its own save method.
                location.save();
            }
        }, new RestError<Throwable>()
        {
            @Override
            public void onError(Throwable throwable)
            {
                L.w(throwable.getMessage());
                // Views are changed only while the fragment is still added, because a failure can
                // arrive after the screen is gone.
                if (context.isAdded())
                {
                    // The switch and row are reset from the location captured when the listener
                    // was set. The error text comes from the throwable, with a generic fallback.
                    revertWaterAlarmsChange(location);
                    showErrorMessage(ErrorMessageWrapper.getErrorMessage(throwable, R.string.general_error_try_again));
                }
            }
        });
    }

    private void revertWaterAlarmsChange(Location location)
    {
        boolean isEnabled = location.isWaterAlarmEnabled();
        // Setting the switch without notification keeps the listener from firing, so restoring the
        // old state neither sends another update nor opens the shop dialog.
        waterSwitchButton.setCheckedWithoutNotification(isEnabled);
        setWaterItem(location);
    }

    private void showErrorMessage(int errorMessageId)
    {
        // The indicator is made visible before onFail is called so that the error message can be
        // seen.
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.onFail(errorMessageId);
    }

    private void unsubscribeUpdateLocationSubscription()
    {
        // Does nothing when no update is pending; clearing the field records that nothing is
        // pending.
        if (updateLocationSubscription != null)
        {
            updateLocationSubscription.unsubscribe();
            updateLocationSubscription = null;
        }
    }

    private void showShopDialog()
    {
        // Each switch-on creates a new dialog and shows it under the same tag in the fragment's
        // child fragment manager.
        new WaterAlarmShopDialog().show(context.getChildFragmentManager(), DIALOG_TAG);
    }
}
