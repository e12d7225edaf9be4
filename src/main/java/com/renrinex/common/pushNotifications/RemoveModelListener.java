/*
 * Tells open screens when the model they display has been removed. Screens register through
 * addScreen together with their Device or Location. Once register has hooked this singleton to
 * device and location updates from UserChannelListener, each update looks each model up in the
 * local database. The first model found missing gets a delete dialog on its screen's activity,
 * whose button restarts the device status flow and finishes the task's activities.
 */
package com.renrinex.common.pushNotifications;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.dialogs.DeleteDialog;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.deviceStatus.DeviceStatusActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoveModelListener implements UpdateContentListener {

    /**
     * Screens are keys, so adding a screen again replaces its model. HashMap iteration order is
     * unspecified, so which screen is checked first is unspecified too.
     */
    private HashMap<OnDeleteModelListener, Model> screenList;
    private final DeviceDAO deviceDAO;
    private final LocationDAO locationDAO;

    public static final int GO_STATUS = 0;
    public static final int GO_MENU = 1;
    public static final int GO_MENU_IF_NO_DEVICES = 2;

    private static class SingletonHolder {
        private static final RemoveModelListener instance = new RemoveModelListener();
    }

    public static RemoveModelListener getInstance() {
        return RemoveModelListener.SingletonHolder.instance;
    }

    private RemoveModelListener() {
        this.screenList = new HashMap<>();
        deviceDAO = new DeviceDAO();
        locationDAO = new LocationDAO();
    }

    /**
     * Drops any earlier registration of this listener before adding both update types again.
     */
    public void register() {
        unregister();
        UserChannelListener.registerListenerForType(UPDATE_TYPE_LOCATIONS, this);
        UserChannelListener.registerListenerForType(UPDATE_TYPE_DEVICES, this);
    }

    public void unregister() {
        UserChannelListener.unregisterListenerForType(UPDATE_TYPE_LOCATIONS, this);
        UserChannelListener.unregisterListenerForType(UPDATE_TYPE_DEVICES, this);
    }

    public void addScreen(OnDeleteModelListener screen, Model model) {
        this.screenList.put(screen, model);
    }

    public void removeScreen(OnDeleteModelListener screen) {
        this.screenList.remove(screen);
    }

    @Override
    public void onUpdate(PubNubUpdate update) {
        // With no screens registered, the update is ignored without touching the database.
        if (!screenList.isEmpty()) {
            checkScreens(update);
        }
    }

    private void checkScreens(PubNubUpdate update) {
        boolean isModelDeleted;
        int type;
        String name;
        for (Map.Entry<OnDeleteModelListener, Model> entry : screenList.entrySet()) {
            isModelDeleted = false;
            type = 0;
            name = "";
            Model model = entry.getValue();
            boolean isLocationUpdate = UPDATE_TYPE_LOCATIONS.equals(update.getUpdateType());
            boolean isDeviceUpdate = UPDATE_TYPE_DEVICES.equals(update.getUpdateType());

            // A device screen is checked on both device and location updates, a location screen
            // only on location updates; other update types change nothing.
            if ((isDeviceUpdate || isLocationUpdate) && model instanceof Device) {
                Device device = (Device) model;
                type = GO_STATUS;
                name = TextUtils.isEmpty(device.getName()) ? "" : device.getName();

                // An empty device table counts as deletion without a lookup by UUID; a device with
                // no UUID (alert history's) counts as deleted only then.
                if (isDevicesListEmpty()) {
                    isModelDeleted = true;
                } else {
                    isModelDeleted = !TextUtils.isEmpty(device.getUniqueId()) && deviceDAO.getDeviceByUuid(device.getUniqueId()) == null;
                }
            } else if (isLocationUpdate && model instanceof Location) {
                Location location = (Location) model;
                type = GO_MENU;
                // A location counts as deleted when the lookup by its UUID finds nothing; its name
                // goes to the dialog as is, without the empty check used for devices.
                isModelDeleted = locationDAO.getLocation(location.getUniqueId()) == null;
                name = location.getName();
            }

            if (isModelDeleted) {
                showDeleteDialog(type, name, entry.getKey());
                // Only one dialog is shown per update: the loop stops at the first deleted model,
                // and other stale screens wait for a later update.
                break;
            }

        }
    }

    private void showDeleteDialog(final int type, final String name, final OnDeleteModelListener onDeleteModelListener) {
        DialogInterface.OnClickListener dismissListener = createDismissListener(onDeleteModelListener);
        createDeleteDialog(type, name, onDeleteModelListener, dismissListener);
    }

    private DialogInterface.OnClickListener createDismissListener(final OnDeleteModelListener onDeleteModelListener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity context = onDeleteModelListener.getActivity();
                Intent intent;
                // The target comes from the screen's getPosition, not from the dialog type:
                // GO_MENU opens the menu intent, and any other value, GO_MENU_IF_NO_DEVICES
                // included, opens DeviceStatusActivity plainly.
                switch (onDeleteModelListener.getPosition()) {
                    case GO_MENU:
                        intent = DeviceStatusActivity.getStartMenuIntent(context);
                        break;
                    default:
                        intent = new Intent(context, DeviceStatusActivity.class);
                        break;
                }
                context.startActivity(intent);
                // finishAffinity closes the current activity and those below it in the task that
                // share its affinity, so the restarted screen is not stacked on the removed
                // model's screens.
                context.finishAffinity();
            }
        };
    }

    private void createDeleteDialog(final int type, final String name, final OnDeleteModelListener onDeleteModelListener, final DialogInterface.OnClickListener clickListener) {
        // getActivity must return a BaseActivity or this cast throws; the dialog is posted to the
        // UI thread because fragments can only be shown there.
        final BaseActivity activity = (BaseActivity) onDeleteModelListener.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeleteDialog deleteDialog = new DeleteDialog();
                deleteDialog.setType(type);
                deleteDialog.setClickListener(clickListener);
                deleteDialog.setModelName(name);
                deleteDialog.show(activity.getSupportFragmentManager());
            }
        });
    }

    private boolean isDevicesListEmpty() {
        List<Device> devicesList = deviceDAO.getAllDevices();
        return devicesList.isEmpty();
    }

    private boolean locationHasDevices(String locationID) {
        List<Device> devicesList = deviceDAO.getDevicesForLocation(locationID);
        return !devicesList.isEmpty();
    }

    /**
     * Implemented by screens that can lose their model: getActivity hosts the dialog and starts
     * the navigation, and getPosition chooses where it goes.
     */
    public interface OnDeleteModelListener {
        public Activity getActivity();
        public int getPosition();
    }

}
