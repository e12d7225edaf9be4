/*
 * Creates the server-side records for a newly paired device through chained RxJava calls. When no
 * residence id is set, it first creates a location from the locally stored temporary one. It then
 * creates a device and updates it with the name, channel and serial number supplied through the
 * setters, and optionally uploads the residence photo. Those setters must be called before
 * createBackendObjects, because the update step fails without the three values. Created ids are
 * kept in fields, so a repeated call after a failure skips a location or device already made, and
 * results reach the listener through onDeviceCreated or onCreateFail.
 */
package com.renrinex.discoverAndConnect.common;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.NewDevice;
import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.common.rest.RestDeviceHelper;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.rest.RestSensorsHelper;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.common.utils.CloudFile;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BLEBackendActions {

    private final BackendActionsListener mListener;

    private final User currentUser;
    private final RestDeviceHelper deviceBackendActions;
    private final RestLocationHelper locationBackendActions;

    private String pubnubChannel;
    private String deviceName;
    private String serialNumber;
    private String residenceName;

    /**
     * The device record created on the server. Once it is set, later attempts only update it
     * instead of creating another.
     */
    private NewDevice device;
    /**
     * The device as last built for the update call. The photo upload reads its location id.
     */
    private Device backendDevice;
    private String locationId;
    private Location tmpLocation;
    /**
     * Set only when the stored temporary location carried a photo path. A non-null value adds the
     * upload step to the chain.
     */
    private File imageFile;

    public BLEBackendActions(BackendActionsListener listener) {
        mListener = listener;
        currentUser = UserHelper.getInstance().getCurrentUser();
        deviceBackendActions = new RestDeviceHelper();
        locationBackendActions = new RestLocationHelper();
    }

    public void createBackendObjects() {
        Observable<?> backendObservable;

        // locationId is either given through setResidenceId or filled in by an earlier location
        // creation, so a retry reuses the existing location.
        if (locationId == null) {
            backendObservable = createLocationObserver();
        } else {
            backendObservable = createBackendDeviceObservable(locationId);
        }
        // Must follow the branch above. Building the location chain calls getTempLocation
        // synchronously, and that call is what sets imageFile.
        backendObservable = addUploadActionIfNeeded(backendObservable);

        backendObservable.subscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object t) {
                               }
                           },
                        new RestError<Throwable>() {
                            @Override
                            public void onError(Throwable throwable) {
                                if (mListener != null) {
                                    mListener.onCreateFail(throwable);
                                }
                            }
                        });
    }

    private Observable<?> addUploadActionIfNeeded(Observable<?> backendObservable) {
        // Without a photo, the device observable is returned unchanged.
        if (imageFile == null) return backendObservable;
        backendObservable = backendObservable
                .flatMap(new Func1<Object, Observable<ImageUrl>>() {
                    @Override
                    public Observable<ImageUrl> call(Object device) {
                        // The item arriving here is the Device emitted by the update step, so the
                        // cast holds for both chain shapes built by createBackendObjects.
                        return locationBackendActions.getTargetImageUrl(currentUser.getAuthenticationToken(), ((Device) device).getLocationUniqueId());
                    }
                })
                .flatMap(new Func1<ImageUrl, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(ImageUrl imageUrl) {
                        return CloudFile.uploadFile(backendDevice.getLocationUniqueId(),
                                imageUrl.getUrl(),
                                imageFile)
                                .subscribeOn(Schedulers.io());
                    }
                });
        return backendObservable;
    }

    private Observable<Device> createBackendDeviceObservable(final String locationId) {
        // Reuses a device created in an earlier attempt. Otherwise it asks the server for a blank
        // device, remembers it, and then updates it.
        return device != null ? updateBackendDeviceObservable(device, locationId) :
                deviceBackendActions.createDevice(currentUser.getAuthenticationToken(), new NewDevice())
                        .doOnNext(new Action1<NewDevice>() {
                            @Override
                            public void call(NewDevice newDevice) {
                                device = newDevice;
                            }
                        })
                        .flatMap(new Func1<NewDevice, Observable<Device>>() {
                            @Override
                            public Observable<Device> call(NewDevice newDevice) {
                                return updateBackendDeviceObservable(newDevice, locationId);
                            }
                        });
    }

    private void getSensorsForDevice(String deviceUuid) {
        RestSensorsHelper sensorsHelper = new RestSensorsHelper();
        // Runs as its own subscription, so a failure here is only logged and does not fail the
        // device creation.
        sensorsHelper.getSensors(currentUser.getAuthenticationToken(), deviceUuid).subscribe(new Action1<List<Sensor>>() {
            @Override
            public void call(List<Sensor> sensors) {
                for (Sensor sensor : sensors) {
                    sensor.save();
                }
            }
        }, new RestError<Throwable>() {
            @Override
            public void onError(Throwable throwable) {
                L.e(throwable.toString());
            }
        });
    }

    private Observable<Device> updateBackendDeviceObservable(NewDevice newDevice, String locationId) {
        Observable<Device> retVal;
        // All three values come from the setters. If any is null or empty, the listener is told at
        // once and an error observable is returned in place of the update call.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(pubnubChannel) || TextUtils.isEmpty(serialNumber)) {
            Throwable throwable = new Throwable("Create device fail");
            if (mListener != null) mListener.onCreateFail(throwable);
            retVal = Observable.error(throwable);
        } else {
            backendDevice = new Device(newDevice);
            backendDevice.setName(deviceName);
            backendDevice.setChannel(pubnubChannel);
            backendDevice.setSerialNumber(serialNumber);
            // The same id is written to both location fields of the device.
            backendDevice.setLocationId(locationId);
            backendDevice.setLocationUniqueId(locationId);

            retVal = deviceBackendActions.updateDevice(currentUser.getAuthenticationToken(),
                    backendDevice)
                    .doOnNext(new Action1<Device>() {
                        @Override
                        public void call(Device device) {
                            // The device is saved locally and the listener notified before sensors
                            // are fetched with the unique id from the server response.
                            device.save();
                            if (mListener != null) {
                                mListener.onDeviceCreated(device);
                            }
                            getSensorsForDevice(device.getUniqueId());
                        }
                    })
                    .doOnError(new RestError<Throwable>() {
                        @Override
                        public void onError(Throwable throwable) {
                            L.e(throwable.toString());
                        }
                    });
        }
        return retVal;
    }

    private Observable<Device> createLocationObserver() {
        tmpLocation = getTempLocation();
        Observable<Device> backendObservable;
        backendObservable = locationBackendActions.createLocation(currentUser.getAuthenticationToken(), tmpLocation)
                .flatMap(new Func1<Location, Observable<Location>>() {
                    @Override
                    public Observable<Location> call(Location newLocation) {
                        // Storing the new id in the field means a retry after a later failure goes
                        // straight to device creation instead of making another location.
                        locationId = newLocation.getUniqueId();
                        tmpLocation.setUniqueId(locationId);
                        // The create call only supplies the id. The follow-up update sends the
                        // full temporary location under that id.
                        return locationBackendActions.updateLocation(currentUser.getAuthenticationToken(), tmpLocation);
                    }
                })
                .flatMap(new Func1<Location, Observable<Device>>() {
                    @Override
                    public Observable<Device> call(Location newLocation) {
                        newLocation.save();
                        // Records the new location as the first residence before the device is
                        // created in it.
                        PreferencesManager.getInstance().setFirstResidenceUuid(newLocation.getUniqueId());
                        return createBackendDeviceObservable(newLocation.getUniqueId());
                    }
                });
        return backendObservable;
    }

    private Location getTempLocation() {
        // A stored temporary location is reused but stripped of its id and photo path. Otherwise a
        // new one is named from residenceName.
        Location tmpLocation = new LocationDAO().getTemporaryLocation();
        if (tmpLocation == null) {
            tmpLocation = createNewTmpLocation(residenceName);
        } else {
            clearTempId(tmpLocation);
            getImageFileForResidence(tmpLocation);
        }
        return tmpLocation;
    }

    private Location createNewTmpLocation(String residenceName) {
        Location tmpLocation = new Location();
        updateLocationName(tmpLocation, residenceName);
        return tmpLocation;
    }

    private void updateLocationName(Location tmpLocation, String name) {
        // A null or empty name falls back to the default residence name string.
        tmpLocation.setName(TextUtils.isEmpty(name) ? LeeoApp.getAppContext().getString(R.string.default_residence_name) : name);
    }

    private void clearTempId(Location tmpLocation) {
        // The id is cleared so createLocation sends the location without one. The id from the
        // server response is set on it later.
        tmpLocation.setUniqueId(null);
    }

    private void getImageFileForResidence(Location tmpLocation) {
        String imagePath = tmpLocation.getPhotoUrl();
        // The path is moved into imageFile and removed from the location, so the photo is uploaded
        // after the device exists rather than sent with the location.
        if (imagePath != null) {
            imageFile = new File(imagePath);
            tmpLocation.setPhotoUrl(null);
        }
    }

    public void setPubNubChannel(String pubnubChannel) {
        L.d("setPubNubChannel: " + pubnubChannel);
        this.pubnubChannel = pubnubChannel;
    }

    public void setDeviceName(String deviceName) {
        L.d("setDeviceName: " + deviceName);
        this.deviceName = deviceName;
    }

    public void setDeviceSerialNumber(String serialNumber) {
        L.d("setDeviceSerialNumber: " + serialNumber);
        this.serialNumber = serialNumber;
    }

    public void setResidenceName(String residenceName) {
        L.d("setResidenceName: " + residenceName);
        this.residenceName = residenceName;
    }

    public void setResidenceId(String locationId) {
        L.d("setResidenceId: " + locationId);
        this.locationId = locationId;
    }

    /**
     * Null until an update step has built the device.
     */
    @Nullable
    public Device getBackendDevice() {
        return backendDevice;
    }

    public interface BackendActionsListener {
        void onDeviceCreated(Device device);
        void onCreateFail(Throwable throwable);
    }
}
