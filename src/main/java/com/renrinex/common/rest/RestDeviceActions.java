/*
 * Retrofit endpoints for devices: get, create, update, list for a location and delete. Each is
 * authenticated by the X-Api-Auth-Token header and returns an Observable.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.NewDevice;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RestDeviceActions {

	@Headers("Content-Type:application/json")
	@GET("/api/devices/{device_id}/")
	Observable<Device> deviceGet(@Header("X-Api-Auth-Token") String authToken, @Path("device_id")
			String deviceId);

	/**
	 * Creation both sends and receives a NewDevice, while the other calls return Device.
	 */
	@Headers("Content-Type:application/json")
	@POST("/api/devices/")
	Observable<NewDevice> deviceCreate(@Header("X-Api-Auth-Token") String authToken,
	                                   @Body NewDevice newDevice);

	@Headers("Content-Type:application/json")
	@PUT("/api/devices/{device_id}/")
	Observable<Device> deviceUpdate(@Header("X-Api-Auth-Token") String authToken, @Path
			("device_id") String deviceId, @Body Device device);

	/**
	 * The query string is built entirely from the options map, so its keys must match the server's
	 * parameter names.
	 */
	@Headers("Content-Type:application/json")
	@GET("/api/devices/")
	Observable<List<Device>> deviceGetAllForLocation(@Header("X-Api-Auth-Token") String authToken,
	                                                 @QueryMap Map<String, String> options);

	@Headers("Content-Type:application/json")
	@DELETE("/api/devices/{device_id}/")
	Observable<Device> deviceDelete(@Header("X-Api-Auth-Token") String authToken, @Path
			("device_id") String deviceId);
}
