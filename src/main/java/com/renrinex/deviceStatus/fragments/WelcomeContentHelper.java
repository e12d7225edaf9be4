/*
 * Shows a temporary welcome screen inside the fragment's root view and switches back to the normal
 * layout after a delay. The constructor finds both layouts, takes the fragment's current device,
 * swaps to the welcome layout with its frame animation and starts a four-second timer. When the
 * timer completes on the main thread, the normal layout returns and the device's welcome flag is
 * cleared. Each swap pushes the device back through the fragment, keeping its views, the
 * activity's temperature, the moisture graphic, the bottom bar and the header in step.
 * showIfTimeIsUp is a separate static check on elapsed time.
 */
package com.renrinex.deviceStatus.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class WelcomeContentHelper {

    /**
     * Seconds the welcome layout stays up before the switch back.
     */
    private static final int HIDE_FRAGMENT_DELAY = 4;
    /**
     * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    public static final long MIN_TIME_TO_SHOW = 15 * 60 * 1000;

    private final DeviceStatusContentFragment fragment;

    private Device device;
    private RelativeLayout normalView;
    private RelativeLayout sensingView;
    private TextView sensingTitleText;
    private ImageView sensingAnimatedImage;
    private Subscription actionSubscription;

    /**
     * The views must be found before the layouts are swapped, and the device must be taken before
     * setupView, since each swap renders it.
     */
    public WelcomeContentHelper(DeviceStatusContentFragment fragment, View rootView) {
        this.fragment = fragment;
        findViews(rootView);
        resetDeviceTemperature();
        setupView();
        startTimer();
    }

    /**
     * True for a time of 0, or once at least 15 minutes have passed. A time 10 minutes back gives
     * 600000, which is below 900000, so the result is false.
     */
    public static boolean showIfTimeIsUp(long showTime) {
        long diffTime = System.currentTimeMillis() - showTime;
        return (showTime == 0) || (diffTime >= MIN_TIME_TO_SHOW);
    }

    private void resetDeviceTemperature() {
        device = fragment.getDevice();
    }

    private void findViews(View rootView) {
        normalView = (RelativeLayout) rootView.findViewById(R.id.fragment_device_status_normal_layout);
        sensingView = (RelativeLayout) rootView.findViewById(R.id.fragment_device_status_sensing_layout);
        // The title is looked up inside the sensing layout and set to the welcome text.
        sensingTitleText = (TextView) sensingView.findViewById(R.id.sensing_fragment_text_main);
        sensingTitleText.setVisibility(View.VISIBLE);
        sensingTitleText.setText(R.string.welcome_back);
        sensingAnimatedImage = (ImageView) rootView.findViewById(R.id.welcome_fragment_image);
    }

    private void setupView() {
        changeLayoutToWelcome();
        startSensingAnimation();
    }

    /**
     * Clearing the welcome flag before rendering makes later onResume calls show the normal status
     * instead of the welcome screen.
     */
    private void changeLayoutToNormal() {
        sensingView.setVisibility(View.GONE);
        normalView.setVisibility(View.VISIBLE);
        device.setWelcomeDevice(false);
        refreshDeviceStatusFragment();
    }

    private void changeLayoutToWelcome() {
        sensingView.setVisibility(View.VISIBLE);
        normalView.setVisibility(View.GONE);
        refreshDeviceStatusFragment();
    }

    /**
     * The views are refreshed whenever the fragment is attached; the activity-level updates run
     * only while it is visible.
     */
    private void refreshDeviceStatusFragment() {
        if(fragment.isAdded()) {
            fragment.updateFragmentView(device);
            if (fragment.isVisible()) {
                fragment.updateActivityTemperature(device);
                fragment.updateMoistureImage(device);
                fragment.updateBottomBar(device);
                fragment.updateHeader(device);
            }
        }
    }

    private void startSensingAnimation() {
        AnimationDrawable frameAnimation = (AnimationDrawable) sensingAnimatedImage.getBackground();
        frameAnimation.start();
    }

    /**
     * The empty source completes after the four-second delay, and that completion, on the main
     * thread, restores the normal layout. An error is only logged and leaves the welcome layout
     * shown. The null check keeps one timer per helper.
     */
    private void startTimer() {
        if (actionSubscription == null) {
            final Subscriber<Object> subscriber = new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                    changeLayoutToNormal();
                }

                @Override
                public void onError(Throwable e) {
                    L.e(e.getMessage());
                }

                @Override
                public void onNext(Object o) {
                    //nothing to do
                }
            };

            actionSubscription = Observable.empty()
                    .delay(HIDE_FRAGMENT_DELAY, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);

        }
    }
}
