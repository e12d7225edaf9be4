/*
 * Sends the user to the alert history screen whenever an alarm or alert is active. This happens
 * once when the app comes to the foreground, and again each time alertHistoryUpdated is called.
 * The singleton is created lazily and holds no other state; destroy only drops the instance, so
 * the next getInstance builds a new one. The splash screen and the history screen itself are never
 * redirected.
 */
package com.renrinex.alertHistory;

import android.content.Intent;

import com.renrinex.ActivityLifecycleObserver;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.splashScreen.SplashScreenActivity;

public class AlertHistoryWatcher implements ActivityLifecycleObserver.VisibilityObserver {
    private static AlertHistoryWatcher self = null;

    private AlertHistoryWatcher() {
    }

    public static synchronized AlertHistoryWatcher getInstance() {
        if (self == null) {
            self = new AlertHistoryWatcher();
        }

        return self;
    }

    public static synchronized void destroy() {
        self = null;
    }

    @Override
    public void appIsForeground(BaseActivity activity) {
        if(activity instanceof SplashScreenActivity){
            return;
        }

        // The foreground path uses BaseActivity.goToActivity with false. The update path below
        // instead starts a plain Intent from whichever activity is current.
        if (AlertHistoryUtility.isAnyAlertItemActive() && !(activity instanceof AlertHistoryActivity)) {
            activity.goToActivity(AlertHistoryActivity.class, false);
        }
    }

    @Override
    public void appIsBackground(BaseActivity activity) {

    }

    private void goToAlertHistoryActivity(){
        BaseActivity activity = BaseActivity.getCurrentActivity();
        if(activity == null || activity instanceof AlertHistoryActivity
                || activity instanceof SplashScreenActivity){
            return;
        }
        final Intent intent = new Intent(activity, AlertHistoryActivity.class);
        activity.startActivity(intent);
    }

    public void alertHistoryUpdated() {
        if(AlertHistoryUtility.isAnyAlertItemActive()){
            goToAlertHistoryActivity();
        }
    }


}
