/*
 * Owns the menu's list area: it binds the list, the empty-state text and the loading indicator,
 * feeds LocationListAdapter the flat location/device list, and handles the adapter's callbacks.
 * Selecting a device finishes the activity with RESULT_OK and the device id. Location, edit and
 * footer clicks open screens on DeviceMenuActivity. Delete asks for confirmation, calls the REST
 * delete, then removes the local record and asks the fragment to reload. Every callback first
 * checks that the fragment is still added, and at most one delete request is held, cancelled by a
 * newer delete or by onPause.
 */
package com.renrinex.menu.menuMain.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.dialogs.AlertDialogPresenter;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.rest.RestDeviceHelper;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.menu.DeviceMenuActivity;
import com.renrinex.menu.menuMain.MenuMainFragment;
import com.renrinex.menu.menuMain.ui.LocationListAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ContentComponent implements LocationListAdapter.LocationListListener {

    private static final String DIALOG_FRAGMENT_TAG = "dialog_delete_device_tag";

    /**
     * These fields are package-private so the binder in this package can assign them, and they are
     * null after unbindViews.
     */
    @Bind(R.id.menu_main_content_device_list)
    RecyclerView deviceListView;
    @Bind(R.id.menu_main_content_missing_residence_text)
    TextView missingResidenceMessage;
    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;

    /**
     * Holds the in-flight delete request, or null when none is pending.
     */
    @Nullable
    private Subscription deviceActionSubscription;

    private LocationListAdapter adapter;

    private final MenuMainFragment menuFragment;

    public ContentComponent(MenuMainFragment menuFragment, View rootView){
        this.menuFragment = menuFragment;

        // Binding must come first because initAdapter uses deviceListView.
        bindViews(rootView);
        initAdapter(rootView.getContext());
    }

    private void bindViews(View rootView){
        ButterKnife.bind(this, rootView);
    }

    private void initAdapter(Context context){
        // The adapter starts empty; its rows are replaced wholesale by swipeData.
        adapter = new LocationListAdapter(context, new ArrayList<Object>(), this);
        // Single mode lets only one swipe row be open at a time.
        adapter.setMode(Attributes.Mode.Single);
        deviceListView.setLayoutManager(new LinearLayoutManager(context));
        deviceListView.setAdapter(adapter);
    }

    @Override
    public void onLocationClick(Location location) {
        // The isAdded check keeps getActivity from being used while the fragment is detached, when
        // it can return null.
        if(menuFragment.isAdded()) {
            DeviceMenuActivity activity = (DeviceMenuActivity)menuFragment.getActivity();
            activity.showResidenceSettingsFragment(location);
        }
    }

    @Override
    public void onDeviceSelect(Device device) {
        if(menuFragment.isAdded()) {
            DeviceMenuActivity activity = (DeviceMenuActivity)menuFragment.getActivity();
            Bundle bundle = new Bundle();
            // The caller of this activity reads the chosen device id under the "KEY_DEVICE_ID"
            // key; the activity's own launching intent is reused as the result intent.
            bundle.putString("KEY_DEVICE_ID", device.getUniqueId());
            Intent returnIntent = activity.getIntent();
            returnIntent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    @Override
    public void onDeviceEditClick(Device device) {
        if(menuFragment.isAdded()) {
            DeviceMenuActivity activity = (DeviceMenuActivity)menuFragment.getActivity();
            activity.showEditDeviceFragment(device);
        }
    }

    @Override
    public void onDeviceDeleteClick(final Device clickedDevice) {
        if(menuFragment.isAdded()) {
            // The message and the token are read when delete is clicked, and the confirm action
            // uses those captured values.
            final String deleteIndicateMessage = ((DeviceMenuActivity) menuFragment.getActivity()).getString(R.string.deleting_device);
            final String userToken = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
            AlertDialogPresenter.show(menuFragment.getContext(), R.string.delete_device, R.string.delete_room_confirmation,
                    R.string.delete, R.string.cancel, new Runnable() {
                        @Override
                        public void run() {
                            // The spinner starts before the request and is replaced by onSuccess
                            // or onFail when the request ends.
                            loadingIndicator.startLoading(deleteIndicateMessage);
                            deleteDevice(userToken, clickedDevice);
                        }
                    }, null);
        }
    }

    private void deleteDevice(@NonNull String userToken, @NonNull final Device clickedDevice) {
        // A second delete cancels the first request, so only the latest result updates the UI.
        unsubscribeDeviceActions();

        deviceActionSubscription = new RestDeviceHelper()
                .deleteDevice(userToken, clickedDevice.getUniqueId())
                .subscribe(new Action1<Device>() {
                               @SuppressWarnings("ResultOfMethodCallIgnored")
                               @Override
                               public void call(Device device) {
                                   // The local record is removed only after the server succeeds,
                                   // and refreshData then reloads from the database so the row
                                   // disappears.
                                   clickedDevice.delete();
                                   menuFragment.refreshData();
                                   showDeleteSuccessMessage();
                               }
                           },
                        new RestError<Throwable>(){
                            @Override
                            public void onError(Throwable e) {
                                // The wrapper picks a message resource from the error, using
                                // deleting_device_failed as the fallback.
                                showDeleteFailMessage(ErrorMessageWrapper.getErrorMessage(e, R.string.deleting_device_failed));
                            }
                        });
    }

    private void showDeleteSuccessMessage() {
        String deleteIndicateMessage = menuFragment.getString(R.string.deleting_device_successful);
        loadingIndicator.onSuccess(deleteIndicateMessage);
    }

    /**
     * Takes a string resource id, unlike onSuccess, which receives an already resolved string.
     */
    private void showDeleteFailMessage(@StringRes int msgId) {
        loadingIndicator.onFail(msgId);
    }

    @Override
    public void onFooterClick() {
        if(menuFragment.isAdded()) {
            DeviceMenuActivity activity = (DeviceMenuActivity)menuFragment.getActivity();
            activity.startDiscoverAndConnectActivity();
        }
    }

    /**
     * Swipe data for content adapter
     */
    public void swipeData(List<Object> itemsFromDb) {
        // Null or empty input shows the message and clears the adapter's previous rows.
        if (itemsFromDb == null || itemsFromDb.isEmpty()) {
            showMissingResidenceMessage(true);
            adapter.swipeData(new ArrayList<Object>());
        } else {
            showMissingResidenceMessage(false);
            adapter.swipeData(itemsFromDb);
        }
    }

    /**
     * Show/Hide missing residence text
     */
    private void showMissingResidenceMessage(boolean show) {
        if (show){
            missingResidenceMessage.setVisibility(View.VISIBLE);
        } else {
            missingResidenceMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Stop all pending network requests
     */
    public void onPause() {
        // Called from the fragment's onPause; cancelling drops the pending delete's callbacks.
        unsubscribeDeviceActions();
    }

    private void unsubscribeDeviceActions() {
        if (deviceActionSubscription != null) {
            deviceActionSubscription.unsubscribe();
            deviceActionSubscription = null;
        }
    }

    /**
     * Called from the fragment's onDestroyView; afterwards the bound view fields are null.
     */
    public void unbindViews(){
        ButterKnife.unbind(this);
    }
}
