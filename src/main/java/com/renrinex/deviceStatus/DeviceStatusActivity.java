/*
 * Hosts the device status screen: it loads every device and location from the DAOs, builds the
 * header, bottom bar and content components, and on each resume picks which device page to show.
 * When the content component reports a selected device, the screen restarts sensor readings
 * through DeviceReadingsActions, whose updates flow back into the content component. Lifecycle
 * order matters: onCreate builds the background and readings helper, and onStart loads data and
 * components before onResume reads devicesList and the components. A "devices" push update
 * received while resumed reloads the data and refreshes the content.
 */
package com.renrinex.deviceStatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.components.DeviceBackgroundComponent;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.Temperature;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.common.utils.TemperatureUtils;
import com.renrinex.deviceStatus.components.BottomBarComponent;
import com.renrinex.deviceStatus.components.ContentComponent;
import com.renrinex.deviceStatus.components.HeaderBarComponent;
import com.renrinex.deviceStatus.fragments.DeviceReadingsActions;
import com.renrinex.deviceStatus.fragments.WelcomeContentHelper;
import com.renrinex.deviceStatus.ui.SwipeGestureDetector;
import com.renrinex.deviceUpdate.ui.DeviceUpdateFragment;
import com.renrinex.menu.DeviceMenuActivity;

import java.util.List;

