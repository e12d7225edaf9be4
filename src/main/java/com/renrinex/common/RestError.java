/*
 * Handles errors from RxJava streams as an Action1: call asks RestErrorUtils for a code and passes
 * anything but 401 to the subclass's onError. A 401 never reaches onError and instead starts a
 * local sign-out: the current user is cleared, the PubNub user channel and its GCM registration
 * are dropped along with Mixpanel tracking state, the authentication screen opens as a fresh task,
 * the model and user-channel listeners are stopped, and every Alarm, Alert and User row is
 * deleted.
 */
package com.renrinex.common;

import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.Delete;
import com.renrinex.LeeoApp;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.pushNotifications.PubnubManager;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.tracking.Mixpanel;

import rx.functions.Action1;

public abstract class RestError<T> implements Action1<T>, RestErrorCods {

    public abstract void onError(T error);

    @Override
    public void call(T error) {
        int errorCode = RestErrorUtils.getErrorCode(error);
        switch (errorCode) {
            case HTTP_UNAUTHORIZED_CODE:
                onUnauthorizedError();
                break;
            default:
                onError(error);
                break;
        }
    }

    private void onUnauthorizedError() {
        clearUser();
        clearPubNub();
        startAuthActivity();
        removeListeners();
        clearAllTables();
    }

    private void clearUser() {
        UserHelper.getInstance().clearUser();
    }

    private void clearPubNub() {
        PubnubManager.getManager().unsubscribeFromUserChannel();
        PubnubManager.getManager().unregisterGcmForChannel();
        Mixpanel.getEventTracker().clear();
    }

    private void startAuthActivity() {
        Context context = LeeoApp.getAppContext();
        Intent authIntent = new Intent(context, AuthenticationActivity.class);
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK;
        // FLAG_ACTIVITY_CLEAR_TASK removes the existing task's activities, so Back cannot return
        // to the signed-in screens.
        authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(authIntent);
    }

    private void removeListeners() {
        RemoveModelListener.getInstance().unregister();
        UserChannelListener.stop();
    }

    private void clearAllTables() {
        new Delete().from(Alarm.class).execute();
        new Delete().from(Alert.class).execute();
        new Delete().from(User.class).execute();
    }
}
