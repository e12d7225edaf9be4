/*
 * Handles the cancel button of the discover-and-connect header. If the host activity holds a
 * device, that device is deleted on the server with the current user's token and, on success, also
 * from the local database; otherwise nothing is deleted. Both the success and the error callback
 * end by going back through the activity, so a failed delete still leaves the screen. The
 * component keeps no state besides the activity and the button.
 */
package com.renrinex.discoverAndConnect.common.components;

import android.view.View;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.rest.RestDeviceHelper;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CancelableHeaderComponent {

    private final DiscoverAndConnectActivity parentActivity;

    private Button cancelButton;


    public CancelableHeaderComponent(DiscoverAndConnectActivity parentActivity, View rootView) {
        this.parentActivity = parentActivity;
        initViews(rootView);
        attachListeners();
    }


    private void initViews(View rootView) {
        cancelButton = (Button) rootView.findViewById(R.id.dc_header_cancel_button);
    }

    private void attachListeners() {
        cancelButton.setOnTouchListener(new BounceTouchEffectBig());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device held by the activity there is nothing to remove, so cancel only
                // navigates back.
                final Device device = parentActivity.getDevice();
                if (device == null) {
                    goBack();
                } else {
                    deleteDevice(device);
                }
            }
        });
    }

    private void deleteDevice(final Device device) {
        final User currentUser = UserHelper.getInstance().getCurrentUser();
        // The request runs on the io scheduler. The local row is removed only after the server
        // reports success; on error the local record is kept and only a warning is logged.
        new RestDeviceHelper().deleteDevice(currentUser.getAuthenticationToken(),
                device.getUniqueId())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Device>() {
                    @Override
                    public void call(Device responseDevice) {
                        deleteDbDevice(device.getUniqueId());
                        goBack();
                    }
                }, new RestError<Throwable>() {
                    @Override
                    public void onError(Throwable throwable) {
                        L.w(throwable.getMessage());
                        goBack();
                    }
                });
    }

    private void deleteDbDevice(final String uniqueId) {
        // Looks up the local record by the same unique id that was sent to the server, then
        // deletes it.
        final Device device = new DeviceDAO().getDeviceByUuid(uniqueId);
        device.delete();
    }

    private void goBack() {
        parentActivity.onBackPressed();
    }
}
