/*
 * Syncs the local ActiveAndroid tables and cached images with the server. fetchAll requests a
 * combined update, replaces the local user and clears the model tables. It then rewrites
 * locations, devices, sensors and contacts from the user's locations, and starts a background
 * merge that refreshes alarms and alerts and downloads the user, location and contact images. The
 * public update methods each return an observable that refreshes one kind of data. Some of them
 * delete rows as soon as they are called, while others write only when their requests complete.
 * Image downloads are cached by ETag: the stored ETag for a uuid names the cache file, and a new
 * ETag row is saved when the server returns a different one.
 */
package com.renrinex.common.helpers;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.renrinex.LeeoApp;
import com.renrinex.alertHistory.AlertHistoryWatcher;
import com.renrinex.common.TaggedFile;
import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.ETagDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.common.models.pojo.Update;
import com.renrinex.common.repos.ETagRepo;
import com.renrinex.common.rest.Alarm.RestAlarmHelper;
import com.renrinex.common.rest.Alert.RestAlertHelper;
import com.renrinex.common.rest.RestContactHelper;
import com.renrinex.common.rest.RestDeviceHelper;
import com.renrinex.common.rest.RestFetchHelper;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.rest.RestUserHelper;
import com.renrinex.common.utils.CloudFile;
import com.renrinex.common.utils.DatabaseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FetchHelper {

    public interface FetchCallback {
        void onSuccess();

        void onFail(String message);
    }

    private final RestFetchHelper restHelper;

    /**
     * Holds the stored ETag rows, looked up by the uuid of the user, location or contact whose
     * image they belong to.
     */
    private final ETagRepo eTagRepo;

    public FetchHelper() {
        restHelper = new RestFetchHelper();
        eTagRepo = new ETagDAO();
    }

    /**
     * With no token, an error observable is returned at once. Otherwise nothing is requested until
     * the caller subscribes, and each Update is persisted inside map on whatever thread emits it.
     */
    public Observable<Void> fetchAll(User user) {
        String authToken = user.getAuthenticationToken();

        String uuid = user.getUniqueID();

        if (TextUtils.isEmpty(authToken)) {
            return Observable.error(new Throwable("You need to be logged on"));
        } else {
            Observable<Update> result = restHelper.fetchAllResources(authToken);
            return result.map(new Func1<Update, Void>() {
                @Override
                public Void call(Update update) {
                    // Order matters: startUpdateChain must write the locations first, because
                    // fetchAllOtherThingsAsync reads the stored locations and contacts to choose
                    // which images to download.
                    startUpdateChain(update);
                    fetchAllOtherThingsAsync();
                    return null;
                }
            });
        }
    }

    private void saveAlarms(List<Alarm> alarms) {
        // All saves share one transaction; a null or empty list still commits an empty
        // transaction.
        ActiveAndroid.beginTransaction();
        if (alarms != null && !alarms.isEmpty()) {
            for (Alarm alarm : alarms) {
                DatabaseUtils.save(alarm);
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    private void saveAlerts(List<Alert> alerts) {
        ActiveAndroid.beginTransaction();
        if (alerts != null && !alerts.isEmpty()) {
            for (Alert alert : alerts) {
                // Alerts with no data, or with an empty list of sensor ids, are skipped and not
                // stored.
                if (alert.getData() != null && !alert.getData().getSensorsUniqueIds().isEmpty()) {
                    DatabaseUtils.save(alert);
                }
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * A null update leaves the user and every table untouched.
     */
    private void startUpdateChain(Update responseData) {
        if (responseData != null) {
            updateUser(responseData.getUser());
        }
    }

    private void updateUser(User user) {
        if (user != null) {
            // The local user is replaced first, then every model table is cleared, then the user's
            // locations are written back.
            UserHelper.getInstance().updateLocalUser(user);
            clearAllModelTables();
            saveLocations(user.getLocations());
        }
    }

    private Observable downloadImage(User user) {
        String uuid = user.getUniqueID();
        Observable<String> urlObservable = new RestUserHelper().getImageUrl(user.getAuthenticationToken(), uuid);

        return downloadForObservable(urlObservable, uuid);
    }

    /**
     * Will download the image determined by the url observable parameter, and the uuid String.
     */
    private Observable<TaggedFile> downloadForObservable(Observable<String> urlObservable, final String uuid) {
        // The ETag is read once when the observable is built and is an empty string when none is
        // stored. It names the cache file as uuid + "_" + ETag, so an image is re-downloaded only
        // when a different name is needed.
        final String finalETag = getETagString(uuid);

        return urlObservable.flatMap(new Func1<String, Observable<TaggedFile>>() {
            @Override
            public Observable<TaggedFile> call(String s) {
                // Each download is subscribed on the io scheduler, so the network and file work
                // leave the calling thread.
                return CloudFile.downloadTaggedFile(s, finalETag, new File(LeeoApp.getAppContext().getCacheDir(), uuid + "_" + finalETag)).subscribeOn(Schedulers.io());
            }
        }).doOnNext(new Action1<TaggedFile>() {
            @Override
            public void call(TaggedFile taggedFile) {
                // A new ETag row is saved only when the server's ETag differs from the stored one;
                // an equal ETag means the cached file is reused and nothing is written.
                if (!finalETag.equals(taggedFile.getETag())) {
                    //save new entity
                    ETag newEtag = new ETag(uuid, taggedFile.getETag(), taggedFile.getAbsolutePath());
                    DatabaseUtils.save(newEtag);
                }
            }
        });
    }

    /**
     * Returns an empty string, never null, when there is no row or the row has no ETag, so the
     * equals check in downloadForObservable can run safely.
     */
    private String getETagString(String uuid) {
        ETag eTag = eTagRepo.getItem(uuid);

        String eTagString = "";
        if (eTag != null && eTag.geteTag() != null) {
            eTagString = eTag.geteTag();
        }

        return eTagString;
    }

    /**
     * Old devices are read before the Device table is wiped, so saveDevices can carry their
     * locally kept state over to the incoming records. Each location then has its devices, sensors
     * and contacts saved before the location itself.
     */
    private void saveLocations(List<Location> locations) {
        List<Device> oldDeviceList = new DeviceDAO().getAllDevices();

        new Delete().from(Device.class).execute();

        if (locations != null && !locations.isEmpty()) {
            for (Location location : locations) {
                saveDevices(location.getDevices(), oldDeviceList);
                saveSensors(location.getDevices());
                saveContacts(location.getContacts());
                DatabaseUtils.save(location);
            }
        }
    }

    /**
     * Sends one contacts request per stored location and merges the results. Each list is saved as
     * soon as it arrives, without clearing existing contacts. With no locations, the merge
     * completes at once without emitting.
     */
    public Observable saveContacts() {
        User user = UserHelper.getInstance().getCurrentUser();
        RestContactHelper restContactHelper = new RestContactHelper();
        List<Location> locations = new LocationDAO().getAllLocations();
        Observable<List<Contact>> update = Observable.empty();
        for (Location location : locations) {
            update = update.mergeWith(restContactHelper.getContactsByLocation(user.getAuthenticationToken(), location.getUniqueId(), 0, 0, 0));
        }


        return update.map(new Func1<List<Contact>, List<Contact>>() {
            @Override
            public List<Contact> call(List<Contact> contacts) {
                saveContacts(contacts);
                return contacts;
            }
        });
    }

    /**
     * The location image URL arrives wrapped in an ImageUrl and is unwrapped to a plain string
     * before the shared download path.
     */
    private Observable<TaggedFile> downloadImage(Location location) {
        User user = UserHelper.getInstance().getCurrentUser();

        String uuid = location.getUniqueId();
        Observable<String> urlObservable = new RestLocationHelper().getRetrievalImageUrl(user.getAuthenticationToken(), uuid).flatMap(new Func1<ImageUrl, Observable<String>>() {
            @Override
            public Observable<String> call(ImageUrl imageUrl) {
                return Observable.just(imageUrl.getUrl());
            }
        });

        return downloadForObservable(urlObservable, uuid);
    }

    /**
     * The Device table is not cleared here; saveLocations deletes it only after taking the
     * snapshot of old devices.
     */
    private void clearAllModelTables() {
        new Delete().from(Location.class).execute();
        new Delete().from(Contact.class).execute();
        new Delete().from(Alarm.class).execute();
        new Delete().from(Alert.class).execute();
    }

    private void saveDevices(List<Device> devices, List<Device> oldDeviceList) {
        if (devices != null && !devices.isEmpty()) {
            for (Device newDevice : devices) {
                // Devices are matched by unique id. On a match, the last reading, connect status,
                // update phase and timestamp, and software version are copied from the old record,
                // so a refresh does not drop these local values.
                for (Device oldDevice : oldDeviceList) {
                    if (newDevice.getUniqueId().equals(oldDevice.getUniqueId())) {
                        newDevice.setLastTemperature(oldDevice.getLastTemperature());
                        newDevice.setLastHumidity(oldDevice.getLastHumidity());
                        newDevice.setLastUpdateTime(oldDevice.getLastUpdateTime());
                        newDevice.setConnectStatus(oldDevice.getConnectStatus());
                        newDevice.setUpdatePhase(oldDevice.getUpdatePhase());
                        newDevice.setUpdateTimeStamp(oldDevice.getUpdateTimeStamp());
                        newDevice.setSoftwareVersion(oldDevice.getSoftwareVersion());
                    }
                }
                DatabaseUtils.save(newDevice);
            }
        }
    }

    private void saveSensors(List<Device> devices) {
        if (devices != null && !devices.isEmpty()) {
            for (Device device : devices) {
                List<Sensor> sensors = device.getSensors();
                // device.getSensors() is iterated directly, so every device in the list must carry
                // a non-null sensor list.
                for (Sensor sensor : sensors) {
                    DatabaseUtils.save(sensor);
                }
            }
        }
    }

    private void saveContacts(List<Contact> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                DatabaseUtils.save(contact);
            }
        }
    }

    private Observable<TaggedFile> downloadImage(Contact contact) {
        User user = UserHelper.getInstance().getCurrentUser();

        final String uuid = contact.getUniqueId();
        Observable<String> urlObservable = new RestContactHelper().getRetrievalImageUrl(user.getAuthenticationToken(), uuid).flatMap(new Func1<ImageUrl, Observable<String>>() {
            @Override
            public Observable<String> call(ImageUrl imageUrl) {
                return Observable.just(imageUrl.getUrl());
            }
        });

        return downloadForObservable(urlObservable, uuid);
    }

    //START AFTER USER IS FETCHED/UPDATED/CREATED
    private void fetchAllOtherThingsAsync() {
        UserHelper uh = UserHelper.getInstance();
        User user = uh.getCurrentUser();
        String authToken = user.getAuthenticationToken();
        String uuid = user.getUniqueID();

        // Building these sources already runs the Delete calls in updateAlarms and updateAlerts,
        // so both tables are empty before any request is made. In the merge, the first error ends
        // the whole stream and cancels the remaining downloads.
        Observable<Void> update = updateAlarms().mergeWith(updateAlerts()).mergeWith(downloadImage(UserHelper.getInstance().getCurrentUser()))
                .mergeWith(updateLocationsImages()).mergeWith(updateContactsImages());

        // The cast bridges the declared Void element type and the TaggedFile observer. Since
        // onNext ignores its item, nothing depends on the element type. Errors are only printed,
        // and the subscription is not kept.
        update.subscribe((Observer<? super Void>) (Observer) new Observer<TaggedFile>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(TaggedFile taggedFile) {
            }
        });
    }

    public Observable<Void> updateAlarms() {
        // The delete runs when this method is called, not on subscribe, so the alarm table stays
        // empty until the response is saved.
        new Delete().from(Alarm.class).execute();
        User user = UserHelper.getInstance().getCurrentUser();
        String authToken = user.getAuthenticationToken();
        RestAlarmHelper restAlarmHelper = new RestAlarmHelper();
        return restAlarmHelper.getLatestAlarmsForUser(authToken, user.getUniqueID()).map(new Func1<List<Alarm>, Void>() {
            @Override
            public Void call(List<Alarm> alarms) {
                saveAlarms(alarms);
                // Watchers are notified only after the new alarms are stored, so they read the
                // refreshed table.
                AlertHistoryWatcher.getInstance()
                        .alertHistoryUpdated();
                return null;
            }
        });
    }

    public Observable updateAlerts() {
        // As with alarms, the alert table is emptied at call time and refilled only when the
        // response arrives.
        new Delete().from(Alert.class).execute();
        User user = UserHelper.getInstance().getCurrentUser();
        String authToken = user.getAuthenticationToken();
        RestAlertHelper restAlertHelper = new RestAlertHelper();
        return restAlertHelper.getLatestAlertForUser(authToken, user.getUniqueID()).map(new Func1<List<Alert>, Void>() {
            @Override
            public Void call(List<Alert> alerts) {
                saveAlerts(alerts);
                return null;
            }
        });
    }

    public Observable updateLocations() {
        RestLocationHelper restLocationHelper = new RestLocationHelper();
        User user = UserHelper.getInstance().getCurrentUser();
        String authToken = user.getAuthenticationToken();

        return restLocationHelper.getLocationsForUser(authToken, user.getUniqueID(), 0, 0).map(new Func1<List<Location>, Void>() {
            @Override
            public Void call(List<Location> locations) {
                // The location delete and the rewrite share one transaction; saveLocations also
                // wipes and rewrites the Device table inside it.
                ActiveAndroid.beginTransaction();
                new Delete().from(Location.class).execute();
                saveLocations(locations);
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
                return null;
            }
        });
    }

    public Observable updateLocationsImages() {
        // Uses the locations stored at call time; with none, the returned merge completes at once
        // without emitting.
        List<Location> locations = new LocationDAO().getAllLocations();
        Observable downloads = Observable.empty();
        for (Location location : locations) {
            Observable download = downloadImage(location).map(new Func1<TaggedFile, Void>() {
                @Override
                public Void call(TaggedFile file) {
                    return null;
                }
            });
            downloads = downloads.mergeWith(download);
        }

        return downloads;
    }

    public Observable updateContacts() {
        List<Location> locations = new LocationDAO().getAllLocations();
        RestContactHelper restContactHelper = new RestContactHelper();
        String authorizationToken = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        Observable update = Observable.empty();
        // Contacts from all locations collect in this list and are written only in doOnCompleted.
        // If any request errors, the write is skipped and the existing contacts remain.
        final List<Contact> contacts = new ArrayList<>();
        for (Location location : locations) {
            // Each pass wraps the whole merge so far in another map. With two locations A and B, a
            // list from A is added by the first map and becomes null. That null then passes
            // through the second map, where the null check stops A's contacts from being added
            // twice.
            update = update
                    .mergeWith(restContactHelper.getContactsByLocation(authorizationToken, location.getUniqueId(), 0, 0, 0))
                    .map(new Func1<List<Contact>, Void>() {
                        @Override
                        public Void call(List<Contact> newContacts) {
                            if (newContacts != null) {
                                contacts.addAll(newContacts);
                            }
                            return null;
                        }
                    });
        }
        return update.doOnCompleted(new Action0() {
            @Override
            public void call() {
                // The delete and the rewrite share one transaction, so the table is replaced in a
                // single commit once every request has completed.
                ActiveAndroid.beginTransaction();
                new Delete().from(Contact.class).execute();
                saveContacts(contacts);
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
            }
        });
    }

    public Observable updateContactsImages() {
        // Uses the contacts stored at call time, so it should run after the contacts have been
        // refreshed to pick up new ones.
        List<Contact> contacts = new ContactDAO().getAllContacts();

        Observable downloads = Observable.empty();
        for (Contact contact : contacts) {
            Observable download = downloadImage(contact).map(new Func1<TaggedFile, Void>() {
                @Override
                public Void call(TaggedFile file) {
                    return null;
                }
            });
            downloads = downloads.mergeWith(download);
        }

        return downloads;
    }

    public Observable updateUserPhoto() {
        return downloadImage(UserHelper.getInstance().getCurrentUser()).map(new Func1<TaggedFile, Void>() {
            @Override
            public Void call(TaggedFile file) {
                return null;
            }
        });
    }

    public Observable updateDevices() {
        User user = UserHelper.getInstance().getCurrentUser();
        String authorizationToken = user.getAuthenticationToken();
        RestDeviceHelper restDeviceHelper = new RestDeviceHelper();

        Observable update = Observable.empty();
        final List<Location> locations = new LocationDAO().getAllLocations();
        // Devices from every location collect here and are written only after the whole merge
        // completes.
        final List<Device> devices = new ArrayList<>();
        for (Location location : locations) {
            Observable locationDevices = restDeviceHelper.getDeviceByLocation(authorizationToken, location.getUniqueId(), 0, 0)
                    .map(new Func1<List<Device>, Void>() {
                        @Override
                        public Void call(List<Device> newDevices) {
                            devices.addAll(newDevices);
                            return null;
                        }
                    });
            update = update.mergeWith(locationDevices);
        }

        return update.doOnCompleted(new Action0() {
            @Override
            public void call() {
                // Existing devices are read before the delete, so saveDevices can copy each
                // matching device's local state onto the new records.
                List<Device> existingDevices = new DeviceDAO().getAllDevices();
                ActiveAndroid.beginTransaction();
                new Delete().from(Device.class).execute();
                saveDevices(devices, existingDevices);
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
            }
        });
    }
}
