/*
 * Declares the Retrofit service for alerts. Each call carries the X-Api-Auth-Token header and
 * returns an Observable that performs the request on subscription.
 */
package com.renrinex.common.rest.Alert;

import com.renrinex.common.models.pojo.Alert;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RestAlertActions
{
    /**
     * Map entries become query parameters; RestAlertHelper fills them with page, per_page and
     * offset.
     */
    @GET(AlertRestConstants.URL.ALERTS_FOR_USER)
    @Headers("Content-Type:application/json")
    Observable<List<Alert>> getAlertsForUser(@Header("X-Api-Auth-Token") String authToken,
                                             @Path(AlertRestConstants.USER_ID) String userId,
                                             @QueryMap Map<String, String> paramsMap);

    /**
     * Dismisses several alerts in one POST. The dismissed_method query names the channel, and the
     * ids are serialized into the JSON body under ids. The Void type means only completion or
     * error matters.
     */
    @POST(AlertRestConstants.URL.DISMISS)
    @Headers("Content-Type:application/json")
    Observable<Void> dismissAlerts(@Header("X-Api-Auth-Token") String authToken,
                                          @Query(AlertRestConstants.DISMISS_METHOD_TYPE) String dismissMethod,
                                          @Body RestAlertHelper.IdsToDismiss idsToDismiss);
    /**
     * Fetches one alert by id.
     */
    @GET(AlertRestConstants.URL.ALERT_GET)
    @Headers("Content-Type:application/json")
    Observable<Alert> getAlert(@Header("X-Api-Auth-Token") String authToken,
                               @Path(AlertRestConstants.ALERT_ID) String alertId);

}
