/*
 * Runs the alarm test from the moment it is constructed. With a network connection, it starts a
 * timed tracking event, asks the activity to start listening for the alarm, and fills the progress
 * bar linearly over two minutes followed by a short bounce. It also schedules a timer that
 * switches the activity to the fail screen. Without a connection it shows only a failure message
 * and schedules nothing. The fail screen is avoided only if outside code calls
 * unsubscribeTimerSubscription first; unbindViews releases the ButterKnife views.
 */
package com.renrinex.alarmTest.alarmTestReady.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.common.debug.L;
import com.renrinex.common.network.NetworkStateHolder;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.AlarmTestEvent;
import com.renrinex.common.ui.MessageLoadingIndicator;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ContentComponent {

    /**
     * 120 * 1000 = 120000 ms, or two minutes. This is both the fill time of the progress bar and
     * the base delay of the fail timer.
     */
    private static final long PROGRESS_ANIMATION_DURATION = 120 * 1000;

    private static final String ANIMATOR_PROPERTY_PROGRESS = "progress";
    private static final String ANIMATOR_PROPERTY_SCALE_X = "scaleX";
    private static final String ANIMATOR_PROPERTY_SCALE_Y = "scaleY";

    /**
     * The scale-up and the scale-down after it each take 80 ms, so the bounce lasts 160 ms.
     */
    private static final long SCALE_ANIMATION_DURATION = 80;
    /**
     * A scale of 1 returns the bar to its natural size after the scale-up to 1.1.
     */
    private static final float SCALE_DOWN_SCALE = 1f;
    private static final float SCALE_UP_SCALE = 1.1f;

    /**
     * The timer fires at 120000 + 200 = 120200 ms, after the bounce ends at 120000 + 160 = 120160
     * ms, so the whole animation plays before the fail screen appears.
     */
    private static final int END_ANIMATION_DELAY = 200;

    private final AlarmTestActivity activity;
    /**
     * These are package-private so the generated ContentComponent$$ViewBinder in this package can
     * assign them.
     */
    @Bind(R.id.alarm_test_ready_progress) ProgressBar progress;
    @Bind(R.id.alarm_test_ready_title_text) TextView titleLabel;
    @Bind(R.id.loading_indicator) MessageLoadingIndicator loadingIndicator;
    /**
     * Holds null whenever no fail timer is pending. startTimer and unsubscribeTimerSubscription
     * both depend on that.
     */
    private Subscription timerSubscription;

    public ContentComponent(AlarmTestActivity activity, View rootView) {
        this.activity = activity;
        initViews(rootView);
        startTestingAlarm();
    }

    private void initViews(View rootView) {
        // Binding has to finish before startTestingAlarm uses progress and loadingIndicator.
        ButterKnife.bind(this, rootView);
    }

    private void startTestingAlarm() {
        // The connection is checked once; nothing here retries if it comes back later.
        if (NetworkStateHolder.hasNetworkConnection()) {
            // The event is created with a null argument and sent as a time event, which starts
            // timing for the alarm test event.
            Mixpanel.getEventTracker().sendTimeEvent(
                    new AlarmTestEvent(null)
            );
            // Listening starts before the animation and timer, so the two-minute countdown covers
            // the whole listening period.
            startAlarmListening();
            runProgressAnimation();
            startTimer();
        } else {
            showNoConnectionMessage();
        }
    }

    private void showNoConnectionMessage() {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.onFail(R.string.internet_unavailable);
    }

    private void startTimer() {
        // The null check stops a second timer from starting while one is still pending.
        if (timerSubscription == null) {
            // Observable.timer emits once after 120200 ms on a background scheduler; the callback
            // is handed to the main thread, which shows the fail screen.
            timerSubscription = Observable.timer(PROGRESS_ANIMATION_DURATION + END_ANIMATION_DELAY, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // If the activity is already finishing, nothing happens and
                            // timerSubscription stays set.
                            if (!activity.isFinishing()) {
                                // The field is cleared before the switch, so a later
                                // stopScheduledTasks call has nothing left to cancel.
                                unsubscribeTimerSubscription();
                                activity.showFailFragment();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An error is only logged; the fail screen is not shown in that case.
                            L.w(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Unsubscribing stops the pending emission, so showFailFragment is never called. Calling it
     * again does nothing, because the field is null by then.
     */
    public void unsubscribeTimerSubscription() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    private void startAlarmListening() {
        // Listening is requested only while the activity is not finishing.
        if (!activity.isFinishing()) {
            activity.startAlarmListening();
        }
    }

    private void runProgressAnimation() {
        Context context = progress.getContext();
        // The target value comes from resources, so the bar's maximum and this animation's end
        // point are set in the same resource.
        int progressMaxValue = context.getResources().getInteger(R.integer.alarm_test_ready_progress_max_value);
        // With a single value, ofInt animates from the bar's current progress to the maximum.
        ObjectAnimator progressAnimation = ObjectAnimator.ofInt(progress, ANIMATOR_PROPERTY_PROGRESS, progressMaxValue);
        progressAnimation.setDuration(PROGRESS_ANIMATION_DURATION);
        progressAnimation.setInterpolator(new LinearInterpolator());

        ObjectAnimator scaleDownXAnimation = ObjectAnimator.ofFloat(progress, ANIMATOR_PROPERTY_SCALE_X, SCALE_DOWN_SCALE);
        scaleDownXAnimation.setDuration(SCALE_ANIMATION_DURATION);
        ObjectAnimator scaleDownYAnimation = ObjectAnimator.ofFloat(progress, ANIMATOR_PROPERTY_SCALE_Y, SCALE_DOWN_SCALE);
        scaleDownYAnimation.setDuration(SCALE_ANIMATION_DURATION);

        ObjectAnimator scaleUpXAnimation = ObjectAnimator.ofFloat(progress, ANIMATOR_PROPERTY_SCALE_X, SCALE_UP_SCALE);
        scaleUpXAnimation.setDuration(SCALE_ANIMATION_DURATION);
        scaleUpXAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator scaleUpYAnimation = ObjectAnimator.ofFloat(progress, ANIMATOR_PROPERTY_SCALE_Y, SCALE_UP_SCALE);
        scaleUpYAnimation.setDuration(SCALE_ANIMATION_DURATION);

        // The order is: progress fill for 120000 ms, then scale X and Y up together to 1.1, then
        // both down together to 1, ending at 120160 ms.
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.play(progressAnimation);
        bouncer.play(scaleUpXAnimation).with(scaleUpYAnimation).after(progressAnimation);
        bouncer.play(scaleDownXAnimation).with(scaleDownYAnimation).after(scaleUpXAnimation);
        bouncer.start();
    }

    public void unbindViews() {
        // This clears all three bound fields through the generated binder. The timer callback does
        // not use them, so a pending timer can still fire after this.
        ButterKnife.unbind(this);
    }
}
