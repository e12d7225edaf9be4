/*
 * Plays a timed sequence of messages while a device senses for the first time: climate,
 * temperature, sound, then a result. onResume rereads the device and starts a frame animation
 * together with an interval of four ticks. Each tick adds its index to the state restored from a
 * saved bundle and shows the matching message. The climate state saves the device with its welcome
 * and sensing flags cleared. The result state waits two seconds and then tells the host
 * DeviceStatusActivity to refresh.
 */
package com.renrinex.sensingFirstTime;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.deviceStatus.fragments.DeviceFragmentBase;
import com.renrinex.deviceStatus.fragments.DeviceStatusContentDescriber;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Android's fragment used to display device sensing first time
 */

public class SensingFirstTimeFragment extends DeviceFragmentBase {

  /**
   * Bundle key under which the last shown state survives recreation.
   */
  private static final String KEY_CURRENT_STATE = "KEY_CURRENT_STATE";

  /**
   * Four ticks, four seconds apart, the first without delay: emissions 0, 1, 2 and 3 arrive at 0,
   * 4, 8 and 12 seconds.
   */
  private static final int DEFAULT_INTERVAL_COUNT = 4;
  private static final int DEFAULT_INTERVAL_TIME = 4;
  private static final int DEFAULT_INTERVAL_DELAY = 0;

  /**
   * State codes shown in this order; any value past SENSING_SOUND ends in the result message.
   */
  private static final int SENSING_CLIMATE = 0;
  private static final int SENSING_TEMPERATURE = 1;
  private static final int SENSING_SOUND = 2;
  private static final int SENSING_RESULT = 3;

  private TextView mainTextLabel;
  private TextView subTextLabel;
  private ImageView sensingAnimation;

  private Subscription intervalSubscription;
  private Device device;
  /**
   * Offset added to every tick: 0 on a fresh start, or the saved currentState after recreation.
   */
  private int resotoredState = 0;
  private int currentState;

