/*
 * Wraps RestDeviceActions with thread handling and query building. create, delete, update and get
 * subscribe on the IO scheduler and deliver results on the Android main thread, while
 * getDeviceByLocation returns the request with no schedulers applied.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.NewDevice;
import com.renrinex.common.network.RestApiAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RestDeviceHelper {
	private final RestDeviceActions restActions = RestApiAdapter.getAdapter().createService
			(RestDeviceActions
			.class);

	public Observable<NewDevice> createDevice(String token, NewDevice device) {
		return restActions.deviceCreate(token, device).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<Device> deleteDevice(String token, String deviceId) {
		return restActions.deviceDelete(token, deviceId).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<Device> updateDevice(String token, Device device) {
		// The path id comes from the device's own unique id, so that id must be set before
		// updating.
		return restActions.deviceUpdate(token, device.getUniqueId(), device).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<Device> getDevice(String token, String deviceId) {
		return restActions.deviceGet(token, deviceId).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}


	public Observable<List<Device>> getDeviceByLocation(String token, String locationId, int page,
	                                                    int offset) {
		// The page size is fixed at 20. For example, page 2 with offset 0 sends location_id,
		// page=2, per_page=20 and offset=0. Retrofit rejects a query map holding a null value, so
		// locationId must not be null.
		Map<String, String> optionMap = new HashMap<>();
		optionMap.put("location_id", locationId);
		optionMap.put("page", String.valueOf(page));
		optionMap.put("per_page", String.valueOf(20));
		optionMap.put("offset", String.valueOf(offset));
		return restActions.deviceGetAllForLocation(token, optionMap);
	}
}
