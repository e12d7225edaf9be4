/*
 * Declares the location endpoints as a Retrofit service, which RestLocationHelper obtains from
 * RestApiAdapter and calls into. Each method maps to one HTTP request: the auth token goes into
 * the X-Api-Auth-Token header, and any id argument fills the {location_id} path segment. Every
 * call returns an rx Observable that emits the parsed response body.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.pojo.Geocode;
import com.renrinex.common.models.pojo.Location;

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
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RestLocationActions {

    @POST("/api/locations/")
    @Headers({"Content-Type:application/json"})
    Observable<Location> locationCreate(@Header("X-Api-Auth-Token") String token, @Body Location location);

    @DELETE("/api/locations/{location_id}/")
    @Headers({"Content-Type:application/json"})
    Observable<Location> locationDelete(@Header("X-Api-Auth-Token") String token, @Path("location_id") String location_id);

    @PUT("/api/locations/{location_id}/")
    @Headers({"Content-Type:application/json"})
    Observable<Location> locationUpdate(@Header("X-Api-Auth-Token") String token, @Path("location_id") String location_id,
                              @Body Location location);

    /**
     * Unlike locationUpdate, this posts to the /update/ sub-path and carries no response body,
     * only completion or an error.
     */
    @POST("/api/locations/{location_id}/update/")
    @Headers({"Content-Type:application/json"})
    Observable<Void> postUpdate(@Header("X-Api-Auth-Token") String token, @Path("location_id") String location_id,
                                @Body Location location);

    @Headers({"Content-Type:application/json"})
    @GET("/api/locations/{location_id}/")
    Observable<Location> locationGet(@Header("X-Api-Auth-Token") String token, @Path("location_id") String location_id);

    /**
     * Uses the same path as getTargetImageUrl, with GET here and POST there, so the server tells
     * the two apart by HTTP method alone.
     */
    @GET("/api/locations/{location_id}/image/")
    @Headers({"Content-Type:application/json"})
    Observable<ImageUrl> getRetrievalImageUrl(@Header("X-Api-Auth-Token") String token, @Path("location_id") String location_id);

    @POST("/api/locations/{location_id}/image/")
    @Headers({"Content-Type:application/json"})
    Observable<ImageUrl> getTargetImageUrl(@Header("X-Api-Auth-Token") String token, @Path("location_id") String location_id);

    /**
     * Every entry of the query map becomes a query parameter, and RestLocationHelper fills in
     * user_id, page, per_page and offset.
     */
    @GET("/api/locations/")
    @Headers({"Content-Type:application/json"})
    Observable<List<Location>> locationGetAllForUser(@Header("X-Api-Auth-Token") String token, @QueryMap Map<String, String> query);

    @POST("/api/locations/{location_id}/test_for_alarms/")
    @Headers({"Content-Type:application/json"})
    Observable<Location> setLocationTestMode(@Header("X-Api-Auth-Token") String token, @Path("location_id") String locationId, @QueryMap Map<String, String> query);

    /**
     * Both values go into the query string as postal_code and country_code rather than into the
     * path.
     */
    @GET("/api/locations/geocode_postal/")
    @Headers({"Content-Type:application/json"})
    Observable<Geocode> getGeocodeByPostalCode(@Header("X-Api-Auth-Token") String token, @Query("postal_code") String postalCode, @Query("country_code") String countryCode);
}
