/*
 * Replaces the computation scheduler hook, so every worker the app creates wraps a worker of one
 * shared TestScheduler, and delayed actions run only when advance moves that clock. A scheduler
 * fetched before install is not wrapped. uninstall resets all RxJava hooks.
 */
package com.renrinex;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The app's Rx timers (the computation scheduler) on the test's own clock; locked, as app threads schedule on it too. */
final class TestClock {
    private final TestScheduler clock = new TestScheduler();

    TestClock install() {
        RxJavaHooks.setOnComputationScheduler(real -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker;
                synchronized (clock) {
                    worker = clock.createWorker();
                }
                return new Worker() {
                    // A plain schedule goes in at delay 0, so it too waits for the next advance.
                    @Override public Subscription schedule(Action0 action) { return schedule(action, 0, TimeUnit.SECONDS); }
                    @Override public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                        synchronized (clock) {
                            return worker.schedule(action, delay, unit);
                        }
                    }
                    @Override public long now() { return clock.now(); }
                    @Override public void unsubscribe() { worker.unsubscribe(); }
                    @Override public boolean isUnsubscribed() { return worker.isUnsubscribed(); }
                };
            }
        });
        return this;
    }

    void advance(int seconds) {
        synchronized (clock) {
            // Runs each action due within the given seconds, including ones scheduled during the
            // window, on the caller's thread while the lock is held.
            clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        }
    }

    static void uninstall() {
        RxJavaHooks.reset();
    }
}
