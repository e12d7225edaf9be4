/*
 * Declares the user account endpoints as a Retrofit service used by RestUserHelper. Sign-in,
 * registration and forgot-password send no token, and every other method sends it in
 * X-Api-Auth-Token. logout and getUser return a Call that the helper enqueues, and the rest return
 * an Observable.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.AuthParams;
import com.renrinex.common.models.User;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface UserRestAPI {

    @Headers({"Content-Type:application/json"})
    @POST("/api/users/sign_in/")
    Observable<User> login(@Body AuthParams user);

    @DELETE("/api/users/sign_out/")
    @Headers({"Content-Type:application/json"})
    Call<Void> logout(@Header("X-Api-Auth-Token") String token);

    @Headers({"Content-Type:application/json"})
    @POST("/api/users/")
    Observable<User> register(@Body AuthParams user);

    @Headers({"Content-Type:application/json"})
    @POST("/api/users/forgot_password/")
    Observable<Void> forgotPassword(@Body AuthParams authParams);

    @PUT("/api/users/{user_id}/update_password")
    Observable<Void> changePassword(@Header("X-Api-Auth-Token") String authToken,
                                    @Path("user_id") String userId,
                                    @Body HashMap<String, String> body);

    @Headers({"Content-Type:application/json"})
    @GET("/api/users/{user_id}/")
    Call<User> getUser(@Header("X-Api-Auth-Token") String authToken, @Path("user_id") String id);

    @Headers({"Content-Type:application/json"})
    @PUT("/api/users/{user_id}/")
    Observable<User> update(@Header("X-Api-Auth-Token") String authToken, @Path("user_id") String id, @Body User user);

    @Headers({"Content-Type:application/json"})
    @POST("/api/users/{user_id}/update/")
    Observable<Void> postUpdate(@Header("X-Api-Auth-Token") String authToken, @Path("user_id") String userID, @Body User user);

    /**
     * The response is read as a raw string map, from which RestUserHelper picks out retrieval_url,
     * while the POST on the same path below yields target_url.
     */
    @GET("/api/users/{user_id}/image")
    Observable<HashMap<String, String>> getImageUrl(@Header("X-Api-Auth-Token") String authToken, @Path("user_id") String userID);

    @POST("/api/users/{user_id}/image")
    Observable<HashMap<String, String>> getImageUploadUrl(@Header("X-Api-Auth-Token") String authToken, @Path("user_id") String userID);

}
