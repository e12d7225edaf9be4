/*
 * Base screen for one device's settings page. It takes a device id from the launching intent, or
 * from saved state after recreation. On every start it reloads the device from DeviceDAO and puts
 * the subclass's fragment into the container. A downward swipe finishes the screen with a slide-up
 * exit animation. While resumed, it registers itself and the loaded device with
 * RemoveModelListener, and it unregisters on pause.
 */
package com.renrinex.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.deviceStatus.ui.SwipeGestureDetector;

public abstract class SettingsDetailsActivity extends BaseActivity
        implements SwipeGestureDetector.SwipeGestureDetectorListener, RemoveModelListener.OnDeleteModelListener {

    private GestureDetector gestureDetector;

    private Device device;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        StatusBarUtil.setTranslucent(this, 30);
        getDeviceId(savedInstanceState);
        addTouchGesture();
    }

    /**
     * Saved state wins over the intent, so a recreated activity keeps the id it wrote in
     * onSaveInstanceState; both sources use the "KEY_DEVICE_ID" key that subclasses' start intents
     * fill.
     */
    private void getDeviceId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            deviceId = getIntent().getStringExtra("KEY_DEVICE_ID");
        } else {
            deviceId = savedInstanceState.getString("KEY_DEVICE_ID");
        }
    }

    private void addTouchGesture() {
        gestureDetector = new GestureDetector(this, new SwipeGestureDetector(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadDevice must run before showFragment because subclasses read getDevice inside
        // getContentFragment; a device that is not found leaves the container without a new
        // fragment.
        loadDevice();
        showFragment();
    }

    private void showFragment() {
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replace rather than add, so when onStart runs again after the screen returns to the
            // foreground a fresh fragment swaps in instead of stacking on the old one.
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Nullable
    protected abstract Fragment getContentFragment();

    private void loadDevice() {
        device = new DeviceDAO().getDeviceByUuid(deviceId);
    }

    public Device getDevice() {
        return device;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("KEY_DEVICE_ID", deviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events that no view consumed reach the swipe detector; its result says whether the
        // gesture was handled.
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDownSwipeDetected() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish, so the slide-up exit runs on every finish, not only
        // swipe-triggered ones.
        overridePendingTransition(R.anim.transparent_background, R.anim.slide_up);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the device from the last onStart, which may be null.
        RemoveModelListener.getInstance().addScreen(this, device);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so the listener stops targeting this screen as soon
        // as it pauses.
        RemoveModelListener.getInstance().removeScreen(this);
        super.onPause();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
