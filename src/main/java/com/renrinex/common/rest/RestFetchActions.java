/*
 * Declares one all-resources endpoint twice, as a Call for callback use and as an Observable, both
 * sending the token in X-Api-Auth-Token.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.pojo.Update;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

import rx.Observable;

public interface RestFetchActions {
    @Headers("Content-Type:application/json")
    @GET("/api/users/all_resources/")
    Call<Update> callUpdateAllResources(@Header("X-Api-Auth-Token") String authToken);

    @Headers("Content-Type:application/json")
    @GET("/api/users/all_resources/")
    Observable<Update> updateAllResources(@Header("X-Api-Auth-Token") String authToken);
}
