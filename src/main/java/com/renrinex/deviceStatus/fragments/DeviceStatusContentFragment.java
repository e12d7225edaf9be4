/*
 * Shows one device's live status: a time stamp, a status message sized by autofit, a device icon
 * with a glow, a sensing animation, the current temperature and humidity, and an optional action
 * button. onResume subscribes to the device's push channel and then either hands the root view to
 * WelcomeContentHelper or renders the device through updateFragmentView. updateFragmentView
 * branches on the device's connect status, 0, 1 or 2. onDeviceChange re-renders and forwards the
 * device to the host, which every cast here requires to be a DeviceStatusActivity. User color
 * updates from the channel set the glow alpha and are saved on the device.
 */
package com.renrinex.deviceStatus.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.pushNotifications.PubnubManager;
import com.renrinex.common.utils.TemperatureUtils;
import com.renrinex.deviceDetails.deviceDetailsColor.models.ColorUpdate;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.Hsv;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.EmergencyContactsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitHelper;

import org.apache.commons.lang3.text.WordUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DeviceStatusContentFragment extends DeviceFragmentBase implements DeviceUIFragment {

    /**
     * Seconds that a tap-triggered refresh stays in status 1 before addEndRefreshTimer sets it
     * back to 2.
     */
    private static final long REFRESH_TIMER_DELAY = 3;
    /**
     * Text sizes in sp: 32 for the status and disconnect messages, 18 for the wait message and as
     * the autofit floor.
     */
    private static final float MAX_TEXT_SIZE = 32f;
    private static final float MIN_TEXT_SIZE = 18f;
    private static final String USER_COLOR_UPDATE_TYPE = "user-color";

    /**
     * Device icon alpha is full when the icon is lit, and a quarter when
     * setDeviceIconVisible(false) dims it for status 0.
     */
    private static final float FULL_VISIBLE_DEVICE_ALPHA = 1f;
    private static final float SEMI_VISIBLE_DEVICE_ALPHA = .25f;
    /**
     * Alpha values passed to the activity's moisture graphic, which is either fully shown or
     * hidden.
     */
    private static final float NO_VISIBLE_HUMID_ALPHA = 0f;
    private static final float FULL_VISIBLE_HUMID_ALPHA = 1f;

    @Bind(R.id.device_status_content_time)
    TextView contentTime;

    @Bind(R.id.device_status_content_text)
    TextView contentText;

    @Bind(R.id.device_status_sensing_image)
    ImageView sensingLoop;

    @Bind(R.id.device_status_device_image)
    ImageView deviceImage;

    @Bind(R.id.device_status_glow_image)
    ImageView glowImage;

    @Bind(R.id.device_status_content_test_button)
    TextView additionalButton;

    @Bind(R.id.device_status_current_readings)
    LinearLayout readingsContainer;

    @Bind(R.id.device_status_current_temp)
    TextView tempReading;

    @Bind(R.id.device_status_current_humid)
    TextView humidReading;

    private SimpleDateFormat sdf;
    private DeviceStatusContentDescriber contentDescriber;
    private PubnubManager pubnubManager;
    private View rootView;
    private Subscription channelSubscription;
    private AutofitHelper autofitTextHelper;

    /**
     * Stores the id in the fragment arguments under "KEY_FRAGMENT_ID". The framework keeps
     * arguments when it re-creates a fragment, which it does not do for constructor parameters.
     */
    public static DeviceStatusContentFragment getInstance(int fragmentId) {
        Bundle extras = new Bundle();
        extras.putInt("KEY_FRAGMENT_ID", fragmentId);

        DeviceStatusContentFragment deviceContentFragment = new DeviceStatusContentFragment();
        deviceContentFragment.setArguments(extras);
        return deviceContentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHelpers();
        setRetainInstance(false);
    }

    private void initHelpers() {
        contentDescriber = DeviceStatusContentDescriber.getInstance();
        // 12-hour clock with an AM/PM marker, so 15:07 is shown as "03:07 PM".
        sdf = new SimpleDateFormat("hh:mm aa");
        pubnubManager = PubnubManager.getManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again on later calls, so binding and
        // autofit setup happen only once per view; the field is cleared when the view is destroyed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_device_status_double_layout, container, false);
            bindViews(rootView);
            setupAutofitTextViewForContentText();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Device device = getDevice();

        if (device != null) {
            // Subscribes on every resume; any earlier subscription is disposed before the handle
            // is replaced.
            subscribeOnDeviceChannel(device.getChannel());
            // A device flagged as welcome gets the welcome screen instead. The helper clears the
            // flag itself after its delay and re-renders through updateFragmentView.
            if(device.isWelcomeDevice()) {
                showWelcomeFragment();
            } else {
                updateFragmentView(device);
            }
        }
    }

    /**
     * Renders every status part in a fixed order. The glow alpha comes from the saved color value:
     * a value of 0.4 gives a glow alpha of 0.4. A null device leaves the views unchanged.
     */
    public void updateFragmentView(Device device) {
        if(device != null) {
            updateTime(device);
            setMessage(device);
            setAdditionalView(device);
            setSensingImage(device);
            setOnDeviceClickRefresh(device);
            updateDeviceIconBrightness((float)device.getColorValue().doubleValue());
        }
    }

    /**
     * Status 1 shows and runs the sensing frame animation; every other status hides and stops it.
     */
    private void setSensingImage(Device device) {
        if(sensingLoop != null) {
            switch (device.getConnectStatus()) {
                case 1:
                    startSensingAnimation();
                    break;
                default:
                    stopSensingAnimation();
                    break;
            }
        }
    }

    /**
     * Only a device in status 2 can be tapped to refresh; any other status removes the listener.
     * Trace of a tap: status 2 leads to changeDeviceStateToRefresh, which sets 1 and removes the
     * listener. The readings then restart, and three seconds later the timer sets 2 again and
     * restores the listener.
     */
    private void setOnDeviceClickRefresh(final Device device) {
        if (device.getConnectStatus() == 2) {
            deviceImage.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded()) {
                        changeDeviceStateToRefresh(device);
                        restartReadings(device);
                        addEndRefreshTimer(device);
                    }
                }
            }));
        } else {
            deviceImage.setOnClickListener(null);
        }
    }

    /**
     * Setting status 1 first makes each setter take its status-1 branch. The glow alpha is left as
     * it is.
     */
    private void changeDeviceStateToRefresh(Device device) {
        device.setConnectStatus(1);
        setOnDeviceClickRefresh(device);
        updateTime(device);
        setMessage(device);
        setAdditionalView(device);
        setSensingImage(device);
    }

    /**
     * Stops the activity's sensor data before starting readings for this device again.
     */
    private void restartReadings(Device device) {
        DeviceStatusActivity parentActivity = (DeviceStatusActivity) getActivity();
        parentActivity.stopSensorData();
        parentActivity.startSensorReadings(device);
    }

    /**
     * The timer callback is delivered on the main thread because it touches views.
     */
    private void addEndRefreshTimer(final Device device) {
        Observable.timer(REFRESH_TIMER_DELAY, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // Status is reverted only if the fragment is still shown to the user and nothing
                // has moved the device out of status 1 in the meantime.
                if (isVisibleForUser()) {
                    if (device.getConnectStatus() == 1) {
                        device.setConnectStatus(2);
                        updateFragmentView(device);
                    }
                }
            }
        });
    }

    /**
     * Skipped when the fragment is not attached, where getActivity would return null.
     */
    public void updateActivityTemperature(Device device) {
        if(isAdded()) {
            DeviceStatusActivity parentActivity = (DeviceStatusActivity) getActivity();
            parentActivity.onTemperatureChange(device.getLastTemperature());
        }
    }

    /**
     * The time shown is the moment of rendering, not a time read from the device.
     */
    private void updateTime(Device device) {
        if (device.getConnectStatus() == 2) {
            Date currentDate = new Date(System.currentTimeMillis());
            String timeString = sdf.format(currentDate);
            contentTime.setText(timeString);
            contentTime.setVisibility(View.VISIBLE);
        } else {
            contentTime.setVisibility(View.GONE);
        }
    }

    /**
     * Status 2 shows the describer's message at the large size with the icon lit. Status 0 formats
     * the disconnect string with the device name and dims the icon. Any other value, such as 1
     * during a refresh, shows the wait text at the small size.
     */
    private void setMessage(Device device) {
        if (contentText != null) {
            switch (device.getConnectStatus()) {
                case 2:
                    setContextTextSizeNormal();
                    String statusText = contentDescriber.getStatusMsgForSensorResponse(device);
                    contentText.setText(statusText);
                    setDeviceIconVisible(true);
                    break;
                case 0:
                    setContextTextSizeNormal();
                    String disconnectTextFormatter = getString(R.string.device_reading_timeout_disconnected_string);
                    contentText.setText(String.format(disconnectTextFormatter, device.getName()));
                    setDeviceIconVisible(false);
                    break;
                default:
                    setContextTextSizeSmall();
                    contentText.setText(R.string.device_reading_timeout_wait_string);
                    setDeviceIconVisible(true);
                    break;
            }
        }
    }

    /**
     * Setting both the current and the maximum size to 32sp lets autofit shrink a long message
     * only down to the 18sp minimum set in setupAutofitTextViewForContentText.
     */
    private void setContextTextSizeNormal() {
        autofitTextHelper.setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE);
        autofitTextHelper.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE);
    }

    /**
     * Pins both the text size and the maximum size to 18sp, equal to the minimum, so autofit
     * cannot resize the wait message.
     */
    private void setContextTextSizeSmall() {
        autofitTextHelper.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE);
        autofitTextHelper.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE);
    }

    /**
     * false hides the glow and drops the icon to 25% alpha; true shows the glow and restores full
     * alpha.
     */
    private void setDeviceIconVisible(boolean show) {
        int glowVisibility = show ? View.VISIBLE : View.GONE;
        float deviceAlpha = show ? FULL_VISIBLE_DEVICE_ALPHA : SEMI_VISIBLE_DEVICE_ALPHA;

        deviceImage.setAlpha(deviceAlpha);
        glowImage.setVisibility(glowVisibility);
    }

    /**
     * Readings and the bottom button appear only in status 2 with a known location. The host
     * activity looks the location up by the device's location id.
     */
    private void setAdditionalView(Device device) {
        if (additionalButton != null) {
            if (device.getConnectStatus() == 2) {
                DeviceStatusActivity activity = (DeviceStatusActivity) getActivity();
                Location location = activity.getLocationById(device.getLocationUniqueId());
                if(location == null) {
                    readingsContainer.setVisibility(View.GONE);
                } else {
                    showCurrentReadings(device, location);
                    showBottomButton(activity, location);
                }
            } else {
                readingsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both readings must be present: a value equal to Float.MIN_VALUE in either one hides the
     * whole container. The temperature is converted for the location and then rounded, so 21.5
     * becomes 22, and a humidity of 47.4 becomes 47.
     */
    private void showCurrentReadings(Device device, Location location) {
        float temp = device.getLastTemperature();
        float humid = device.getLastHumidity();

        if (temp != Float.MIN_VALUE && humid != Float.MIN_VALUE) {
            readingsContainer.setVisibility(View.VISIBLE);
            float convertedTemperature = TemperatureUtils.getConvertedTemperature(location, temp);
            int roundedTemperature = Math.round(convertedTemperature);
            int roundedHumidity = Math.round(humid);

            tempReading.setText(String.valueOf(roundedTemperature));
            humidReading.setText(String.valueOf(roundedHumidity));
        } else {
            readingsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The test-alarm button is chosen when both describer checks pass; when neither passes, the
     * button is hidden.
     */
    private void showBottomButton(final DeviceStatusActivity activity,final Location location) {
        if (contentDescriber.shouldShowTestAlarmButton(location)) {
            setUpTestAlarmButton(activity, location);
        } else if (contentDescriber.shouldShowAddContactButton(location)) {
            setUpAddContactButton(activity, location);
        } else {
            additionalButton.setVisibility(View.GONE);
        }
    }

    private void setUpTestAlarmButton(final DeviceStatusActivity activity, final Location location) {
        additionalButton.setVisibility(View.VISIBLE);
        additionalButton.setText(R.string.test_your_alarms_button_text);
        additionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = AlarmTestActivity.getStartIntent(activity, location);
                activity.startActivity(startIntent);
            }
        });
    }

    /**
     * WordUtils capitalizes the first letter of each word, so a text like "add contacts" becomes
     * "Add Contacts".
     */
    private void setUpAddContactButton(final DeviceStatusActivity activity,final Location location) {
        String camelCaseText = getString(R.string.add_emergency_contacts);
        camelCaseText = WordUtils.capitalize(camelCaseText);
        additionalButton.setVisibility(View.VISIBLE);
        additionalButton.setText(camelCaseText);
        additionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = EmergencyContactsActivity.getStartIntent(activity, location.getUniqueId());
                activity.startActivity(startIntent);
            }
        });
    }

    private void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    /**
     * The sensing image's background must be an AnimationDrawable, or the cast fails.
     */
    private void startSensingAnimation() {
        sensingLoop.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) sensingLoop.getBackground();
        frameAnimation.start();
    }

    private void stopSensingAnimation() {
        sensingLoop.setVisibility(View.GONE);
        AnimationDrawable frameAnimation = (AnimationDrawable) sensingLoop.getBackground();
        frameAnimation.stop();
    }

    /**
     * Updates the fragment's views first, then the activity's temperature and moisture graphic.
     */
    private void updateContent(Device device) {
        updateFragmentView(device);
        updateActivityTemperature(device);
        updateMoistureImage(device);
    }

    /**
     * Notifications are handled on the main thread. Only messages whose type is "user-color"
     * change the glow alpha and the saved device color. An error is printed and ends this
     * subscription until the next onResume subscribes again.
     */
    private void subscribeOnDeviceChannel(String channel){
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
        }
        channelSubscription = pubnubManager.subscribeOnChannel(channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PubnubManager.PubnubNotification>() {
                    @Override
                    public void call(PubnubManager.PubnubNotification pubnubNotification) {
                        ColorUpdate colorUpdate = tryGetColorUpdate(pubnubNotification);
                        if(colorUpdate != null && USER_COLOR_UPDATE_TYPE.equals(colorUpdate.getType())) {
                            updateDeviceIconBrightness(colorUpdate.getHsv());
                            updateDeviceBrightness(colorUpdate.getHsv());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Humidity must be strictly above 80 on a connected, non-welcome device for the graphic to
     * show: 80 hides it and 80.5 shows it.
     */
    public void updateMoistureImage(@NonNull Device device){
        if(isAdded()) {
            DeviceStatusActivity parentActivity = (DeviceStatusActivity) getActivity();

            float humid = device.getLastHumidity();
            if (device.isConnected() && !device.isWelcomeDevice() && humid > 80) {
                parentActivity.showMoistureGraphic(FULL_VISIBLE_HUMID_ALPHA);
            } else {
                parentActivity.showMoistureGraphic(NO_VISIBLE_HUMID_ALPHA);
            }
        }
    }

    /**
     * Returns null when the message is not valid JSON for ColorUpdate, which the subscriber checks
     * for.
     */
    private ColorUpdate tryGetColorUpdate(PubnubManager.PubnubNotification notification) {
        ColorUpdate colorUpdate = null;
        try {
            colorUpdate = new Gson().fromJson(notification.message.toString(), ColorUpdate.class);
        } catch (JsonSyntaxException ignored) {
        }

        return colorUpdate;
    }

    private void updateDeviceIconBrightness(@Nullable Hsv hsv){
        if(hsv != null) {
            updateDeviceIconBrightness(hsv.getValue());
        }
    }

    private void updateDeviceIconBrightness(float value){
        glowImage.setAlpha(value);
    }

    /**
     * Writes the value to the fragment's current device and saves it, so the next
     * updateFragmentView sets the same glow alpha.
     */
    private void updateDeviceBrightness(@Nullable Hsv hsv){
        Device device = getDevice();
        if(device != null && hsv != null){
            device.setColorValue((double) hsv.getValue());
            device.save();
        }
    }

    /**
     * Must run after binding because it wraps contentText. It keeps the message within six lines,
     * between 18 and 32sp.
     */
    private void setupAutofitTextViewForContentText() {
        autofitTextHelper = AutofitHelper.create(contentText);
        autofitTextHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE)
                .setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE)
                .setMaxLines(6)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE);
    }

    /**
     * Forwards only while the fragment is visible, as updateHeader below also does.
     */
    public void updateBottomBar(Device device) {
        if(isVisible()) {
            DeviceStatusActivity activity = (DeviceStatusActivity) getActivity();
            activity.updateBottomBar(device);
        }
    }

    public void updateHeader(Device device) {
        if(isVisible()) {
            DeviceStatusActivity activity = (DeviceStatusActivity) getActivity();
            activity.updateHeader(device);
        }
    }

    /**
     * The helper's constructor swaps the layouts and starts its own timer; no reference to it is
     * kept here.
     */
    public void showWelcomeFragment() {
        new WelcomeContentHelper(this, rootView);
    }

    /**
     * Runs the full content update first, then the bottom bar and header updates, which depend on
     * visibility.
     */
    @Override
    public void onDeviceChange(Device device) {
        updateContent(device);
        updateBottomBar(device);
        updateHeader(device);
    }

    /**
     * Clearing rootView makes the next onCreateView inflate and bind a fresh layout. Unbinding
     * nulls the bound fields, which the null checks in the setters rely on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindView();
        rootView = null;

        if(channelSubscription != null) {
            channelSubscription.unsubscribe();
        }
    }

    private void unbindView() {
        ButterKnife.unbind(this);
    }
}
