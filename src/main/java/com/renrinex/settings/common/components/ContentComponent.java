/*
 * Drives the alert settings of one location: a temperature bar and switch, a humidity bar and
 * switch, and a Celsius/Fahrenheit choice. The constructor picks the two sensors out of the list,
 * and initView must then be called with the inflated layout to fill the views from sensor state
 * and attach listeners. Moving a bar or flipping a switch writes the bar into its sensor, in
 * Celsius for temperature, then sends it after a 500 ms timer; a failure restores a clone and
 * redraws. A unit change stores the bar, redraws it in the new unit and sends the location,
 * rolling back the same way.
 */
package com.renrinex.settings.common.components;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.Temperature;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.rest.RestSensorsHelper;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.ui.RangeSeekBar;
import com.renrinex.common.ui.SwitchButton;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.common.utils.TemperatureUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also labels the handles of both bars, acting as their HandleTextProvider.
 */
public class ContentComponent implements RangeSeekBar.HandleTextProvider<Integer> {
    /**
     * Handle indexes as passed to getHandleText; any other index gets an empty label.
     */
    public static final int LEFT_HANDLE_INDEX = 0;
    public static final int RIGHT_HANDLE_INDEX = 1;
    /**
     * Ends of each bar. A handle resting on an end means no alert on that side, and the zone is
     * disabled.
     */
    public static final IntegerPair CELSIUS_LIMITS = IntegerPair.create(0, 38);
    public static final IntegerPair FAHRENHEIT_LIMITS = IntegerPair.create(30, 100);
    public static final IntegerPair HUMIDITY_LIMITS = IntegerPair.create(0, 95);
    /**
     * Handle positions used when a sensor stores no value for a zone.
     */
    public static final IntegerPair CELSIUS_DEFAULTS = IntegerPair.create(12, 24);
    public static final IntegerPair FAHRENHEIT_DEFAULTS = IntegerPair.create(57, 75);
    public static final IntegerPair HUMIDITY_DEFAULTS = IntegerPair.create(30, 60);
    /**
     * Added to the Fahrenheit lower end in getConvertedFTemperature.
     */
    public static final int FAHRENHEIT_PRECISION_CORRECT = 1;
    /**
     * Wait before each sensor request; delayed calls cancel the one still waiting.
     */
    private static final int ALERT_UPDATE_DELAY_MILLIS = 500;
    private static final long SWITCH_ANIMATION_DURATION = 50;
    private static final String KEY_PARCELABLE_TEMP_UNIT = "KEY_PARCELABLE_TEMP_UNIT";
    @Bind(R.id.temperature_alert_switch)
    SwitchButton temperatureSwitch;
    @Bind(R.id.temperature_alert_range)
    RangeSeekBar<Integer> temperatureRange;
    @Bind(R.id.humidity_alert_switch)
    SwitchButton humiditySwitch;
    @Bind(R.id.humidity_alert_range)
    RangeSeekBar<Integer> humidityRange;
    @Bind(R.id.residence_settings_temp_unit)
    RadioGroup unitRadioGroup;
    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;
    /**
     * Sensors and location arrive through the constructor; location and the two sensor fields are
     * replaced by clones when a request fails.
     */
    private final List<Sensor> sensors;
    private final User currentUser;
    private final Fragment fragment;
    private Location location;
    /**
     * Clone taken on each unit change, restored by revertLocationChange.
     */
    private Location oldLocation;
    private Subscription locationSubscription;
    private Subscription sensorSubscription;
    private Sensor temperatureSensor;
    /**
     * Clones taken before each sensor update so revertChanges can restore the state before a
     * failed request.
     */
    private Sensor oldTempSensor;
    private Sensor humiditySensor;
    private Sensor oldHumidSensor;

    /**
     * Takes the first temperature and the first humidity sensor in the list; a missing type leaves
     * its field null. The current user is read once here, and its token is used for every request.
     */
    public ContentComponent(@NonNull Fragment fragment, @NonNull final List<Sensor> sensors, @NonNull final Location location) {
        this.fragment = fragment;
        this.location = location;
        this.sensors = sensors;
        currentUser = UserHelper.getInstance().getCurrentUser();
        temperatureSensor = getSensorByType(Sensor.Type.TEMPERATURE);
        humiditySensor = getSensorByType(Sensor.Type.HUMIDITY);
    }

