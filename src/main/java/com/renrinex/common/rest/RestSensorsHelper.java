/*
 * Forwards sensor requests to RestSensorsActions, subscribing on a new thread for each request and
 * observing on the Android main thread so results reach UI code directly.
 */
package com.renrinex.common.rest;

import android.support.annotation.NonNull;

import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.common.network.RestApiAdapter;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RestSensorsHelper {

    private final RestSensorsActions restActions = RestApiAdapter.getAdapter().createService(RestSensorsActions.class);

    public Observable<List<Sensor>> getSensors(@NonNull final String authToken, @NonNull final String deviceID) {
        return restActions.getSensors(authToken, deviceID)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Sensor> updateSensor(@NonNull final String authToken, @NonNull final Sensor sensor) {
        // The path id is read from sensor.getUniqueId(), so the id in the URL and the object sent
        // as the body always come from the same Sensor.
        return restActions.updateSensor(authToken, sensor.getUniqueId(), sensor)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
