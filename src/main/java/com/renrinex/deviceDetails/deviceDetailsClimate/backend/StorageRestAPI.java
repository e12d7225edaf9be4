/*
 * Retrofit GET on the storage path, with the token sent as X-Api-Auth-Token and each map entry as
 * a query parameter, emitting a String array as an RxJava Observable.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate.backend;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface StorageRestAPI {

    String STORAGE_URL = "/api/storage/data/";

    @Headers("Content-Type:application/json")
    @GET(STORAGE_URL)
    Observable<String[]> getStorageDataUrls(@Header("X-Api-Auth-Token") String token,
                                            @QueryMap Map<String, String> options);
}