    /**
     * The views are looked up by hand first because the init calls need them. ButterKnife.bind
     * then reassigns the same fields, adds the loading indicator and attaches the two switch
     * handlers. The unit listener is attached last, after initTemperatureUnit has checked a
     * button, so that initial check sends no location update.
     */
    public void initView(@NonNull View view) {
        temperatureSwitch = (SwitchButton) view.findViewById(R.id.temperature_alert_switch);
        unitRadioGroup = (RadioGroup) view.findViewById(R.id.residence_settings_temp_unit);
        temperatureRange = (RangeSeekBar<Integer>) view.findViewById(R.id.temperature_alert_range);
        humiditySwitch = (SwitchButton) view.findViewById(R.id.humidity_alert_switch);
        humidityRange = (RangeSeekBar<Integer>) view.findViewById(R.id.humidity_alert_range);
        initTemperatureUnit();
        initTemperature();
        initHumidity();
        setListeners();
        ButterKnife.bind(this, view);
        unitRadioGroup.setOnCheckedChangeListener(createUnitChangeListener());
    }

    /**
     * Also used by revertChanges to redraw after a failed request; the unit comes from the
     * location, not from the radio group.
     */
    private void initTemperature() {
        initSwitch(temperatureSwitch, temperatureSensor);
        initTemperatureRange(Temperature.Unit.isFahrenheit(location.getTemperatureUnit()));
    }

    /**
     * Humidity has a single scale, so limits, switch and handles come straight from the sensor;
     * revertChanges also calls this.
     */
    private void initHumidity() {
        initRange(humidityRange, HUMIDITY_LIMITS);
        initSwitch(humiditySwitch, humiditySensor);
        updateRangeWithSensor(humidityRange, humiditySensor, HUMIDITY_DEFAULTS);
    }

    /**
     * Setting the provider makes this class label the handles of the bar.
     */
    private void initRange(RangeSeekBar<Integer> range, IntegerPair limits) {
        range.setHandleTextProvider(this);
        range.setRangeValues(limits.first, limits.second);
    }

    /**
     * Sets the bar's ends for the chosen unit and places the handles from the sensor's zones.
     */
    private void initTemperatureRange(boolean isFahrenheitSelected) {
        initRange(temperatureRange, getTemperatureLimits(isFahrenheitSelected));
        Double cachedLowZone = temperatureSensor.getLowZone();
        Double cachedDisabledLowZone = temperatureSensor.getLowZoneDisabledValue();
        Double cachedHighZone = temperatureSensor.getHighZone();
        Double cachedDisabledHighZone = temperatureSensor.getHighZoneDisabledValue();
        // The sensor stores Celsius; convert temporarily for display and restore afterwards
        if (isFahrenheitSelected) {
            temperatureSensor.setLowZone(getConvertedFTemperature(cachedLowZone));
            temperatureSensor.setLowZoneDisabledValue(TemperatureUtils.convertCtoF(cachedDisabledLowZone));
            temperatureSensor.setHighZone(getConvertedFTemperature(cachedHighZone));
            temperatureSensor.setHighZoneDisabledValue(TemperatureUtils.convertCtoF(cachedDisabledHighZone));
        }
        updateRangeWithSensor(temperatureRange, temperatureSensor, getTemperatureDefaults(isFahrenheitSelected));
        // Restoring the cached values keeps the sensor in Celsius, the unit that
        // updateTemperatureSensor writes back into it.
        if (isFahrenheitSelected) {
            temperatureSensor.setLowZone(cachedLowZone);
            temperatureSensor.setLowZoneDisabledValue(cachedDisabledLowZone);
            temperatureSensor.setHighZone(cachedHighZone);
            temperatureSensor.setHighZoneDisabledValue(cachedDisabledHighZone);
        }
    }

