/*
 * Drives a timed, phase-based device update screen. On resume it reloads the device, works out the
 * current phase from the stored phase and update start timestamp, and draws that phase. It then
 * starts a repeating five-minute timer that advances the phase on the main thread. The phase state
 * lives in updatePhase and isUnpluggedAndPlugged, which are shared by the timer callback, the
 * retry button and onDeviceChange. Success or failure ends in endDeviceUpdate, which stops the
 * timer and later asks DeviceStatusActivity to reload and refresh its pages.
 */
package com.renrinex.deviceUpdate.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.DeviceUpdateEvent;
import com.renrinex.common.tracking.events.OOBReplugEvent;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.deviceStatus.fragments.DeviceFragmentBase;
import com.renrinex.deviceStatus.fragments.DeviceUIFragment;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fragment controls update phases and call to switch to another fragment on update end.
 */
public class DeviceUpdateFragment  extends DeviceFragmentBase implements DeviceUIFragment {
    /**
     * Phase codes in sequence: the timer mostly advances with updatePhase++, and the retry button
     * restarts at 0, which is UPDATE_1.
     */
    public static final int UPDATE_1 = 0;
    public static final int UPDATE_2 = 1;
    public static final int UPDATE_3 = 2;
    public static final int UPDATE_SUCCESS = 3;
    public static final int UPDATE_FAILED = 4;

    /**
     * 300000 ms, five minutes. It is both the timer period and the width of each phase window in
     * setUpdatePhase.
     */
    private static final int INTERVAL_MILLISECONDS = 300000;
    private ImageView spinner;
    private ImageView halo;
    private ImageView statusIcon;
    private TextView descriptionTextView;
    private TextView titleTextView;
    private Button actionButton;
    private Device device;
    private Subscription timerSubscription;
    private boolean isUpdateStarted = false;
    /**
     * Current phase code, written by setUpdatePhase, the timer tick and the retry button.
     */
    private int updatePhase;
    /**
     * Set when the stored phase is UPDATE_2 or later, or after a retry. It turns the end of a
     * later window into UPDATE_FAILED instead of the retry screen.
     */
    private boolean isUnpluggedAndPlugged = false;

