/*
 * Declares the Retrofit service for alarms. Each method maps to a path from AlarmRestConstants,
 * sends the auth token in the X-Api-Auth-Token header, and returns an RxJava Observable that
 * performs the request when subscribed.
 */
package com.renrinex.common.rest.Alarm;

import com.renrinex.common.models.pojo.Alarm;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RestAlarmActions
{
    /**
     * The user id fills {user_id}, and every map entry becomes a query parameter, which is how
     * paging and the active filter reach the server.
     */
    @GET(AlarmRestConstants.URL.ALARMS_FOR_USER)
    @Headers("Content-Type:application/json")
    Observable<List<Alarm>> getAlarmsForUser(@Header("X-Api-Auth-Token") String authToken,
                                             @Path(AlarmRestConstants.USER_ID) String userId,
                                             @QueryMap Map<String, String> paramsMap);

    /**
     * user_confirmed is sent as a query parameter; Retrofit leaves out a null Boolean entirely.
     */
    @POST(AlarmRestConstants.URL.DISMISS)
    @Headers("Content-Type:application/json")
    Observable<Alarm> dismissAlarm(@Header("X-Api-Auth-Token") String authToken,
                                             @Path(AlarmRestConstants.ALARM_ID) String alarmId,
                                             @Query(AlarmRestConstants.USER_CONFIRMED) Boolean isUserConfirmed);

    /**
     * Fetches a single alarm by id with a GET to the same base path that dismiss posts under.
     */
    @GET(AlarmRestConstants.URL.GET_ALERT)
    @Headers("Content-Type:application/json")
    Observable<Alarm> getAlarm(@Header("X-Api-Auth-Token") String authToken,
                               @Path(AlarmRestConstants.ALARM_ID) String alarmId);
}