    /**
     * Converts a Celsius zone value for the Fahrenheit bar and pulls the two Celsius ends inward:
     * 0 °C gives 1 + 30 = 31 °F and 38 °C gives 100 - 1 = 99 °F, both one step inside the 30–100
     * bar. The int limit is compared with the double, so only exactly 0.0 or 38.0 match. Any other
     * value goes through convertCtoF with a second argument of 0.
     */
    private double getConvertedFTemperature(Double temperature) {
        if (CELSIUS_LIMITS.first.intValue() == temperature.doubleValue()) {
            return FAHRENHEIT_PRECISION_CORRECT + FAHRENHEIT_LIMITS.first;
        } else if (CELSIUS_LIMITS.second.intValue() == temperature.doubleValue()) {
            return FAHRENHEIT_LIMITS.second - 1;
        } else {
            return TemperatureUtils.convertCtoF(temperature, 0).doubleValue();
        }
    }

    /**
     * Reads the unit from the button shown on screen rather than from the location's stored unit.
     */
    private boolean isFahrenheitSelected() {
        return unitRadioGroup.getCheckedRadioButtonId() == R.id.residence_settings_temp_unit_f;
    }

    /**
     * check() fires the unit listener if one is attached, so callers run this before attaching it
     * or while it is detached.
     */
    private void initTemperatureUnit() {
        if (Temperature.Unit.isFahrenheit(location.getTemperatureUnit())) {
            unitRadioGroup.check(R.id.residence_settings_temp_unit_f);
        } else {
            unitRadioGroup.check(R.id.residence_settings_temp_unit_c);
        }
    }

    @Nullable
    private Sensor getSensorByType(@NonNull final Sensor.Type type) {
        if (sensors != null) {
            for (Sensor sensor : sensors) {
                if (type.getTypeName().equals(sensor.getType())) {
                    return sensor;
                }
            }
        }
        return null;
    }

    /**
     * Sets the state without notification, so filling the screen does not run the switch handler
     * or send an update.
     */
    private void initSwitch(SwitchButton alertSwitch, Sensor sensor) {
        alertSwitch.setAnimationDuration(SWITCH_ANIMATION_DURATION);
        alertSwitch.setCheckedWithoutNotification(sensor.isEnabled());
    }

    /**
     * Both bar listeners send delayed updates, so while a handle is dragged only the last position
     * reaches the server.
     */
    private void setListeners() {
        temperatureRange.setOnRangeSeekBarChangeListener(getTemperatureRangeListener());
        humidityRange.setOnRangeSeekBarChangeListener(getHumidityRangeListener());
    }

