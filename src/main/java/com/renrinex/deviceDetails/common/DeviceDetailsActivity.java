/*
 * Hosts a device's details screen. The device id comes from the launching intent or, after
 * recreation, from saved state. Each start reloads the device through DeviceDAO and puts the
 * subclass's content fragment in the container. While resumed, the screen is registered with
 * RemoveModelListener together with that device. A downward swipe, seen by a GestureDetector fed
 * from onTouchEvent, closes the screen with a slide-up animation.
 */
package com.renrinex.deviceDetails.common;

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

public abstract class DeviceDetailsActivity extends BaseActivity
        implements SwipeGestureDetector.SwipeGestureDetectorListener, RemoveModelListener.OnDeleteModelListener{

    private String deviceId;
    private Device device;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        StatusBarUtil.setTranslucent(this, 21);
        getDeviceId(savedInstanceState);
        createTouchGesture();
    }

    /**
     * A fresh launch takes the id from the intent extra; a recreated screen takes the copy that
     * onSaveInstanceState wrote under the same key.
     */
    private void getDeviceId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            deviceId = getIntent().getStringExtra("KEY_DEVICE_ID");
        } else{
            deviceId = savedInstanceState.getString("KEY_DEVICE_ID");
        }
    }

    private void createTouchGesture() {
        gestureDetector = new GestureDetector(this, new SwipeGestureDetector(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The device is loaded before showFragment because subclasses build their fragment from
        // getDevice(); if the device is null, a subclass may return no fragment, and then no
        // transaction runs.
        loadDevice();
        showFragment();
    }

    private void showFragment() {
        Fragment f = getContentFragment();
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace swaps out any fragment left from an earlier start, so each start shows one
            // freshly built fragment.
            ft.replace(R.id.fragment_container, f);
            ft.commit();
        }
    }

    private void loadDevice(){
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
    public boolean onTouchEvent(MotionEvent me) { return gestureDetector.onTouchEvent(me); }

    @Override
    public void onDownSwipeDetected() {
        finish();
    }

    @Nullable
    protected abstract Fragment getContentFragment();

    @Override
    public void finish(){
        super.finish();
        // This is called right after super.finish() so that the given animations take the place of
        // the default exit transition.
        overridePendingTransition(R.anim.transparent_background, R.anim.slide_up);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart runs before this, so the device passed here is the one just loaded, and it may
        // be null.
        RemoveModelListener.getInstance().addScreen(this, device);
    }

    @Override
    protected void onPause() {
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
