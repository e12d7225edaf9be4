/*
 * Polls one device over its PubNub channel and turns the replies into saved Device updates.
 * subscribeForChannel must come first: it stores the device, seeds a not-responding counter from
 * its connect status and starts listening for "streaming" replies. startGettingSensorData then
 * publishes a sensor-data request on a timer. Every timer tick increments the counter and every
 * valid reply resets it, so the counter decides when the device is marked waiting or disconnected,
 * and each change goes to the DeviceUpdateListener.
 */
package com.renrinex.deviceStatus.fragments;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.SensorData;
import com.renrinex.common.models.pojo.SensorResponse;
import com.renrinex.common.pushNotifications.PubnubManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceReadingsActions {
    private static final int DEVICE_OLD_DATA_TIME_IN_MILLIS        = 30 * 60 * 1000;
    private static final int DEVICE_DISCONNECT_CHECKS              = 4;
    private static final int DEVICE_WAIT_CHECKS                    = 2;

    /**
     * The first request goes out 2 seconds after start, then one every 15 seconds, so a silent
     * device starting from a counter of 0 reaches waiting at about 17 s (counter 2) and
     * disconnected at about 47 s (counter 4).
     */
    private static final int READINGS_INTERVAL_DELAY_IN_SEC        = 2;
    private static final int SCHEDULE_PERIOD_TIME_IN_SEC           = 15;
    /**
     * Replies with fewer sensor entries than this are rejected; entry 0 is read as temperature and
     * entry 1 as humidity, by position.
     */
    private static final int NUMBER_OF_SENSORS_DATA                = 2;
    private static final int TEMPERATURE_SENSOR                    = 0;
    private static final int HUMID_SENSOR                          = 1;
    private static final String SENSOR_DATA_REQUEST                = "{\"type\": \"get-sensor-data\"}";
    private static final String RESPONSE_DATA_TYPE                 = "streaming";
    private static final String DATA_TYPE                          = "type";

    private final Gson gson;
    private Device device;
    private final DeviceUpdateListener listener;
    private final PubnubManager manager;
    private Subscription sensorDataResponseSubscription;
    private Subscription sensorDataRequestSubscription;
    private int notRespondingCounter;

    public DeviceReadingsActions(DeviceUpdateListener listener) {
        this.gson = new Gson();
        this.listener = listener;
        this.manager = PubnubManager.getManager();
    }

    public void subscribeForChannel(Device device) {
        this.device = device;
        initStartCounter(device);
        subscribe();
    }

    /**
     * Seeds the counter so the first tick keeps the known state: disconnected (0) starts at 4 and
     * goes to 5, staying disconnected; waiting (1) starts at 2 and goes to 3, staying waiting;
     * connected (2) starts at 0. Any other status leaves the counter as it was.
     */
    private void initStartCounter(Device device) {
        // connect status: 0 - disconnected, 1 - waiting, 2 - connected
        switch (device.getConnectStatus()) {

            case 0:
                notRespondingCounter = DEVICE_DISCONNECT_CHECKS;
                break;

            case 1:
                notRespondingCounter = DEVICE_WAIT_CHECKS;
                break;

            case 2:
                notRespondingCounter = 0;
                break;
        }
    }

    public void startGettingSensorData() {
        // Does nothing without a device channel or while a request timer already runs;
        // stopGettingSensorData nulls the field so this can start again.
        if (canUsePubNubManager() && sensorDataRequestSubscription == null) {

            final String deviceChannel = device.getChannel();
            sensorDataRequestSubscription = Observable.interval(
                    READINGS_INTERVAL_DELAY_IN_SEC,
                    SCHEDULE_PERIOD_TIME_IN_SEC,
                    TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onBackpressureDrop()
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends Long>>() {
                        @Override
                        public Observable<? extends Long> call(Throwable throwable) {
                            // An error from the timer is replaced by one 0 tick, after which the
                            // stream completes and no further requests are sent.
                            return Observable.just(0L);
                        }
                    })
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            checkLastUpdateTime();
                            L.d("sending readings request for channel: " + deviceChannel);
                            manager.publish(deviceChannel, SENSOR_DATA_REQUEST);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            L.e(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Worked example for a connected device with the counter at 0: tick 1 changes nothing unless
     * the last reading is over 30 minutes old; ticks 2 and 3 set waiting; tick 4 sets
     * disconnected. Each branch saves and notifies even when the status is unchanged.
     */
    private void checkLastUpdateTime() {
        long lastUpdateTime = device.getLastUpdateTime();
        long diffTime = System.currentTimeMillis() - lastUpdateTime;
        notRespondingCounter++;

        L.d("=> lastUpdateTime: " + lastUpdateTime + ", diffTime: " + diffTime + ", notRespondingCounter: "+notRespondingCounter);

        // Data older than 30 minutes forces waiting even on the first tick, but only while the
        // disconnect threshold has not been reached.
        if (diffTime > DEVICE_OLD_DATA_TIME_IN_MILLIS && notRespondingCounter < DEVICE_DISCONNECT_CHECKS) {

            updateDevice(0);
            notifyUpdate();

        } else if (notRespondingCounter >= DEVICE_DISCONNECT_CHECKS) {
            updateDevice(1);
            notifyUpdate();

        } else if (notRespondingCounter >= DEVICE_WAIT_CHECKS) {
            updateDevice(0);
            notifyUpdate();
        }
    }

    public void stopGettingSensorData() {

        // Both fields are nulled so new subscriptions can be created; only subscribeForChannel
        // calls subscribe, so replies are heard again only after calling it.
        if (sensorDataResponseSubscription != null) {
            sensorDataResponseSubscription.unsubscribe();
            sensorDataResponseSubscription = null;
        }
        if (sensorDataRequestSubscription != null) {
            sensorDataRequestSubscription.unsubscribe();
            sensorDataRequestSubscription = null;
        }
    }

    public void unsubscribeForChannel() {
        if (canUsePubNubManager()) {
            manager.unsubscribeFromChannel(device.getChannel());
        }
    }

    /**
     * Returns an empty Observable for anything that is not a JSONObject whose type is "streaming",
     * so flatMap drops those messages; a match is parsed by Gson from the JSON text into a
     * SensorResponse.
     */
    private Observable<SensorResponse> getResponseData(Object message) {
        Observable<SensorResponse> response = Observable.empty();
        if (message instanceof JSONObject) {
            final String dataType = tryGetDataType((JSONObject)message);
            if (dataType != null && dataType.equals(RESPONSE_DATA_TYPE)) {
                response = Observable.just(gson.fromJson(message.toString(), SensorResponse.class));
            }
        }
        return response;
    }

    private String tryGetDataType(JSONObject message) {
        String dataType = null;
        try {
            // getString throws when the key is missing, which makes this method return null.
            dataType = message.getString(DATA_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataType;
    }

    private void subscribe() {
        if (canUsePubNubManager() && sensorDataResponseSubscription == null) {

            sensorDataResponseSubscription = manager.subscribeOnChannel(device.getChannel())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<PubnubManager.PubnubNotification, Observable<SensorResponse>>() {
                        @Override
                        public Observable<SensorResponse> call(PubnubManager.PubnubNotification pubnubNotification) {
                            return getResponseData(pubnubNotification.message);
                        }
                    })
                    .flatMap(new Func1<SensorResponse, Observable<List<SensorData>>>() {
                        @Override
                        public Observable<List<SensorData>> call(SensorResponse newSensorResponse) {
                            Observable<List<SensorData>> response;
                            if (newSensorResponse.getSensorData().size() >= NUMBER_OF_SENSORS_DATA) {
                                notRespondingCounter = 0;
                                updateDeviceVersion(newSensorResponse);
                                response = Observable.just(newSensorResponse.getSensorData());
                            } else {
                                // Errors, including this one and Gson parse failures in the step
                                // above, reach the unbounded retry below, which resubscribes to
                                // the channel observable and keeps listening.
                                response = Observable.error(new Throwable("Invalid Sensor Data Count"));
                            }
                            return response;
                        }
                    })
                    .onBackpressureDrop()
                    .retry()
                    .subscribe(new Action1<List<SensorData>>() {
                        @Override
                        public void call(List<SensorData> sensorData) {
                            if (sensorData != null) {
                                // Readings are taken by position, not by SensorData type, so the
                                // sender's order decides which value is temperature.
                                float temperature = sensorData.get(TEMPERATURE_SENSOR).getValue();
                                float humid = sensorData.get(HUMID_SENSOR).getValue();

                                updateDevice(temperature, humid);
                                notifyUpdate();
                            }
                        }
                    });
        }
    }

    private void updateDeviceVersion(SensorResponse newSensorResponse) {
        // parse and pass the version to device
        Matcher mather = Device.VERSION_PATTERN.matcher(newSensorResponse.getVersion());
        // When the version text has no match for VERSION_PATTERN the stored software version is
        // left unchanged; otherwise the first match is stored.
        if (mather.find()) {
            device.setSoftwareVersion(mather.group());
        }
    }

    private void updateDevice(float temperature, float humid) {
        // A reading marks the device connected (2) and stamps the update time that
        // checkLastUpdateTime compares against; save persists the change.
        device.setConnectStatus(2);
        device.setLastTemperature(temperature);
        device.setLastHumidity(humid);
        device.setLastUpdateTime(System.currentTimeMillis());
        device.save();
    }

    // timeOutCase: 0 - device is waiting for readings, 1 - device is disconnected
    private void updateDevice(int timeOutCase) {
        // Case 1 sets connect status 0 (disconnected) and overwrites the last temperature with
        // Float.MIN_VALUE; 0 and any other value set status 1 (waiting).
        switch (timeOutCase) {

            case 1:
                device.setConnectStatus(0);
                device.setLastTemperature(Float.MIN_VALUE);
                break;

            case 0:
            default:
                device.setConnectStatus(1);
                break;
        }
        device.save();
    }

    private void notifyUpdate() {
        if (listener != null) {
            listener.onDeviceUpdate(device);
        }
    }

    private boolean canUsePubNubManager() {
        // Every channel operation is skipped until subscribeForChannel has set a device with a
        // non-empty channel.
        return device != null && !TextUtils.isEmpty(device.getChannel());
    }

    public interface DeviceUpdateListener {
        void onDeviceUpdate(Device device);
    }
}
