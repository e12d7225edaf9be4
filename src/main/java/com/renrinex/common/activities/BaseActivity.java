/*
 * Common base for the app's activities. While started, it listens on the user channel for "reset"
 * updates and opens the soft reset screen for them. While resumed, it receives network state
 * callbacks and is published as the current activity through a static weak reference. It also
 * wraps runtime permission requests as an Observable: subscribing checks the permissions, and when
 * any is missing the subscriber is held until onRequestPermissionsResult delivers a single
 * boolean. The field holds one subscriber, so a second pending request replaces the first.
 */
package com.renrinex.common.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.models.pojo.SoftResetMessage;
import com.renrinex.common.network.NetworkStateHolder;
import com.renrinex.common.pushNotifications.LeeoNotification;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.softReset.SoftResetActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

@SuppressLint({"All activities in project should extend this activity don't use it directly", "Registered"})
public class BaseActivity extends AppCompatActivity implements NetworkStateHolder.NetworkStateListener, UpdateContentListener {
    protected final static int TRANSPARENCY_STATUS_BAR = 1;
    protected final static int SEMI_TRANSPARENCY_STATUS_BAR = 30;
    protected final static int SLIGHTLY_VISIBLE_STATUS_BAR = 21;

    private static final int PERMISSION_REQUEST_CODE = 69;
    // Weak, so this static field does not keep an activity alive. It is set on every resume and
    // cleared on pause, and holds the most recently resumed activity.
    private static WeakReference<BaseActivity> currentActivity;
    // Subscriber of the permission request now shown by the system. It is set when the dialog is
    // requested and reset to null once a result has been delivered to it.
    private Subscriber<? super Boolean> permissionRequestObserver;


    @Override
    protected void onStart() {
        super.onStart();
        dismissNotifications();
        // Paired with the unregister in onStop, so reset updates reach this activity only while it
        // is started.
        UserChannelListener.registerListenerForType("reset", this);
    }

    private void dismissNotifications() {
        LeeoNotification.dismissAllNotifications(BaseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkStateHolder.registerListener(this);
        currentActivity = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        currentActivity.clear();
        // Stores the current time as the welcome-last-shown time on every pause of any subclass.
        PreferencesManager.getInstance().setWelcomeLastShownAt(System.currentTimeMillis());
        NetworkStateHolder.unregisterListener(this);
        super.onPause();
    }

    public void goToActivity(Class clazz) {
        goToActivity(clazz, true);
    }

    // Starts clazz with an explicit intent. If finish is true, this activity is finished and
    // leaves the back stack; the one-argument overload always finishes.
    public void goToActivity(Class clazz, boolean finish) {
        Intent startIntent = new Intent(this, clazz);
        startActivity(startIntent);
        if (finish) {
            finish();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isAnyNetworkAvailable, boolean isWifiConnected, boolean isMobileConnected) {

    }

    public Observable<Boolean> requestForPermissions(@NonNull String requestedPermission) {
        return requestForPermissions(new String[]{requestedPermission});
    }

    // The check runs on each subscription, not when this method is called. Example: asked for
    // camera and storage with only camera granted, storage is collected as missing, so the dialog
    // is requested for the whole array, not just the missing entry.
    public Observable<Boolean> requestForPermissions(@NonNull final String[] requestedPermissions) {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<String> notGrantedPermissions = new ArrayList<>();
                for (String permission : requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(BaseActivity.this, permission) == PackageManager.PERMISSION_DENIED) {
                        notGrantedPermissions.add(permission);
                    }
                }

                // Everything is already granted, so emit true and complete at once without showing
                // any dialog.
                if (notGrantedPermissions.size() == 0) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();

                } else {
                    // Held here; the answer for this subscriber is emitted later from
                    // onRequestPermissionsResult.
                    permissionRequestObserver = subscriber;
                    ActivityCompat.requestPermissions(BaseActivity.this, requestedPermissions, PERMISSION_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are only logged and ignored.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            L.e("unknown request code");
            return;
        }

        // Nothing to notify when no request is pending.
        if (permissionRequestObserver == null) {
            return;
        }

        // Any single denial makes the whole request false; an empty grantResults, as from a
        // cancelled request, counts as a denial.
        if (grantResults.length == 0) {
            permissionRequestObserver.onNext(false);
            permissionRequestObserver = null;
            return;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionRequestObserver.onNext(false);
                permissionRequestObserver = null;
                return;
            }
        }

        // Reached only when every entry in grantResults was granted. Resetting the field stops a
        // later result from reaching the same subscriber.
        permissionRequestObserver.onNext(true);
        permissionRequestObserver = null;
    }


    // Returns null before any resume, after a pause, or once the activity has been garbage
    // collected.
    public static BaseActivity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    @Override
    protected void onStop() {
        UserChannelListener.unregisterListenerForType("reset", this);
        super.onStop();
    }

    @Override
    public void onUpdate(PubNubUpdate pubNubUpdate) {
        // Only reset updates are handled. The cast in showSoftResetActivity requires reset updates
        // to be SoftResetMessage instances and would throw a ClassCastException otherwise.
        if ("reset".equals(pubNubUpdate.getUpdateType())) {
            showSoftResetActivity(pubNubUpdate);
        }

    }


    private void showSoftResetActivity(PubNubUpdate pubNubUpdate) {
        SoftResetMessage softResetMessage = (SoftResetMessage) pubNubUpdate;
        startActivity(SoftResetActivity.getStartIntent(this, softResetMessage.getData().getDevice()));
    }
}
