/*
 * Offers the all-resources fetch two ways. The callback overload enqueues the Call, so Retrofit
 * runs it asynchronously and reports through the RestCallback. The Observable overload returns the
 * request without schedulers for the caller to subscribe.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.pojo.Update;
import com.renrinex.common.network.RestApiAdapter;

import retrofit2.Call;

import rx.Observable;

public class RestFetchHelper {
    private final RestFetchActions restActions =
            RestApiAdapter.getAdapter().createService(RestFetchActions.class);

    public void fetchAllResources(String token, RestCallback<Update> callback) {
        Call<Update> call = restActions.callUpdateAllResources(token);
        call.enqueue(callback);
    }

    public Observable<Update> fetchAllResources(String token) {
        return restActions.updateAllResources(token);
    }

}
