/*
 * Declares the sensor endpoints as a Retrofit service for RestSensorsHelper: a GET that lists
 * sensors filtered by a device_id query parameter, and a PUT that sends one sensor to its id path.
 * Both send the token in X-Api-Auth-Token.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.pojo.Sensor;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RestSensorsActions {

    @GET("/api/sensors")
    @Headers({"Content-Type:application/json"})
    Observable<List<Sensor>> getSensors(@Header("X-Api-Auth-Token") String token, @Query("device_id") String device_id);

    @PUT("/api/sensors/{sensor_id}/")
    @Headers({"Content-Type:application/json"})
    Observable<Sensor> updateSensor(@Header("X-Api-Auth-Token") String token,
                                    @Path("sensor_id") String sensorID,
                                    @Body Sensor sensor);

}
