/*
 * Wraps a ContentObserver on the ActiveAndroid ETag table in an RxJava Observable that never
 * completes. Each subscription registers its own observer and removes it on unsubscribe.
 */
package com.renrinex.common.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.activeandroid.content.ContentProvider;
import com.renrinex.common.models.pojo.ETag;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ImageUtils {

    /**
     * Emits the changed URI whenever a stored image (an ETag row) changes. Changes are delivered
     * on the thread that subscribes; unsubscribing removes the observer.
     */
    public static Observable<Uri> createPhotoChangeObserver(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Uri>() {
            @Override
            public void call(final Subscriber<? super Uri> subscriber) {
                // new Handler() binds to the subscribing thread's Looper, so subscribing from a
                // thread without one throws.
                final ContentObserver photoObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // A change already posted to the handler can still arrive after
                        // unsubscribing, hence this check.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(uri);
                        }
                    }
                };
                Uri eTagUri = ContentProvider.createUri(ETag.class, null);
                // Passing true for descendants makes changes to row URIs under the table URI
                // trigger the observer too.
                context.getContentResolver().registerContentObserver(eTagUri, true, photoObserver);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        context.getContentResolver().unregisterContentObserver(photoObserver);
                    }
                }));
            }
        });
    }
}