    @NonNull
    private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> getTemperatureRangeListener() {
        return new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                updateTemperatureSensor(true, isFahrenheitSelected(), true);
            }
        };
    }

    @NonNull
    public IntegerPair getTemperatureLimits(boolean isFahrenheitSelected) {
        IntegerPair limits = CELSIUS_LIMITS;
        if (isFahrenheitSelected) {
            limits = FAHRENHEIT_LIMITS;
        }
        return limits;
    }

    @NonNull
    public IntegerPair getTemperatureDefaults(boolean isFahrenheitSelected) {
        IntegerPair defaults = CELSIUS_DEFAULTS;
        if (isFahrenheitSelected) {
            defaults = FAHRENHEIT_DEFAULTS;
        }
        return defaults;
    }

    /**
     * True only when both handles sit on the bar's ends, which the update code treats as no alert
     * set and replaces with the reset position.
     */
    private boolean isBarAtLimits(RangeSeekBar<?> range) {
        return range.getSelectedMinValue() == range.getAbsoluteMinValue() &&
                range.getSelectedMaxValue() == range.getAbsoluteMaxValue();
    }

    /**
     * A disabled zone keeps no value but stores a fallback position, which updateRangeWithSensor
     * and calculateSensorDefaults read back to place the handle.
     */
    private void disableSensorLowZone(@NonNull final Sensor sensor, Integer defaultLowZone) {
        sensor.setLowZone(null);
        sensor.setLowZoneEnabled(false);
        sensor.setLowZoneDisabledValue(defaultLowZone.doubleValue());
    }

    /**
     * Sets the value and the flag; any stored disabled value is left as it is.
     */
    private void enableSensorLowZone(@NonNull final Sensor sensor, Integer lowZone) {
        sensor.setLowZone(lowZone.doubleValue());
        sensor.setLowZoneEnabled(true);
    }

    private void disableSensorHighZone(@NonNull final Sensor sensor, Integer defaultHighZone) {
        sensor.setHighZone(null);
        sensor.setHighZoneEnabled(false);
        sensor.setHighZoneDisabledValue(defaultHighZone.doubleValue());
    }

    private void enableSensorHighZone(@NonNull final Sensor sensor, Integer highZone) {
        sensor.setHighZone(highZone.doubleValue());
        sensor.setHighZoneEnabled(true);
    }

    /**
     * After a 500 ms timer, calls helper.updateSensor with the sensor object as it is at that
     * moment. A delayed call first cancels the previous subscription, so a burst of calls sends
     * only the last. An undelayed call leaves a pending request running and only overwrites the
     * field.
     */
    private void sendSensorUpdate(@NonNull final Sensor sensor, boolean delayed) {
        if (sensorSubscription != null && delayed) {
            sensorSubscription.unsubscribe();
        }
        final RestSensorsHelper helper = new RestSensorsHelper();
        final String token = currentUser.getAuthenticationToken();

        Observable<Sensor> observableSensor = Observable.timer(ALERT_UPDATE_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Object, Observable<Sensor>>() {
                    @Override
                    public Observable<Sensor> call(Object o) {
                        return helper.updateSensor(token, sensor);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        revertChanges(sensor);
                    }
                });

        sensorSubscription = observableSensor
                .subscribe(createSensorUpdateObserver());
    }

    /**
     * Chooses by type string: a temperature sensor restores oldTempSensor, and any other restores
     * the humidity clone. The matching bar and switch are then redrawn from the restored sensor.
     */
    private void revertChanges(Sensor sensor) {
        if (Sensor.Type.TEMPERATURE.getTypeName().equals(sensor.getType())) {
            temperatureSensor = oldTempSensor;
            initTemperature();
        } else {
            humiditySensor = oldHumidSensor;
            initHumidity();
        }
    }

    /**
     * onNext saves the sensor returned by the request; onError only shows the message, because
     * doOnError has already reverted.
     */
    private Subscriber<Sensor> createSensorUpdateObserver() {
        return new Subscriber<Sensor>() {
            @Override
            public void onCompleted() {
                //Do nothing
            }

            @Override
            public void onError(final Throwable e) {
                showErrorMessage(e);
            }

            @Override
            public void onNext(final Sensor sensor) {
                sensor.save();
            }
        };
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it makes the indicator visible and
     * shows the text from ErrorMessageWrapper, passing the general try-again string.
     */
    private void showErrorMessage(Throwable throwable) {
        if (fragment.isAdded()) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.onFail(ErrorMessageWrapper.getErrorMessage(throwable, R.string.general_error_try_again));
        }
    }

    @NonNull
    private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> getHumidityRangeListener() {
        return new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                updateHumiditySensor(true);
            }
        };
    }

    /**
     * Runs on each unit change. It clones the location for rollback, stores the bar into the
     * sensor in the old unit without sending, redraws the bar in the new unit, then sends the
     * location with its new unit.
     */
    private RadioGroup.OnCheckedChangeListener createUnitChangeListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                oldLocation = SerializationUtils.clone(location);
                boolean isFahrenheit = group.getCheckedRadioButtonId() == R.id.residence_settings_temp_unit_f;
                // The bar still shows values in the previously selected unit
                updateTemperatureSensor(false, !isFahrenheit, false);
                // The sensor now holds the latest Celsius values, so the bar is rebuilt from them
                // on the new unit's scale.
                initTemperatureRange(isFahrenheit);
                String unit = Temperature.Unit.C.getNameShort();
                if (isFahrenheit) {
                    unit = Temperature.Unit.F.getNameShort();
                }
                location.setTemperatureUnit(unit);
                // Only the location is sent here; the sensor changes made above are not sent.
                sendLocationUpdate();
            }
        };
    }

    @OnCheckedChanged(R.id.temperature_alert_switch)
    public void onTemperatureSwitchChanged(boolean isChecked) {
        temperatureRange.setEnabled(isChecked);
        updateTemperatureSensor(true, isFahrenheitSelected(), false);
    }

    @OnCheckedChanged(R.id.humidity_alert_switch)
    public void onHumiditySwitchChanged(boolean isChecked) {
        humidityRange.setEnabled(isChecked);
        updateHumiditySensor(false);
    }

    /**
     * Applies a bar segment (in the same unit as limits) to the sensor. With the switch on, a low
     * handle at or below the lower limit disables the low zone and stores defaults.first instead,
     * and a high handle at or above the upper limit disables the high zone and stores
     * defaults.second instead. With the switch off, both zones are disabled and keep the defaults.
     */
    public void updateSensor(Sensor sensor, boolean isSwitchOn, final IntegerPair limits,
                             final IntegerPair segment, IntegerPair defaults) {
        if (isSwitchOn) {
            // Example for humidity with limits 0/95 and a segment of 0/60: 0 is not above 0, so
            // the low zone is disabled with defaults.first; 95 is above 60, so the high zone is
            // enabled at 60.
            if (limits.first < segment.first) {
                enableSensorLowZone(sensor, segment.first);
            } else {
                disableSensorLowZone(sensor, defaults.first);
            }
            if (limits.second > segment.second) {
                enableSensorHighZone(sensor, segment.second);
            } else {
                disableSensorHighZone(sensor, defaults.second);
            }
        } else {
            disableSensorLowZone(sensor, defaults.first);
            disableSensorHighZone(sensor, defaults.second);
        }
    }

    /**
     * Places the handles from the sensor, in whatever unit its zones hold, and enables the bar
     * only if the sensor is enabled. When just one zone is enabled, the other handle goes to the
     * bar's end: humidity with low disabled (stored 30) and high enabled at 70 shows 0 and 70.
     * With both disabled, the handles show the stored disabled values, or the defaults where none
     * is stored.
     */
    public void updateRangeWithSensor(RangeSeekBar<Integer> range, Sensor sensor, @NonNull IntegerPair defaults) {
        range.setEnabled(sensor.isEnabled());
        Integer minValue = defaults.first;
        if (sensor.isLowZoneEnabled()) {
            minValue = sensor.getLowZone().intValue();
        } else {
            if (sensor.getLowZoneDisabledValue() != null) {
                minValue = sensor.getLowZoneDisabledValue().intValue();
            }
            if (sensor.isHighZoneEnabled()) {
                minValue = range.getAbsoluteMinValue();
            }
        }
        range.setSelectedMinValue(minValue);
        Integer maxValue = defaults.second;
        if (sensor.isHighZoneEnabled()) {
            maxValue = sensor.getHighZone().intValue();
        } else {
            if (sensor.getHighZoneDisabledValue() != null) {
                maxValue = sensor.getHighZoneDisabledValue().intValue();
            }
            if (sensor.isLowZoneEnabled()) {
                maxValue = range.getAbsoluteMaxValue();
            }
        }
        range.setSelectedMaxValue(maxValue);
    }

    /**
     * Clears the bound view fields through ButterKnife.
     */
    public void unbind() {
        ButterKnife.unbind(this);
    }

    /**
     * Each subscription is cancelled and set to null only while it is still active.
     */
    public void unsubscribe() {
        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            locationSubscription.unsubscribe();
            locationSubscription = null;
        }
        if (sensorSubscription != null && !sensorSubscription.isUnsubscribed()) {
            sensorSubscription.unsubscribe();
            sensorSubscription = null;
        }
    }

    /**
     * Cancels an earlier location request so only the newest unit is sent; the request runs on a
     * new thread and its result arrives on the main thread.
     */
    public void sendLocationUpdate() {
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
        locationSubscription = new RestLocationHelper().updateLocation(currentUser.getAuthenticationToken(), location)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Location>() {
                    @Override
                    public void call(Location location) {
                        // Saves the location returned by the request; the parameter shadows the
                        // field, which keeps the object that was sent.
                        location.save();
                    }
                }, new RestError<Throwable>() {
                    @Override
                    public void onError(Throwable throwable) {
                        L.e("Error during updating temperature unit", throwable);
                        showErrorMessage(throwable);
                        revertLocationChange();
                        // check() would call the unit listener, once for each radio button it changes.
                        unitRadioGroup.setOnCheckedChangeListener(null);
                        initTemperatureUnit();
                        unitRadioGroup.setOnCheckedChangeListener(createUnitChangeListener());
                        // The unit is read from the radio group that was just reset, so the bar
                        // matches the restored location.
                        initTemperatureRange(isFahrenheitSelected());
                    }
                });
    }

    /**
     * Keeps the current location when no unit change has stored a clone yet.
     */
    private void revertLocationChange() {
        if (oldLocation != null) {
            location = oldLocation;
        }
    }

    @Override
    public String getHandleText(RangeSeekBar<Integer> bar, int index, Integer value) {
        return bar == temperatureRange ? getTemperatureHandleText(index, value) :
                bar == humidityRange ? getHumidityHandleText(index, value) : "";
    }

    /**
     * The left handle gets the below format and the right handle the above format, each with a
     * percent sign; other indexes give an empty string.
     */
    private String getHumidityHandleText(int index, Integer value) {
        String result = "";
        if (index == LEFT_HANDLE_INDEX) {
            result = fragment.getString(R.string.below_format, value.toString(), fragment.getString(R.string.percentage_symbol));
        } else if (index == RIGHT_HANDLE_INDEX) {
            result = fragment.getString(R.string.above_format, value.toString(), fragment.getString(R.string.percentage_symbol));
        }
        return result;
    }

    /**
     * Same as the humidity labels but with the degree symbol; the unit letter is not shown.
     */
    private String getTemperatureHandleText(int index, Integer value) {
        String result = "";
        if (index == LEFT_HANDLE_INDEX) {
            result = fragment.getString(R.string.below_format, value.toString(), fragment.getString(R.string.degree_symbol));
        } else if (index == RIGHT_HANDLE_INDEX) {
            result = fragment.getString(R.string.above_format, value.toString(), fragment.getString(R.string.degree_symbol));
        }
        return result;
    }

    /**
     * Writes the temperature bar into the sensor in Celsius, after cloning it for revertChanges.
     * The sensor's Celsius values, converted to the shown unit, give the bar's reset position for
     * when both handles are at the ends. Example in Fahrenheit: zones of 12/24 °C become
     * round(53.6) = 54 and round(75.2) = 75 °F.
     */
    private void updateTemperatureSensor(boolean sendNotification, boolean isFahrenheitSelected, boolean isDelayed) {
        oldTempSensor = SerializationUtils.clone(temperatureSensor);

        IntegerPair defaultCalculatedSensorValues = calculateSensorDefaults(temperatureSensor, CELSIUS_DEFAULTS);
        IntegerPair defaultSensorLimits = defaultCalculatedSensorValues;
        if (isFahrenheitSelected) {
            defaultSensorLimits = IntegerPair.create(
                    Math.round(TemperatureUtils.convertCtoF(defaultCalculatedSensorValues.first.intValue())),
                    Math.round(TemperatureUtils.convertCtoF(defaultCalculatedSensorValues.second.intValue())));
        }

        setDefaultValuesIfBarAtLimits(temperatureRange, temperatureSwitch, defaultSensorLimits);

        // Celsius fallback values for any disabled side. They come from the sensor, which the
        // reset above does not change.
        IntegerPair defaultSensorValues = calculateSensorDefaults(temperatureSensor, CELSIUS_DEFAULTS);

        IntegerPair barSegment = IntegerPair.create(
                temperatureRange.getSelectedMinValue(),
                temperatureRange.getSelectedMaxValue());

        IntegerPair sensorLimits = CELSIUS_LIMITS;
        if (isFahrenheitSelected) {
            // The bar and its ends are converted back to Celsius before they are compared. For
            // example, 57/75 °F becomes 14/24 °C, and the ends 30/100 °F become -1/38 °C, so
            // 32 °F (0 °C) stays a zone.
            barSegment = IntegerPair.create(
                    Math.round(TemperatureUtils.convertFtoC(barSegment.first.intValue())),
                    Math.round(TemperatureUtils.convertFtoC(barSegment.second.intValue())));
            sensorLimits = IntegerPair.create(
                    Math.round(TemperatureUtils.convertFtoC(FAHRENHEIT_LIMITS.first.intValue())),
                    Math.round(TemperatureUtils.convertFtoC(FAHRENHEIT_LIMITS.second.intValue())));
        }
        // Reads the switch after any reset above, so a bar pushed to both ends turns the alert
        // off.
        updateSensor(temperatureSensor, temperatureSwitch.isChecked(), sensorLimits, barSegment, defaultSensorValues);
        if (sendNotification) {
            sendSensorUpdate(temperatureSensor, isDelayed);
        }
    }

    private void updateHumiditySensor(boolean isDelayed) {
        // Humidity has one unit, so the sensor's stored values serve both as the bar's reset
        // position and as the fallback for disabled zones.
        IntegerPair defaultSensorLimits = calculateSensorDefaults(humiditySensor, HUMIDITY_DEFAULTS);
        setDefaultValuesIfBarAtLimits(humidityRange, humiditySwitch, defaultSensorLimits);
        oldHumidSensor = SerializationUtils.clone(humiditySensor);
        IntegerPair barSegment = IntegerPair.create(
                humidityRange.getSelectedMinValue(),
                humidityRange.getSelectedMaxValue());
        updateSensor(humiditySensor, humiditySwitch.isChecked(), HUMIDITY_LIMITS, barSegment, defaultSensorLimits);
        // Always sends; the request is delayed only when a bar move called this.
        sendSensorUpdate(humiditySensor, isDelayed);
    }

    /**
     * For each side, takes the enabled zone's value, otherwise the stored disabled value,
     * otherwise the given default. Example: a low zone enabled at 15 and a high zone disabled with
     * 26 stored give 15/26. A null enabled flag counts as disabled.
     */
    private IntegerPair calculateSensorDefaults(Sensor sensor, IntegerPair defaultLimits) {
        Integer minValue = defaultLimits.first;
        Integer maxValue = defaultLimits.second;
        if (sensor.getLowZoneEnabled() != null && sensor.getLowZoneEnabled()) {
            if (sensor.getLowZone() != null) {
                minValue = sensor.getLowZone().intValue();
            }
        } else if (sensor.getLowZoneDisabledValue() != null) {
            minValue = sensor.getLowZoneDisabledValue().intValue();
        }
        if (sensor.getHighZoneEnabled() != null && sensor.getHighZoneEnabled()) {
            if (sensor.getHighZone() != null) {
                maxValue = sensor.getHighZone().intValue();
            }
        } else if (sensor.getHighZoneDisabledValue() != null) {
            maxValue = sensor.getHighZoneDisabledValue().intValue();
        }
        return IntegerPair.create(minValue, maxValue);
    }

    /**
     * When both handles sit at the ends, moves them to the given defaults, turns the switch off
     * without running its handler and disables the bar, so the update that follows disables both
     * zones.
     */
    private void setDefaultValuesIfBarAtLimits(RangeSeekBar<Integer> range, SwitchButton switchButton, IntegerPair defaults) {
        if (isBarAtLimits(range)) {
            range.setSelectedMinValue(defaults.first);
            range.setSelectedMaxValue(defaults.second);
            switchButton.setCheckedWithoutNotification(false);
            range.setEnabled(false);
        }
    }

    /**
     * Pair of two Integers, with first and second read directly throughout this class.
     */
    private static class IntegerPair extends Pair<Integer, Integer> {
        public IntegerPair(@NonNull Integer first, @NonNull Integer second) {
            super(first, second);
        }

        /**
         * Convenience method for creating a pair of integers.
         *
         * @param first the first value in the pair
         * @param second the second value in the pair
         * @return an IntegerPair holding first and second
         */
        public static IntegerPair create(Integer first, Integer second) {
            return new IntegerPair(first, second);
        }
    }
}
