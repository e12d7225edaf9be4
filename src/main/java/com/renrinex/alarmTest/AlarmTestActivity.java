/*
 * Runs an alarm test for one location, known only by the unique id carried in the start intent and
 * kept in saved state. Each onStart reloads the location from LocationDAO, shows the ready screen
 * and builds a TestSessionHelper for the current user. onResume either ends with a dialog when the
 * location is already in test mode, or registers for removal notices and starts the keep-alive
 * interval, which onPause stops. The public show methods swap the ready, success, fail,
 * add-contact and help fragments in one container. Network loss drops the test back to the ready
 * screen.
 */
package com.renrinex.alarmTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.alarmTest.alarmTestAddContact.AlarmTestAddContactFragment;
import com.renrinex.alarmTest.alarmTestFail.AlarmTestFailFragment;
import com.renrinex.alarmTest.alarmTestReady.AlarmTestReadyFragment;
import com.renrinex.alarmTest.alarmTestSuccess.AlarmTestSuccessFragment;
import com.renrinex.alarmTest.common.TestSessionHelper;
import com.renrinex.common.activities.MultiFragmentActivity;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.fragments.HelpFragment;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.AlarmTestEvent;
import com.renrinex.common.ui.MessageLoadingIndicator;

public class AlarmTestActivity
        extends MultiFragmentActivity
        implements RemoveModelListener.OnDeleteModelListener {

    /**
     * One key serves as both the intent extra and the saved-state entry, so readData can read the
     * id from either place.
     */
    private static final String KEY_LOCATION_DATA = "KEY_LOCATION_DATA";
    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;
    private Location location;
    private String locationID;
    private TestSessionHelper testSessionHelper;

    /**
     * Set only between a non-test-mode onResume and onPause; network changes are ignored while it
     * is false.
     */
    private boolean isResumed = false;

    /**
     * Only the id travels in the intent; the full Location is reloaded from LocationDAO in
     * onStart.
     */
    public static Intent getStartIntent(Context from, Location location) {
        Intent intent = new Intent(from, AlarmTestActivity.class);
        intent.putExtra(KEY_LOCATION_DATA, location.getUniqueId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_test_layout);
        StatusBarUtil.setTranslucent(this, 30);

        // Saved state wins over the intent, so a recreated activity keeps the id it saved in
        // onSaveInstanceState.
        readData(savedInstanceState);

        ButterKnife.bind(this);
    }

    private void readData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            locationID = savedInstanceState.getString(KEY_LOCATION_DATA);
        } else {
            locationID = getIntent().getStringExtra(KEY_LOCATION_DATA);
        }
    }

    private void initHelpers() {
        User user = UserHelper.getInstance().getCurrentUser();
        testSessionHelper = new TestSessionHelper(this, location, user);
    }

    public void showReadyFragment() {
        showFragment(false,
                AlarmTestReadyFragment.getInstance(location.getName()));
    }

    /**
     * Each call replaces whatever the container holds. commitAllowingStateLoss lets the swap go
     * through even after state was saved, for example from a network callback. Only the help
     * screen is added to the back stack.
     */
    private void showFragment(boolean addToBackStack, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.alert_test_fragment_container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // On a restart the previous helper's channel subscription and the ready fragment's
        // scheduled tasks are stopped before a new helper replaces it. On the first start the
        // helper is still null.
        if (testSessionHelper != null) {
            testSessionHelper.unsubscribeForUserChannel();
            stopScheduledTasks();
        }
        loadLocation();

        // Order matters: the ready fragment takes the location's name, and initHelpers passes the
        // location, so loadLocation must run first.
        showReadyFragment();

        initHelpers();
    }

    private void loadLocation() {
        LocationDAO locationDAO = new LocationDAO();
        location = locationDAO.getLocation(locationID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The location was loaded in onStart, which always runs before onResume.
        if (location.getTestMode()) {
            showAlreadyTestingAlert();
        } else {
            RemoveModelListener.getInstance().addScreen(this, location);
            isResumed = true;
            // The helper exists because initHelpers ran in the preceding onStart.
            testSessionHelper.startKeepAliveInterval();
        }
    }

    private void showAlreadyTestingAlert() {
        LeeoDialog.showErrorDialogWithAction(this,
                R.string.test_in_progress_title,
                R.string.test_in_progress_msg,
                android.R.string.ok,
                new Runnable() {
                    @Override
                    public void run() {
                        // finish also cancels the timed tracking event through the override below.
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        isResumed = false;

        testSessionHelper.stopKeepAliveInterval();

        RemoveModelListener rl = RemoveModelListener.getInstance();
        rl.removeScreen(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        testSessionHelper.unsubscribeForUserChannel();

        stopScheduledTasks();
        super.onDestroy();

        ButterKnife.unbind(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_LOCATION_DATA, locationID);
        super.onSaveInstanceState(outState);
    }

    public void startAlarmListening() {
        testSessionHelper.subscribeForUserChannel();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getPosition() {
        return 1;
    }

    public void showFailFragment() {
        // A failure is tracked with no alarm type, then the location is marked tested and saved
        // before the fail screen replaces the current fragment.
        Mixpanel.getEventTracker().sendTimeEvent(new AlarmTestEvent(null));

        markFinishTest();
        showFragment(false, AlarmTestFailFragment.getFragmentInstance(location));
    }

    public void showSuccessFragment(String dataType) {
        sendDetectedEvent(dataType);

        // Stops the ready fragment's tasks before that fragment is replaced; unlike the fail path,
        // this does not mark the location tested.
        stopScheduledTasks();

        showFragment(false, AlarmTestSuccessFragment.getFragmentInstance(location, dataType));
    }

    private void sendDetectedEvent(String dataType) {
        // The sensor name is lowercased before lookup, matching the lowercase type constants in
        // Data, so "SMOKE" maps the same as "smoke".
        Alarm.Type type = Alarm.Type.getTypeBySensor(dataType.toLowerCase());
        AlarmTestEvent event = new AlarmTestEvent(type);
        Mixpanel.getEventTracker().sendTimeEvent(event);
    }

    private void markFinishTest() {
        location.setTested(true);
        location.save();
    }

    private void stopScheduledTasks() {
        // Only the ready fragment has scheduled tasks to stop; any other fragment in the container
        // is left alone.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.alert_test_fragment_container);
        if (fragment instanceof AlarmTestReadyFragment) {
            AlarmTestReadyFragment item = (AlarmTestReadyFragment) fragment;
            item.stopScheduledTasks();
        }
    }

    public void showAddContactFragment() {
        showFragment(false, AlarmTestAddContactFragment.getFragmentInstance(location));
    }

    public void showHelpFragment() {
        showFragment(true, HelpFragment.getInstance("noise-detection"));
    }

    @Override
    public void finish() {
        // Every finish, including the already-testing dialog, cancels the timed event so no
        // unfinished timing is left open.
        Mixpanel.getEventTracker().cancelTimeEvent(new AlarmTestEvent(null));
        super.finish();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected, boolean isWifi, boolean isCellular) {
        if (isResumed) {
            // On reconnect the interval is stopped before it is started, so it begins again from a
            // fresh start.
            if (isConnected) {
                testSessionHelper.stopKeepAliveInterval();
                testSessionHelper.startKeepAliveInterval();
            } else {
                // On disconnect the keep-alive stops, an offline message shows, and the test
                // returns to the ready screen.
                testSessionHelper.stopKeepAliveInterval();
                showNoConnectionMessage();
                showReadyFragment();
            }
        }
    }

    private void showNoConnectionMessage() {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.onFail(R.string.internet_unavailable);
    }
}
