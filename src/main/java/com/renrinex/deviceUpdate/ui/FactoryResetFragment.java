/*
 * Shows factory-reset instructions for a device. When the user confirms, it deletes the device on
 * the server, then locally, and opens the new-device flow. The instructions come from a string
 * resource loaded into a WebView. If the device reports a software version in the meantime, it is
 * marked as in normal operation and the host activity refreshes its pages instead.
 */
package com.renrinex.deviceUpdate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.rest.RestDeviceHelper;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.OOBFactoryResetEvent;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.deviceStatus.fragments.DeviceFragmentBase;
import com.renrinex.deviceStatus.fragments.DeviceUIFragment;
import com.renrinex.menu.DeviceMenuActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FactoryResetFragment extends DeviceFragmentBase implements DeviceUIFragment {

    /**
     * Puts the id under the same KEY_FRAGMENT_ID key used by DeviceUpdateFragment's factory.
     */
    public static FactoryResetFragment getInstance(int fragmentId) {
        Bundle args = new Bundle();
        args.putInt("KEY_FRAGMENT_ID", fragmentId);
        FactoryResetFragment fragment = new FactoryResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_factory_reset, container, false);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // Color 0 is fully transparent, letting the layout's background show behind the page.
        webView.setBackgroundColor(0);
        String content = getContext().getResources().getString(R.string.fragment_device_update_screen_reset_instruction_content);
        // The resource string goes to loadUrl, so it must hold a loadable URL rather than raw
        // markup.
        webView.loadUrl(content);
        Button actionButton = (Button) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mixpanel.getEventTracker().sendSimpleEvent(new OOBFactoryResetEvent());
                removeDevice();
            }
        });
        return view;
    }

    private void removeDevice() {
        // The user's token is read without a check, so a signed-in user is required. With no
        // device, the button does nothing.
        User user = UserHelper.getInstance().getCurrentUser();
        final Device  device = getDevice();
        if (device != null) {
            RestDeviceHelper restDeviceHelper = new RestDeviceHelper();
            // The request runs on the io scheduler and its callbacks on the main thread. The local
            // row is deleted only after the server returns the device, and then the new-device
            // search starts. On error the message is only logged, and the local device is kept.
            restDeviceHelper
                    .deleteDevice(user.getAuthenticationToken(), device.getUniqueId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Device>() {
                        @Override
                        public void call(Device deletedDevice) {
                            device.delete();
                            startSearchDevice();
                        }
                    }, new RestError<Throwable>() {
                        @Override
                        public void onError(Throwable throwable) {
                            L.w(throwable.getMessage());
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private void startSearchDevice() {
        DeviceStatusActivity base = (DeviceStatusActivity) getActivity();
        // The activity may be gone or finishing by the time the server answers. Change
        // notifications are switched off before the new-device screen starts.
        if (base != null && !base.isFinishing()) {
            base.setHandleChangeNotification(false);
            Intent intent = DeviceMenuActivity.getStartIntentForNewDevice(base);
            base.startActivity(intent);
        }
    }

    @Override
    public void onDeviceChange(@NonNull Device device) {
        boolean isSoftUpdated = !TextUtils.isEmpty(device.getSoftwareVersion());
        if (isSoftUpdated) {
            // normal operation
            device.setUpdatePhase(-1);
            switchFragment();
        }
    }

    private void switchFragment() {
        // Only refreshes the pages. Unlike DeviceUpdateFragment's switch, it doesn't call loadData
        // first.
        if (isAdded()) {
            DeviceStatusActivity deviceStatusActivity = (DeviceStatusActivity) getActivity();
            deviceStatusActivity.notifyDataSetChanged();
        }
    }

}
