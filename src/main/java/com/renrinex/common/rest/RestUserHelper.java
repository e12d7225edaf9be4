/*
 * Turns user arguments into UserRestAPI requests: credentials are packed into AuthParams, the
 * password change into a two-key map, and image responses are reduced to a single URL string.
 * Observable methods do nothing until subscribed, while logout and getUser enqueue a Call at once
 * and report through the given RestCallback. Only the image URL methods choose a scheduler, and
 * none of the methods moves results to the main thread.
 */
package com.renrinex.common.rest;

import android.support.annotation.NonNull;

import com.renrinex.common.models.AuthParams;
import com.renrinex.common.models.User;
import com.renrinex.common.network.RestApiAdapter;

import java.util.HashMap;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RestUserHelper {

    private final UserRestAPI restAPI = RestApiAdapter.getAdapter().createService(UserRestAPI.class);

    public Observable<User> login(final String email, final String password) {
        // The email is lowercased before it is sent here, while register passes it on as given.
        return restAPI.login(new AuthParams(email.toLowerCase(), password));
    }

    public void logout(final String authToken, final RestCallback<Void> callback) {
        Call<Void> call = restAPI.logout(authToken);
        // enqueue sends the request asynchronously and returns immediately; each invocation
        // creates a fresh Call, since a Call may be enqueued only once.
        call.enqueue(callback);
    }

    public Observable<User> register(final String email, final String password, final String name) {
        return restAPI.register(new AuthParams(email, password, name));
    }

    public Observable<User> register(final AuthParams authParams) {
        return restAPI.register(authParams);
    }

    public Observable<Void> forgotPassword(@NonNull final String email) {
        return restAPI.forgotPassword(new AuthParams(email));
    }

    public Observable<Void> changePassword(final String authToken, final String userID, final String currentPassword, final String newPassword) {
        // The body carries only old_password and new_password, and the user id travels in the
        // path.
        HashMap<String, String> changePassworedRequest = new HashMap<>();
        changePassworedRequest.put("old_password", currentPassword);
        changePassworedRequest.put("new_password", newPassword);
        return restAPI.changePassword(authToken, userID, changePassworedRequest);
    }

    public void getUser(final String authToken, final String userID, RestCallback<User> callback) {
        Call<User> call = restAPI.getUser(authToken, userID);
        call.enqueue(callback);
    }

    public Observable<User> update(final String authToken, final User user) {
        return restAPI.update(authToken, user.getUniqueID(), user);
    }

    public Observable<Void> postUpdate(final String authToken, final User user) {
        return restAPI.postUpdate(authToken, user.getUniqueID(), user);
    }

    public Observable<String> getImageUrl(final String authToken, final String userID) {
        return restAPI.getImageUrl(authToken, userID)
                .map(new Func1<HashMap<String, String>, String>() {
            @Override
            public String call(HashMap<String, String> args)
                    throws IllegalArgumentException {
                // Returns null when the response lacks retrieval_url, and rx 1.x passes that null
                // on as an item.
                return args.get("retrieval_url");
            }
        })
        .subscribeOn(Schedulers.io());
    }

    public Observable<String> getUploadImageUrl(final String authToken, final String userID) {
        return restAPI.getImageUploadUrl(authToken, userID)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HashMap<String, String>, String>() {
                    @Override
                    public String call(HashMap<String, String> stringStringHashMap) {
                        return stringStringHashMap.get("target_url");
                    }
                });
    }


}