public class DeviceStatusActivity extends BaseActivity implements ContentComponent.OnContentChangeListener,
        SwipeGestureDetector.SwipeGestureDetectorListener, UpdateContentListener {

    public static final int FIRST_POSITION = 0;

    /**
     * Set only by onDeviceChange, so it stays null until the content component reports a device;
     * several methods guard against that.
     */
    private Device currentSelectedDevice;

    private DeviceBackgroundComponent backgroundComponent;
    private List<Device> devicesList;
    private List<Location> locationList;
    /**
     * Filled from saved state or on pause, used by the next onResume to restore the page, then
     * cleared by resetDeviceId.
     */
    private String lastSelectedDeviceID;
    /**
     * Page position taken from a DEVICE_REQUEST_CODE result; consumed and cleared on the next
     * resume.
     */
    private Integer resultWithDevice;
    private HeaderBarComponent headerBarComponent;
    private BottomBarComponent bottomBarComponent;
    private ContentComponent contentComponent;
    private DeviceReadingsActions deviceReadings;
    /**
     * When false, an empty device list refreshes the content instead of opening
     * DeviceMenuActivity; every onResume sets it back to true.
     */
    private boolean handleNotification = true;
    /**
     * Gates restarting sensor readings on network changes so they only run while the screen is in
     * the foreground.
     */
    private boolean isResumed;
    private View contentView;

    public static final String LAST_SELECTED_DEVICE_ID = "LAST_SELECTED_DEVICE_ID";
    public static final int DEVICE_REQUEST_CODE = 7;
    public static final String KEY_MENU = "KEY_MENU";

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is reused and the activities
     * above it are closed; the device ID extra is read and removed on the next resume.
     */
    public static Intent getStartIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceStatusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_DEVICE_ID", deviceId);
        return intent;
    }

    /**
     * The KEY_MENU extra makes onResume open the menu, and it is removed so it takes effect once.
     */
    public static Intent getStartMenuIntent(Context context) {
        Intent intent = new Intent(context, DeviceStatusActivity.class);
        intent.putExtra(KEY_MENU, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status_layout);
        contentView = findViewById(R.id.content_container);
        initStatusBar();
        initBackground();
        initReadingsHelper();
        restoreDeviceId(savedInstanceState);
    }

    private void initStatusBar() {
        StatusBarUtil.setTransparent(this);
    }

    private void restoreDeviceId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastSelectedDeviceID = savedInstanceState.getString(LAST_SELECTED_DEVICE_ID);
        }
    }

    private void initReadingsHelper() {
        // Each device update is passed to the content component, which exists only once onStart
        // has run.
        deviceReadings = new DeviceReadingsActions(new DeviceReadingsActions.DeviceUpdateListener() {
            @Override
            public void onDeviceUpdate(final Device updatedDevice) {
                updateDeviceStatusContentFragment(updatedDevice);
            }
        });
    }

    private void updateDeviceStatusContentFragment(final Device device) {
        contentComponent.updateDeviceStatus(device);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadData();
        initComponents();
    }

    private void initComponents() {
        View rootView = findViewById(android.R.id.content);
        bottomBarComponent = new BottomBarComponent(this, rootView);
        headerBarComponent = new HeaderBarComponent(this, rootView);
        contentComponent = new ContentComponent(this, rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        setHandleChangeNotification(true);
        // Because of short-circuit evaluation, the menu extra is checked and consumed only when
        // the list is not empty.
        if (devicesList.isEmpty() || hasStartMenuExtras(getIntent())) {
            headerBarComponent.startMenuActivity();
        } else {
            contentView.setVisibility(View.VISIBLE);
            int positionToShow = getPositionToShow();
            // Cleared after the position is computed, so a saved ID or activity result is applied
            // only once.
            resetDeviceId();
            contentComponent.showFragmentOnPosition(positionToShow);
            markWelcomeFragment();
        }
        // Paired with the unregister calls in onPause, so push updates arrive only while the
        // screen is resumed.
        UserChannelListener.registerListenerForType("devices", this);
    }

    /**
     * Reads and removes the extra so the menu opens once per intent, not on every resume.
     */
    private boolean hasStartMenuExtras(Intent intent) {
        boolean hasExtra = intent.hasExtra(KEY_MENU);
        intent.removeExtra(KEY_MENU);
        return hasExtra;
    }

    /**
     * Flags the current device to show the welcome content when WelcomeContentHelper decides
     * enough time has passed since it was last shown.
     */
    private void markWelcomeFragment() {
        if (currentSelectedDevice != null) {
            long lastShownTime = PreferencesManager.getInstance().getWelcomeLastShownAt();
            boolean shouldShowWelcomeScreen = WelcomeContentHelper.showIfTimeIsUp(lastShownTime);
            currentSelectedDevice.setWelcomeDevice(shouldShowWelcomeScreen);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindViews();
    }

    private void unbindViews() {
        headerBarComponent.unbindViews();
    }

    /**
     * Priority: an intent device ID, then an activity result, then a saved ID, else the first
     * page; for example, a returned result wins over a saved ID.
     */
    private int getPositionToShow() {
        final int devicePosition;
        if (getIntent().hasExtra("KEY_DEVICE_ID")) {
            devicePosition = getDevicePositionFromIntent(getIntent());
        } else if (resultWithDevice != null) {
            devicePosition = resultWithDevice;
        } else if (!TextUtils.isEmpty(lastSelectedDeviceID)) {
            devicePosition = getDevicePositionFromID();
        } else {
            devicePosition = FIRST_POSITION;
        }
        return devicePosition;
    }

    private int getDevicePositionFromID() {
        return findDevicePosition(lastSelectedDeviceID);
    }

    /**
     * The extra is removed so it applies once; a missing ID gives position 0.
     */
    private int getDevicePositionFromIntent(Intent intent) {
        int devicePosition = FIRST_POSITION;
        String deviceID = intent.getStringExtra("KEY_DEVICE_ID");
        if (deviceID != null) {
            intent.removeExtra("KEY_DEVICE_ID");
            devicePosition = findDevicePosition(deviceID);
        }
        return devicePosition;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        stopSensorData();
        storeCurrentDeviceId();
        UserChannelListener.unregisterListenerForType("devices", this);
        UserChannelListener.unregisterListenerForType("reset", this);
        super.onPause();
    }

    /**
     * onResume makes the content visible again when devices exist.
     */
    public void hideView() {
        contentView.setVisibility(View.GONE);
    }

    private void storeCurrentDeviceId() {
        if (currentSelectedDevice != null) {
            lastSelectedDeviceID = currentSelectedDevice.getUniqueId();
        }
    }

    @Override
    public void onDeviceChange(Device device) {
        currentSelectedDevice = device;
        stopSensorData();
        startSensorReadings(device);
    }

    @Override
    public void onTemperatureChange(float temperature) {
        backgroundComponent.smoothMoveToTemperature(temperature);
    }

    @Override
    public void onBackgroundPositionChange(float position) {
        backgroundComponent.setBackgroundPosition(position);
    }

    @Override
    public void showMoistureGraphic(float alpha) {
        backgroundComponent.showMoistureGraphic(alpha);
    }

    @Override
    public void onDownSwipeDetected() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    private void initBackground() {
        View contentView = findViewById(android.R.id.content);
        backgroundComponent = new DeviceBackgroundComponent(contentView);
    }

    /**
     * Replaces both lists; called on start, after a device result and on "devices" push updates.
     */
    public void loadData() {
        devicesList = new DeviceDAO().getAllDevices();
        locationList = new LocationDAO().getAllLocations();
    }

    public Device getCurrentDevice() {
        return currentSelectedDevice;
    }

    @Nullable
    public Device getDevice(int deviceListPosition) {
        // Returns null when the list isn't loaded or the position is past its end.
        return devicesList != null && devicesList.size() > deviceListPosition ? devicesList.get(deviceListPosition) : null;
    }

    @Nullable
    public List<Device> getDevicesList() {
        return devicesList;
    }

    public int getDeviceListSize() {
        return devicesList != null ? devicesList.size() : 0;
    }

    /**
     * Linear search; returns null when no location matches, which the header receives as is.
     */
    @Nullable
    public Location getLocationById(String locationUniqueId) {
        for (Location location : locationList) {
            if (location.getUniqueId().equals(locationUniqueId)) {
                return location;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEVICE_REQUEST_CODE && resultCode == RESULT_OK) {
            loadData();
            resultWithDevice = getDevicePositionFromIntent(data);
        }
    }

    private void resetDeviceId() {
        resultWithDevice = null;
        lastSelectedDeviceID = null;
    }

    /**
     * An unknown ID is logged and mapped to 0, so the first device is shown.
     */
    private int findDevicePosition(String deviceID) {
        for (int position = 0; position < devicesList.size(); position++) {
            Device device = devicesList.get(position);
            if (device.getUniqueId().equals(deviceID)) {
                return position;
            }
        }
        L.e("device not found with this id: " + deviceID);
        return 0;
    }

    /**
     * With no devices left and handling enabled, the user is sent to DeviceMenuActivity; otherwise
     * the pages are refreshed.
     */
    public void notifyDataSetChanged() {
        if (devicesList.isEmpty() && handleNotification) {
            startActivity(new Intent(this, DeviceMenuActivity.class));
        } else {
            contentComponent.notifyDataSetChanged();
        }
    }

    /**
     * The header and page indicator are hidden while the device is in update phase UPDATE_3.
     */
    public void updateHeader(Device currentDevice) {
        Location location = getLocationById(currentDevice.getLocationUniqueId());
        headerBarComponent.showHeader(currentDevice.getUpdatePhase() != DeviceUpdateFragment.UPDATE_3);
        headerBarComponent.setLocationName(location);
        headerBarComponent.setDeviceName(currentDevice.getName());
        contentComponent.showPageIndicator(currentDevice.getUpdatePhase() != DeviceUpdateFragment.UPDATE_3);
    }

    /**
     * The bar shows only when a software version is known and the device is not sensing, and it is
     * enabled only while the device is connected.
     */
    public void updateBottomBar(Device device) {
        boolean hasSoftwareVersion = !TextUtils.isEmpty(device.getSoftwareVersion());
        bottomBarComponent.showBottomBar(hasSoftwareVersion && !device.isShowSensing());
        bottomBarComponent.setBottomBarEnabled(device.isConnected());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveCurrentDeviceId(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveCurrentDeviceId(Bundle outState) {
        if (currentSelectedDevice != null) {
            outState.putString(LAST_SELECTED_DEVICE_ID, currentSelectedDevice.getUniqueId());
        }
    }

    public void stopSensorData() {
        deviceReadings.stopGettingSensorData();
        deviceReadings.unsubscribeForChannel();
    }

    public void startSensorReadings(Device device) {
        deviceReadings.subscribeForChannel(device);
        deviceReadings.startGettingSensorData();
    }

    @Override
    public void onUpdate(PubNubUpdate pubNubUpdate) {
        if ("devices".equals(pubNubUpdate.getUpdateType())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                    notifyDataSetChanged();
                }
            });
        } else if ("reset".equals(pubNubUpdate.getUpdateType())) {
            unregisterForPubNubUpdate();
            super.onUpdate(pubNubUpdate);
        }
    }

    private void unregisterForPubNubUpdate() {
        UserChannelListener.unregisterListenerForType("devices", this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean networkAvailable, boolean isWifiConnected, boolean isMobileConnected) {
        if (isResumed && networkAvailable && currentSelectedDevice != null) {
            stopSensorData();
            startSensorReadings(currentSelectedDevice);
        } else {
            stopSensorData();
        }
    }

    public void setHandleChangeNotification(boolean handleChangeNotification) {
        handleNotification = handleChangeNotification;
    }

    /**
     * The temperature is mapped to a range, then to a gradient position scaled by the background
     * height.
     */
    public float getBackgroundPositionForTemperature(float temperature) {
        int height = backgroundComponent.getHeight();
        Temperature.TempRange range = TemperatureUtils.getTempRange(temperature);
        return TemperatureUtils.getGradientPositionForRange(range, height);
    }
}
