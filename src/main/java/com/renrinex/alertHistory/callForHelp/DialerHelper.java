/*
 * Places a phone call from an activity. An empty number is ignored; otherwise CALL_PHONE
 * permission is requested through the activity's reactive permission request. When the permission
 * is granted, a tel: intent is started if an installed app can handle it. When it is denied, an
 * explanation dialog is shown unless the activity is finishing.
 */
package com.renrinex.alertHistory.callForHelp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.debug.L;
import com.renrinex.common.dialogs.AlertDialogPresenter;

import rx.functions.Action1;

public class DialerHelper {

    /**
     * Prefix for the call URI, so the number 12345 becomes tel:12345.
     */
    private static final String CALL_URI_PREFIX = "tel:";
    private BaseActivity activity;


    public DialerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void startCall(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        activity.requestForPermissions(Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            startCallIntent(phoneNumber);
                        } else {
                            showPermissionDenialDialog();
                        }
                    }
                });


    }

    private void startCallIntent(String phoneNumber) {
        Intent intent = createCallIntentForNumber(phoneNumber);
        // resolveActivity returns null when no app handles ACTION_CALL, and the toast is shown
        // instead of a failing start. A SecurityException from startActivity is logged rather than
        // thrown.
        if (isIntentDeliverable(intent)) {
            try {
                activity.startActivity(intent);
            } catch (SecurityException e) {
                L.e("security exception while starting a call");
            }
        } else {
            Toast.makeText(activity, "No Application available to handle action", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isIntentDeliverable(Intent intent) {
        PackageManager packageManager = activity.getPackageManager();
        return intent.resolveActivity(packageManager) != null;
    }

    private Intent createCallIntentForNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(CALL_URI_PREFIX + phoneNumber));
        return intent;
    }

    private void showPermissionDenialDialog() {
        // Skipped for a finishing activity, whose window can no longer host a dialog.
        if(!activity.isFinishing()) {
            AlertDialogPresenter.show(activity, R.string.permission_reject_title, R.string.permission_reject_call_msg,
                    R.string.ok, 0, null, null);
        }
    }
}
