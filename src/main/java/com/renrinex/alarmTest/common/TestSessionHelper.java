/*
 * Runs the server side of an alarm test session for one location and user. subscribeForUserChannel
 * listens on the user's updates channel and turns the first test-alarm message into a dismissed
 * alarm plus a location update that raises the matching detector count. It then marks the location
 * tested, saves it and shows the success screen. Separately, startKeepAliveInterval re-asserts
 * test mode on the server every minute until stopKeepAliveInterval clears it locally and remotely.
 * Both streams read the shared location field, and a successful update replaces it.
 */
package com.renrinex.alarmTest.common;

import com.google.gson.Gson;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.alarmTest.AlarmTestResponse;
import com.renrinex.alarmTest.Data;
import com.renrinex.common.Constants;
import com.renrinex.common.RestError;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.pushNotifications.PubnubManager;
import com.renrinex.common.rest.Alarm.RestAlarmHelper;
import com.renrinex.common.rest.RestLocationHelper;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TestSessionHelper {

    private static final String JSON_TYPE_TAG = "type";
    private static final String TEST_ALARM_TYPE = "test-alarm-trigger";

    private static final int INTERVAL_DELAY = 0;
    private static final int INTERVAL_TIME = 1;

    private final AlarmTestActivity activity;
    private final User user;
    private final PubnubManager manager;

    /**
     * Each subscription is non-null while its stream is held, so repeated start calls do not open
     * a second stream. The stop methods reset it to null so that a later start works again.
     */
    private Subscription channelUpdateSubscription;
    private Subscription keepAliveSubscription;

    private Location location;
    /**
     * Partial location carrying only the incremented detector counter. It is rebuilt for each
     * test-alarm message and sent by the update step.
     */
    private Location locationToUpdate;
    private final Gson gson = new Gson();
    /**
     * Sensor type of the latest test-alarm message, written in the channel stream and later passed
     * to the success screen.
     */
    private String dataType;
    private RestLocationHelper restLocationHelper;
    private RestAlarmHelper restAlarmHelper;

    /**
     * Set when a location update is launched, so that later dismissed alarms are filtered out. It
     * is reset only if that update fails with an error other than 401, which lets a later message
     * retry.
     */
    private boolean alarmDetected;

    public TestSessionHelper(AlarmTestActivity activity,
                             Location location,
                             User user) {
        this.activity = activity;
        this.location = location;
        this.user = user;
        manager = PubnubManager.getManager();
        initSubHelpers();
    }

    private void initSubHelpers() {
        restLocationHelper = new RestLocationHelper();
        restAlarmHelper = new RestAlarmHelper();
    }

    public void subscribeForUserChannel() {
        if (channelUpdateSubscription == null) {
            // The order of steps matters: parse the message, record its type and prepare the
            // update, dismiss the alarm, then update the location at most once.
            channelUpdateSubscription = manager.subscribeOnChannel(user.getUpdatesChannel())
                    .flatMap(new Func1<PubnubManager.PubnubNotification, Observable<Data>>() {
                        @Override
                        public Observable<Data> call(PubnubManager.PubnubNotification pubnubNotification) {
                            return getResponseData(pubnubNotification.message);
                        }
                    }).doOnNext(new Action1<Data>() {
                        @Override
                        public void call(Data data) {
                            dataType = data.getSensorType();
                            locationToUpdate = createLocationToUpdate(dataType, location);
                        }
                    }).flatMap(new Func1<Data, Observable<Alarm>>() {
                        @Override
                        public Observable<Alarm> call(Data data) {
                            // Dismiss failures other than 401 are logged and emit nothing. That
                            // message is dropped, and the stream keeps listening for the next one.
                            return restAlarmHelper.dismissAlarm(user.getAuthenticationToken(),
                                    data.getAlarmUniqueId(),
                                    true).onErrorResumeNext(new Func1<Throwable, Observable<Alarm>>() {
                                @Override
                                public Observable<Alarm> call(Throwable throwable) {
                                    if (isUnauthorized(throwable)) {
                                        return Observable.error(throwable);
                                    }
                                    L.e(throwable.getMessage());
                                    return Observable.empty();
                                }
                            });
                        }
                    }).filter(new Func1<Alarm, Boolean>() {
                        @Override
                        public Boolean call(Alarm alarm) {
                            return !alarmDetected;
                        }
                    }).flatMap(new Func1<Alarm, Observable<Location>>() {
                        @Override
                        public Observable<Location> call(Alarm data) {
                            // Set as soon as the update request is built, so alarms arriving
                            // before it completes are filtered out as well.
                            alarmDetected = true;
                            return restLocationHelper.updateLocation(user.getAuthenticationToken(),
                                    locationToUpdate).onErrorResumeNext(new Func1<Throwable, Observable<Location>>() {
                                @Override
                                public Observable<Location> call(Throwable throwable) {
                                    if (isUnauthorized(throwable)) {
                                        return Observable.error(throwable);
                                    }
                                    L.e(throwable.getMessage());
                                    alarmDetected = false;
                                    return Observable.empty();
                                }
                            });
                        }
                    }).subscribeOn(Schedulers.io()).subscribe(new Action1<Location>() {
                        @Override
                        public void call(Location updatedLocation) {
                            // The server's returned location replaces the one held here, so
                            // stopKeepAliveInterval and later requests use its unique id.
                            location = updatedLocation;
                            location.setTested(true);
                            location.save();
                            showSuccessFragment();
                        }
                    }, new RestError<Throwable>() {
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            L.e(error.getMessage());
                        }
                    });
        }
    }

    /**
     * A 401 is not skipped like other failures; it reaches the channel's error handler, which
     * ends the session.
     */
    private static boolean isUnauthorized(Throwable throwable) {
        // Compares the HTTP status with the code in Constants; failures that are not
        // HttpException, such as network errors, never count as unauthorized.
        return throwable instanceof HttpException && ((HttpException) throwable).code() == Constants.ERROR.UNAUTHORIZED;
    }

    private void showSuccessFragment() {
        // Skipped when the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.showSuccessFragment(dataType);
        }
    }

    private Location createLocationToUpdate(String dataType, Location location) {
        // Any type other than co or water, unknown ones included, is counted as a smoke detector.
        return dataType.equals("co") ?
                createLocationWithCO(location) :
                dataType.equals("water") ?
                        createLocationWithWater(location) :
                        createLocationWithSmoke(location);
    }

    private Location createLocationWithSmoke(Location locFromDb) {
        // Starts from the location's empty object and sets only the smoke count. A missing count
        // is treated as zero, so null gives 1 and 2 gives 3.
        Location tmpSmokeLocation = locFromDb.getEmptyObject();
        Integer currentSmokeCount = locFromDb.getSmokeDetectorCount();
        Integer newSmokeAlarmCount = currentSmokeCount == null ? 0 : currentSmokeCount;
        newSmokeAlarmCount++;
        tmpSmokeLocation.setSmokeDetectorCount(newSmokeAlarmCount);
        return tmpSmokeLocation;
    }

    private Location createLocationWithCO(Location locFromDb) {
        // Same rule for the CO counter: null becomes 1 and any stored count n becomes n + 1.
        Location tmpCoLocation = locFromDb.getEmptyObject();
        Integer currentCoCount = locFromDb.getCoDetectorCount();
        Integer newCoAlarmCount = currentCoCount == null ? 0 : currentCoCount;
        newCoAlarmCount++;
        tmpCoLocation.setCoDetectorCount(newCoAlarmCount);
        return tmpCoLocation;
    }

    private Location createLocationWithWater(Location locFromDb) {
        // Same rule for the water counter: null becomes 1 and any stored count n becomes n + 1.
        Location tmpWaterLocation = locFromDb.getEmptyObject();
        Integer currentWaterCount = locFromDb.getWaterDetectorCount();
        Integer newWaterAlarmCount = currentWaterCount == null ? 0 : currentWaterCount;
        newWaterAlarmCount++;
        tmpWaterLocation.setWaterDetectorCount(newWaterAlarmCount);
        return tmpWaterLocation;
    }

    private Observable<Data> getResponseData(Object message) {
        Observable<Data> result;
        // Messages that are not JSON objects, and JSON without the test-alarm type, emit nothing
        // and are ignored.
        if (message instanceof JSONObject) {
            if (isTestAlarmResponse((JSONObject) message)) {
                AlarmTestResponse response = gson.fromJson(message.toString(),
                        AlarmTestResponse.class);

                // A test-alarm message that Gson cannot map to a response with data yields an
                // error, which ends the channel stream through its error handler.
                result = response != null && response.getData() != null ?
                        Observable.just(response.getData()) :
                        Observable.<Data>error(new Throwable("Invalid Alarm Test Response"));

            } else {
                result = Observable.empty();
            }
        } else {
            result = Observable.empty();
        }

        return result;
    }

    private boolean isTestAlarmResponse(JSONObject message) {
        boolean result;
        try {
            // A missing type key throws JSONException and is treated as not a test alarm.
            result = message.getString(JSON_TYPE_TAG).equals(TEST_ALARM_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void startKeepAliveInterval() {
        if (keepAliveSubscription == null) {
            // With zero delay the first test-mode request goes out at once, then one follows every
            // minute.
            keepAliveSubscription =
                            Observable.interval(INTERVAL_DELAY,
                                    INTERVAL_TIME,
                                    TimeUnit.MINUTES).flatMap(new Func1<Long, Observable<Location>>() {
                                @Override
                                public Observable<Location> call(Long aLong) {
                                    return restLocationHelper.setLocationTestMode(
                                            user.getAuthenticationToken(),
                                            location.getUniqueId(),
                                            true).onErrorResumeNext(new Func1<Throwable, Observable<Location>>() {
                                        @Override
                                        public Observable<Location> call(Throwable throwable) {
                                            throwable.printStackTrace();
                                            return Observable.empty();
                                        }
                                    });
                                }
                            }).subscribe(new Action1<Location>() {
                                @Override
                                public void call(Location location) {
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
        }
    }

    public void stopKeepAliveInterval() {
        // Acts only if the interval was started. The local copy is cleared and saved before the
        // server request, which is sent once and only logs failures.
        if (keepAliveSubscription != null) {
            keepAliveSubscription.unsubscribe();
            keepAliveSubscription = null;

            if (location != null) {
                unmarkLocalLocation();
                restLocationHelper.setLocationTestMode(user.getAuthenticationToken(),
                        location.getUniqueId(),
                        false).subscribe(new Action1<Location>() {
                    @Override
                    public void call(Location location) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            }
        }
    }

    public void unsubscribeForUserChannel() {
        // Leaves the channel before disposing of the stream, and leaves it even when no stream was
        // started.
        manager.unsubscribeFromChannel(user.getUpdatesChannel());
        if (channelUpdateSubscription != null) {
            channelUpdateSubscription.unsubscribe();
            channelUpdateSubscription = null;
        }
    }

    private void unmarkLocalLocation() {
        location.setTestMode(false);
        location.save();
    }
}