    /**
     * Creates a new fragment instance with the given fragment id
     * stored in its arguments.
     */
  public static SensingFirstTimeFragment getInstance(int fragmentId) {
    Bundle args = new Bundle();
    args.putInt("KEY_FRAGMENT_ID", fragmentId);

    SensingFirstTimeFragment fragment = new SensingFirstTimeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_device_status_sensing_layout, container, false);
    findViews(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    restoreState(savedInstanceState);
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // For example, with 2 restored, ticks 0 to 3 become states 2, 3, 4 and 5, so sound shows
      // once and the result shows for each of the other three ticks.
      resotoredState = savedInstanceState.getInt(KEY_CURRENT_STATE);
    }
  }

  private void findViews(View root) {
    root.setVisibility(View.VISIBLE);

    mainTextLabel = (TextView) root.findViewById(R.id.sensing_fragment_text_main);
    subTextLabel = (TextView) root.findViewById(R.id.sensing_fragment_text_sub);
    sensingAnimation = (ImageView) root.findViewById(R.id.welcome_fragment_image);
  }

  private void startSensingAnimation() {
    // The ImageView's background must be an AnimationDrawable, or this cast throws.
    AnimationDrawable frameAnimation = (AnimationDrawable) sensingAnimation.getBackground();
    frameAnimation.start();
  }

  private Observable<Long> createChangeInterval() {
    // observeOn delivers each tick on the main thread, where the labels are updated.
    return Observable.interval(DEFAULT_INTERVAL_DELAY, DEFAULT_INTERVAL_TIME, TimeUnit.SECONDS)
        .take(DEFAULT_INTERVAL_COUNT)
        .observeOn(AndroidSchedulers.mainThread());
  }

  @Override
  public void onResume() {
    super.onResume();
    // The device is read again on every resume, and every message method uses it.
    device = getDevice();
    startSlideShow();
  }

  private void updateDevice() {
    // Reached only from the climate state. It records the welcome time, clears both flags,
    // persists the device, then asks the activity to reload its data.
    if (device != null) {
      PreferencesManager.getInstance().setWelcomeLastShownAt(System.currentTimeMillis());
      device.setWelcomeDevice(false);
      device.setShowSensing(false);
      device.save();

      ((DeviceStatusActivity) getActivity()).loadData();
    }
  }

  /**
   * Called from every onResume; the previous interval is stopped first, so only one runs and
   * onDestroy stops it.
   */
  private void startSlideShow() {
    stopInterval();
    startSensingAnimation();
    intervalSubscription =
        createChangeInterval().subscribe(new Action1<Long>() {
          @Override
          public void call(Long interval) {
            // With nothing restored, tick 2 shows the sound message; any sum above 3 goes to the
            // result case.
            showProperState(resotoredState + interval.intValue());
          }
        });
  }

  private void showProperState(int state) {

    int currentState = state;
    this.currentState = currentState;
    // default sits just before SENSING_RESULT, so any state other than 0, 1 or 2 shows the result
    // message.
    switch (currentState) {
      case SENSING_CLIMATE:
        showSensingClimateMessage();
        break;
      case SENSING_TEMPERATURE:
        showSensingTemperatureMessage();
        break;
      case SENSING_SOUND:
        showSensingSoundMessage();
        break;
      default:
      case SENSING_RESULT:
        showSensingResultMessage();
    }
  }

  @Override
  public void onDestroy() {
    stopInterval();
    super.onDestroy();
  }

  private void stopInterval() {
    if (intervalSubscription != null) {
      intervalSubscription.unsubscribe();
      intervalSubscription = null;
    }
  }

  private void showSensingClimateMessage() {
    mainTextLabel.setVisibility(View.VISIBLE);
    mainTextLabel.setText(R.string.sensing_climate_title);
    subTextLabel.setVisibility(View.GONE);

    updateBackground(device.getLastTemperature());
    updateDevice();
  }

  private void showSensingTemperatureMessage() {
    DeviceStatusContentDescriber descriptor = DeviceStatusContentDescriber.getInstance();

    mainTextLabel.setVisibility(View.VISIBLE);
    mainTextLabel.setText(descriptor.getBaseStatusForDevice(device));
    subTextLabel.setVisibility(View.VISIBLE);
    subTextLabel.setText(R.string.sensing_temperature_msg);

    updateBackground(device.getLastTemperature());
  }

  private void showSensingSoundMessage() {
    mainTextLabel.setVisibility(View.VISIBLE);
    mainTextLabel.setText(R.string.sensing_sound_title);
    subTextLabel.setVisibility(View.GONE);

    updateBackground(device.getLastTemperature());
  }

  private void showSensingResultMessage() {
    mainTextLabel.setVisibility(View.VISIBLE);
    mainTextLabel.setText(R.string.sensing_result_title);
    subTextLabel.setVisibility(View.VISIBLE);
    subTextLabel.setText(R.string.sensing_result_msg);

    updateBackground(device.getLastTemperature());

    // An empty Observable delayed two seconds completes without emitting, so only onCompleted
    // acts. This subscription is kept apart from intervalSubscription.
    Observable.empty()
        .delay(2, TimeUnit.SECONDS)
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

  private void switchFragment() {
    // The delayed callback can arrive after the fragment has left its activity, when getActivity
    // would give null.
    if (isAdded()) {
        DeviceStatusActivity activity = (DeviceStatusActivity) getActivity();
        activity.notifyDataSetChanged();
    }
  }

  private void updateBackground(float temp) {
    // The activity hears of the temperature only while isVisibleForUser holds.
    if (isVisibleForUser()) {
      DeviceStatusActivity devicestatusActivity = (DeviceStatusActivity) getActivity();
      devicestatusActivity.onTemperatureChange(temp);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves the state shown last, which restoreState reads back as the tick offset.
    outState.putInt(KEY_CURRENT_STATE, currentState);
    super.onSaveInstanceState(outState);
  }
}
