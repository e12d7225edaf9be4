/*
 * Updates a residence on the backend from the edit screen, or saves a temporary one locally before
 * device discovery. updateLocation shows the loading indicator and merges two request chains. One
 * is an optional image chain: fetch an upload URL, upload the file, delete the local copy, then
 * post an update. The other is a location update whose result is saved locally. Both run on the io
 * scheduler and report on the main thread, where completion shows success and closes the activity,
 * and an error shows a failure message.
 */
package com.renrinex.menu.residenceEdit.helpers;

import android.view.View;

import com.renrinex.R;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.CloudFile;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationApiHelper {
    private final ResidenceCreateEditActivity activity;
    private final RestLocationHelper locationRestHelper;
    /**
     * Found once in the constructor and used by every update call, so the content view must
     * contain R.id.loading_indicator.
     */
    private MessageLoadingIndicator loadingIndicator;

    public LocationApiHelper(final ResidenceCreateEditActivity activity, final View contentView) {
        this.activity = activity;
        locationRestHelper = new RestLocationHelper();

        findViews(contentView);
    }

    private void findViews(final View contentView) {
        loadingIndicator = (MessageLoadingIndicator) contentView.findViewById(R.id.loading_indicator);
    }

    /**
     * The indicator is shown before the requests start so progress is visible while both run. A
     * null newFilePath skips the image upload and sends only the location fields.
     */
    public void updateLocation(final Location locationToUpdate, final String newFilePath) {
        showLoadingIndicator();
        updateLocationOnBackend(locationToUpdate, newFilePath);
    }

    private void updateLocationOnBackend(final Location locationToUpdate, final String newFilePath) {
        final String authToken = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();

        final Observable<?> uploadObservable = getUploadImageObservable(authToken, locationToUpdate, newFilePath);
        final Observable<?> updateObservable = getUpdateLocationObservable(authToken, locationToUpdate);

        // merge subscribes to both chains at once and calls onCompleted only after both finish;
        // the first error from either goes to onError instead. With no new image the upload side
        // is empty, so completion then depends on the location update alone.
        Observable.merge(uploadObservable, updateObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        showSuccessLoadingIndicator();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showFailLoadingIndicator(ErrorMessageWrapper.getErrorMessage(e, R.string.updating_home_information_failed));
                    }

                    // Emitted items are ignored because local saving already happens inside the
                    // update chain.
                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    private Observable getUploadImageObservable(final String authToken, final Location locationToUpdate, final String newFilePath) {
        final Observable observable;
        if (newFilePath != null) {
            final File imageFile = new File(newFilePath);
            // Each step waits for the one before it. The upload URL is requested for the
            // location's unique id, and the file is sent to that URL. The local copy is deleted
            // after the upload emits, and only then is postUpdate sent with the location.
            observable = locationRestHelper.getTargetImageUrl(authToken, locationToUpdate.getUniqueId())
                    .flatMap(new Func1<ImageUrl, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(final ImageUrl imageUrl) {
                            return CloudFile.uploadFile(locationToUpdate.getUniqueId(), imageUrl.getUrl(), imageFile).subscribeOn(Schedulers.io());
                        }
                    })
                    .doOnNext(new Action1<Void>() {
                        @Override
                        public void call(final Void aVoid) {
                            // The result of delete is not checked, so a file that cannot be
                            // removed does not fail the update.
                            imageFile.delete();
                        }
                    })
                    .flatMap(new Func1<Void, Observable<?>>() {
                        @Override
                        public Observable<?> call(final Void aVoid) {
                            return locationRestHelper.postUpdate(authToken, locationToUpdate);
                        }
                    });
        } else {
            observable = Observable.empty();
        }
        return observable;
    }

    private Observable getUpdateLocationObservable(final String authToken, final Location locationToUpdate) {
        // This doOnNext sits before the observeOn in the merged chain, so each returned Location
        // is saved on the emitting thread before results move to the main thread.
        return locationRestHelper.updateLocation(authToken, locationToUpdate)
                .doOnNext(new Action1<Location>() {
                    @Override
                    public void call(final Location location) {
                        location.save();
                    }
                });
    }

    /**
     * Takes the place of a backend update. The location gets the fixed id "tmp" and the local file
     * path as its photo URL, is saved locally, and the flow moves on to device discovery.
     */
    public void createTemporaryLocation(final Location locationToUpdate, final String newFilePath) {
        locationToUpdate.setUniqueId("tmp");
        locationToUpdate.setPhotoUrl(newFilePath);
        locationToUpdate.save();

        startDiscoverDevice();
    }

    private void startDiscoverDevice() {
        // Discovery starts with a null second argument, and this activity is finished so it is no
        // longer on the back stack.
        activity.startActivity(DiscoverAndConnectActivity.getStartIntent(activity, null));
        activity.finish();
    }

    private void showLoadingIndicator() {
        loadingIndicator.startLoading(R.string.updating_home_information);
    }

    private void showSuccessLoadingIndicator() {
        loadingIndicator.onSuccess(R.string.updating_home_information_successful, new Runnable() {
            @Override
            public void run() {
                // The success callback can run when the activity is already finishing, so finish
                // is not called a second time.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    private void showFailLoadingIndicator(final int msg) {
        loadingIndicator.onFail(msg);
    }
}
