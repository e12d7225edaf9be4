/*
 * Counts the started BaseActivity instances in startedActivities and tells observers only when
 * that count crosses zero. Going from 0 to 1 calls appIsForeground, and going from 1 to 0 calls
 * appIsBackground, each with the activity that caused the change. Activities that are not
 * BaseActivity never change the count. The other lifecycle callbacks are empty.
 */
package com.renrinex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renrinex.common.activities.BaseActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers when the app comes to the foreground or goes to the background, judged by
 * the BaseActivity instances started and stopped.
 */
public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    public interface VisibilityObserver {
        void appIsForeground(BaseActivity activity);

        void appIsBackground(BaseActivity activity);
    }

    /**
     * Iteration runs over a snapshot, so an observer added during a notification is first called
     * on the next one. Adding the same observer twice makes it notified twice.
     */
    private final List<VisibilityObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Started BaseActivity instances not yet stopped. Activity lifecycle callbacks arrive on the
     * main thread, which is why a plain int is used here.
     */
    private int startedActivities;

    public void addObserver(VisibilityObserver observer) {
        observers.add(observer);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the first start fires. When activity A
        // opens B, B starts before A stops, so the count goes 1, 2, 1 and no background or
        // foreground event is sent.
        if (activity instanceof BaseActivity && startedActivities++ == 0) {
            for (VisibilityObserver observer : observers) {
                observer.appIsForeground((BaseActivity) activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new value, so the event fires on the stop that leaves no
        // started BaseActivity.
        if (activity instanceof BaseActivity && --startedActivities == 0) {
            for (VisibilityObserver observer : observers) {
                observer.appIsBackground((BaseActivity) activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
