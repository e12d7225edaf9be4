package com.renrinex.splashScreen;

import android.content.Intent;
import android.os.Bundle;

import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.pushNotifications.RegistrationIntentService;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.oobe.OOBEActivity;

/**
 * The launcher: a logged-out user goes to authentication; a logged-in one gets the channel
 * listeners and push registration started again, as login does, and is routed on. The extras a
 * notification puts here are handed on to alert history.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserHelper userHelper = UserHelper.getInstance();
        // A logged-out user gets nothing else: no listeners, no push registration and no alert
        // hand-off.
        if (!userHelper.isUserLogged()) {
            goToActivity(AuthenticationActivity.class);
            return;
        }

        // These start before routing, the same way they start after a login.
        UserChannelListener.start(userHelper.getCurrentUser().getUpdatesChannel());
        RemoveModelListener.getInstance().register();
        startService(new Intent(this, RegistrationIntentService.class));

        OOBEActivity.startOrRedirect(this);
        // Alert history is started after startOrRedirect, with all of this intent's extras copied
        // over.
        if (getIntent().hasExtra(AlertHistoryActivity.ALERT_ITEM_UUID)) {
            Intent alertIntent = new Intent(this, AlertHistoryActivity.class);
            alertIntent.putExtras(getIntent());
            startActivity(alertIntent);
        }
    }
}
