/*
 * Wraps RestLocationActions so callers pass plain arguments: ids are taken from the Location where
 * the endpoint needs them, and query maps are built here. Most methods also subscribe on the io
 * scheduler and observe on the Android main thread, so the request runs off the UI thread and
 * results arrive on it. postUpdate, getLocation, getLocationsForUser and getGeocodeByPostalCode
 * return the bare Observable and leave threading to the caller. No request is sent until the
 * returned Observable is subscribed.
 */
package com.renrinex.common.rest;

import android.support.annotation.NonNull;

import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.pojo.Geocode;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.network.RestApiAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RestLocationHelper {

    /**
     * Created once per helper instance, so all calls made through that instance reuse one service
     * proxy.
     */
    private final RestLocationActions restActions = RestApiAdapter.getAdapter().createService(RestLocationActions.class);

    public Observable<Location> createLocation(final String authToken, final Location location) {
        return restActions.locationCreate(authToken, location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Location> deleteLocation(final String authToken, final String locationId) {
        return restActions.locationDelete(authToken, locationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Location> updateLocation(final String authToken, final Location location) {
        // The path id comes from location.getUniqueId(), so the Location must be non-null and must
        // already carry its id.
        return restActions.locationUpdate(authToken, location.getUniqueId(), location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Void> postUpdate(final String authToken, final Location location) {
        return restActions.postUpdate(authToken, location.getUniqueId(), location);
    }

    public Observable<Location> getLocation(final String authToken, String locationID) {
        return restActions.locationGet(authToken, locationID);
    }

    public Observable<ImageUrl> getRetrievalImageUrl(final String authToken, final String locationID) {
        return restActions.getRetrievalImageUrl(authToken, locationID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ImageUrl> getTargetImageUrl(final String authToken, final String locationID) {
        return restActions.getTargetImageUrl(authToken, locationID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends four query parameters with per_page fixed at 20. For example, page 2 and offset 0 give
     * page=2, per_page=20 and offset=0 plus user_id, and their order in the URL follows the
     * HashMap.
     */
    public Observable<List<Location>> getLocationsForUser(final String authToken, final String userId, final int page, final int offset) {
        Map<String, String> optionMap = new HashMap<>();
        optionMap.put("user_id", userId);
        optionMap.put("page", String.valueOf(page));
        optionMap.put("per_page", String.valueOf(20));
        optionMap.put("offset", String.valueOf(offset));
        return restActions.locationGetAllForUser(authToken, optionMap);
    }

    public Observable<Location> setLocationTestMode(final String authToken, final String locationID, boolean isTestMode) {
        Map<String, String> optionMap = new HashMap<>();
        // String.valueOf turns the flag into "true" or "false" for the enabled query parameter.
        optionMap.put("enabled", String.valueOf(isTestMode));
        return restActions.setLocationTestMode(authToken, locationID, optionMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Geocode> getGeocodeByPostalCode(@NonNull String token, @NonNull String postalCode) {
        // The country is always Locale.US.getCountry(), which is "US", whatever the device locale.
        return restActions.getGeocodeByPostalCode(token, postalCode, Locale.US.getCountry());
    }

}