    /**
     * Stores the id under KEY_FRAGMENT_ID in the arguments, so it survives the framework
     * recreating the fragment.
     */
    public static DeviceUpdateFragment getInstance(int fragmentId) {
        Bundle args = new Bundle();
        args.putInt("KEY_FRAGMENT_ID", fragmentId);
        DeviceUpdateFragment fragment = new DeviceUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a timed analytics event. onDestroy cancels it, and a successful update sends one
        // carrying the software version.
        Mixpanel.getEventTracker().sendTimeEvent(new DeviceUpdateEvent(null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device must be loaded before startUpdate, because setUpdatePhase dereferences it
        // without a null check.
        loadDevice();
        startUpdate();
    }

    @Override
    public void onPause() {
        // Stops ticking while paused. onResume recomputes the phase from the stored timestamp, so
        // elapsed time is still counted.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        super.onPause();
    }

    private void loadDevice() {
        device = getDevice();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_update, container, false);
        spinner = (ImageView) view.findViewById(R.id.device_update_spinner);
        halo = (ImageView) view.findViewById(R.id.device_update_halo);
        statusIcon = (ImageView) view.findViewById(R.id.device_update_status_icon);
        titleTextView = (TextView) view.findViewById(R.id.device_update_title);
        descriptionTextView = (TextView) view.findViewById(R.id.device_update_description);
        actionButton = (Button) view.findViewById(R.id.action_button);
        return view;
    }

    /**
     * Public method used to start a timer for phases changes.
     * First tries to get a current update phase, then marks the start time stamp
     * if needed in device table, after that handlePhaseChange executes changes
     * to UI of the fragment
     */
    public void startUpdate() {
        // The phase is computed before the timestamp is marked, so a first run with no stored
        // timestamp lands in UPDATE_1.
        setUpdatePhase();
        markStartTimeStamp();
        handlePhaseChange(updatePhase);
        // Replaces any earlier timer, so repeated resumes never leave two tickers advancing
        // updatePhase.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        timerSubscription = createTimerSubscription();
    }

    /**
     * Calculates Update Phase by comparing current time with instant when update was started.
     * It is backup method for situation when there are more than one phase skipped
     * when user enters device status screen.
     * There are three possible cases:
     * a) active phases - UI and UX is showed for particular Update phase.
     * b) expired - retry or failure is showed.
     * c) normal operation of device - update screen disappears, timer turns off.
     */
    private void setUpdatePhase() {
        L.d("");
        //normal operation
        if (device.getUpdatePhase() == -1){
            updatePhase = UPDATE_SUCCESS;
        }
        else {
            this.isUnpluggedAndPlugged = device.getUpdatePhase() >= UPDATE_2;

            long timeStamp = device.getUpdateTimeStamp();
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - timeStamp;
            L.d("timeStamp: " + timeStamp + " , currentTime: " + currentTime + " , diffTime: " + diffTime);
            // Integer division into five-minute windows. For example, 420000 ms elapsed gives 1
            // (UPDATE_2) and 650000 ms gives 2. If the clock is more than a window behind the
            // timestamp, phase is negative, no branch matches, and updatePhase keeps its previous
            // value.
            int phase = (int) (diffTime / INTERVAL_MILLISECONDS);
            L.d("phase: " + phase);
            // A zero timestamp means no start was recorded. It is checked first because diffTime
            // would then be the whole clock value.
            if (timeStamp == 0) {
                updatePhase = UPDATE_1;
            } else if (phase == 0){
                updatePhase = UPDATE_1;
            } else if (phase == 1) {
                updatePhase = UPDATE_2;
            } else if (phase >= 2){
                // plugged and unplugged while the update should failed
                if (isUnpluggedAndPlugged) {
                    updatePhase = UPDATE_FAILED;
                } else {
                    updatePhase = UPDATE_3;
                }
            };
            L.d("updatePhase: " + updatePhase);
        }
    }

    /**
     * Used by retry: it stores UPDATE_2 with a fresh timestamp, so a later resume sees the device
     * as replugged and restarts the windows from now.
     */
    private void markSecondPhase(){
        if (device != null) {
            setSecondPhase();
        }
    }


    /**
     * Records the start only once, keeping the phase windows anchored to the first start across
     * resumes.
     */
    private void markStartTimeStamp() {
        if (device != null && device.getUpdateTimeStamp() == 0) {
            setUpdateTime();
        }
    }

    private void setSecondPhase() {
        device.setUpdatePhase(UPDATE_2);
        setUpdateTime();
    }

    /**
     * Persists the timestamp and has the activity reload its data. getActivity() is cast to
     * DeviceStatusActivity, so the fragment must be hosted there.
     */
    private void setUpdateTime() {
        device.setUpdateTimeStamp(System.currentTimeMillis());
        device.save();
        ((DeviceStatusActivity) getActivity()).loadData();
    }

    private Subscription createTimerSubscription() {
        // The first tick comes only after a full interval, since startUpdate has already drawn the
        // initial phase. Ticks are observed on the main thread because the callback updates views.
        return Observable.interval(INTERVAL_MILLISECONDS, INTERVAL_MILLISECONDS, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long next) {
                                // Transitions per tick: UPDATE_2 with a replug fails; UPDATE_3
                                // without a replug holds and waits for the retry button; anything
                                // else advances by one. For example, without a replug the sequence
                                // is UPDATE_1, UPDATE_2, then UPDATE_3 and stop. After a retry it
                                // is UPDATE_1, UPDATE_2, then UPDATE_FAILED.
                                if (updatePhase == UPDATE_2 && isUnpluggedAndPlugged) {
                                    updatePhase = UPDATE_FAILED;
                                } else if (updatePhase == UPDATE_3 && !isUnpluggedAndPlugged) {
                                    return;
                                } else {
                                    updatePhase++;
                                }
                                handlePhaseChange(updatePhase);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are only logged. An Rx error terminates the interval, so
                                // no further ticks arrive.
                                L.e(throwable.getMessage());
                            }
                        });
    }

    /**
     * Helper method executes changes to UI.
     * Fragment switches when update is successful on showing last screen with message.
     * @param updaterPhase phase to show
     */
    private void handlePhaseChange(int updaterPhase) {
        // The spinner restarts for every phase, including the end phases, where endDeviceUpdate
        // stops it again straight away.
        startSpinner();
        switch (updaterPhase) {
            case UPDATE_1:
                actionButton.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                halo.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.fragment_device_update_screen_title_text);
                descriptionTextView.setText(R.string.fragment_device_update_screen_start_msg_text);
                actionButton.setVisibility(View.GONE);
                break;
            case UPDATE_2:
                titleTextView.setText(R.string.fragment_device_update_screen_title_text);
                descriptionTextView.setText(R.string.fragment_device_update_screen_over_time_msg_text);
                statusIcon.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                halo.setVisibility(View.VISIBLE);
                break;
            case UPDATE_3:
                descriptionTextView.setText(R.string.fragment_device_update_screen_retry_msg_text);
                actionButton.setVisibility(View.VISIBLE);
                halo.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.fragment_device_update_button_retry_text);
                // Retry restarts the timer and the sequence from UPDATE_1 with the replug flag
                // set. This attempt therefore ends in failure after two intervals, instead of
                // offering retry again.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mixpanel.getEventTracker().sendSimpleEvent(new OOBReplugEvent());
                        timerSubscription.unsubscribe();
                        timerSubscription = createTimerSubscription();
                        updatePhase = 0;
                        isUnpluggedAndPlugged = true;
                        markSecondPhase();
                        handlePhaseChange(updatePhase);
                    }
                });
                break;
            case UPDATE_SUCCESS:
                endDeviceUpdate(true);
                break;
            case UPDATE_FAILED:
                endDeviceUpdate(false);
                break;
        }
    }

    /**
     * Stops the timer and shows update success/fail message.
     * Switches fragment after success, or when the user confirms the failure.
     */
    public void endDeviceUpdate(boolean status) {
        // The null check covers calls made before any timer was created.
        if (timerSubscription != null)
            timerSubscription.unsubscribe();
        stopSpinner();
        statusIcon.setVisibility(View.VISIBLE);
        halo.setVisibility(View.VISIBLE);
        if (status) {
            // On success the stored phase returns to UPDATE_1 and sensing is turned on, saved
            // before the activity is asked to reload.
            device.setUpdatePhase(UPDATE_1);
            device.setShowSensing(true);
            device.save();
            titleTextView.setText(R.string.fragment_device_update_screen_success_title_text);
            descriptionTextView.setText(R.string.fragment_device_update_screen_success_msg_text);
            halo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.success_icon);
            DeviceUpdateEvent event = new DeviceUpdateEvent(device.getSoftwareVersion());
            Mixpanel.getEventTracker().sendTimeEvent(event);
            // Waits two seconds so the success message is visible, then switches in onCompleted,
            // after the single tick. This subscription isn't kept, so a pause doesn't cancel it.
            Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            switchFragment();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
        }
        else {
            titleTextView.setText(R.string.fragment_device_update_screen_fails_title_text);
            descriptionTextView.setText(R.string.fragment_device_update_screen_fails_msg_text);
            statusIcon.setImageResource(R.drawable.failure_icon);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.fragment_device_update_button_fail_text);
            actionButton.setOnClickListener(new   View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored as the third phase, for which the pager shows the factory reset screen.
                    device.setUpdatePhase(UPDATE_3);
                    device.save();
                    switchFragment();
                }
            });
        }
    }

    private void switchFragment() {
        // Guards the delayed success switch, which can fire after the fragment is detached, when
        // getActivity() would be null.
        if (isAdded()) {
            DeviceStatusActivity deviceStatusActivity = (DeviceStatusActivity) getActivity();
            deviceStatusActivity.loadData();
            deviceStatusActivity.notifyDataSetChanged();
        }
    }

    private void startSpinner() {
        spinner.setVisibility(View.VISIBLE);
        // Loads a fresh animation on each call, so the spin restarts from its beginning.
        spinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.spinner));
        halo.setVisibility(View.VISIBLE);
    }

    private void stopSpinner() {
        spinner.clearAnimation();
        spinner.setVisibility(View.GONE);
        halo.setVisibility(View.GONE);
    }

    @Override
    public void onDeviceChange(@NonNull Device device) {
        // A non-empty software version counts as a finished update. The new object replaces the
        // cached device, so endDeviceUpdate saves and reports that instance.
        boolean isSoftUpdated = !TextUtils.isEmpty(device.getSoftwareVersion());
        if (isSoftUpdated) {
            this.device = device;
            handlePhaseChange(UPDATE_SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        DeviceUpdateEvent event = new DeviceUpdateEvent(null);
        Mixpanel.getEventTracker().cancelTimeEvent(event);
        super.onDestroy();
    }
}
