package com.renrinex.common.utils;

import rx.Subscription;

public class ObservableUtils {

    /**
     * Unsubscribes unless the subscription is null or already unsubscribed.
     */
    public static void safeUnsubscribe(Subscription subscription) {
        // Repeated calls on one subscription do nothing after the first.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
