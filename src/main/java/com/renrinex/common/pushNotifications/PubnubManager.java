/*
 * Wraps a single Pubnub client and turns its callbacks into RxJava streams. The manager itself is
 * the callback for every channel subscription: successCallback pushes each message into that
 * channel's PublishSubject, created once in subscribeOnChannel. On the user channel, each message
 * is converted by JSON2Message and forwarded to the subject registered for its class through
 * subscribeForMessage. Push routing of the user channel to the GCM token is turned on once both
 * token and channel are known, whichever of setGcmToken and subscribeToUserChannel comes second.
 * unregisterGcmForChannel deletes the token and turns that routing off again.
 */
package com.renrinex.common.pushNotifications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.debug.L;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class PubnubManager extends Callback {

    private static final String ORIGIN_PROPERTY = "renrinex.pubnub.origin";

    private String gcmToken;
    private String userChannel;

    public class PubnubNotification {

        public PubnubNotification(String channelName, Object message) {
            this.channelName = channelName;
            this.message = message;
        }

        public String channelName;
        public Object message;

        @Override
        public String toString() {
            return "PubnubNotification{" +
                    "channelName='" + channelName + '\'' +
                    ", message=" + message +
                    '}';
        }
    }

    public interface MessageObserver {
        void messageReceived(String channel, Object message);
    }

    /**
     * An entry is added only after pubnub.subscribe succeeds, and is removed together with
     * pubnub.unsubscribe.
     */
    private HashMap<String, PublishSubject<PubnubNotification>> channelPublishers = new HashMap<>();
    /**
     * Keyed by Class.toString(), e.g. "class com.renrinex.common.models.pojo.StreamingMessage",
     * which subscribeForMessage and the user-channel dispatch both compute the same way.
     */
    private HashMap<String, Object> messagePublishers = new HashMap<>();

    Subscription userChannelSubscription;

    private final Pubnub pubnub = new Pubnub(
            "YOUR_PUBNUB_PUBLISH_KEY",  // PUBLISH_KEY
            "YOUR_PUBNUB_SUBSCRIBE_KEY", // SUBSCRIBE_KEY
            true   // SSL on
    );

    /**
     * The holder class is initialised on the first getManager call, so the client and its origin
     * are set up then and only once.
     */
    private static class SingletonHolder {
        private static final PubnubManager instance = new PubnubManager();
    }

    public static PubnubManager getManager() {
        return PubnubManager.SingletonHolder.instance;
    }

    /**
     * Points the client at the pubnub_origin setting (host[:port]), unless the system property
     * renrinex.pubnub.origin overrides it; its first label is the origin, the rest the domain.
     */
    private PubnubManager() {
        String origin = System.getProperty(ORIGIN_PROPERTY, LeeoApp.getAppContext().getString(R.string.pubnub_origin));
        pubnub.setCacheBusting(false);
        // The origin value must contain a dot: with none, indexOf returns -1 and substring(0, -1)
        // throws. For "a.b.c" the origin is "a" and the domain is "b.c".
        pubnub.setOrigin(origin.substring(0, origin.indexOf('.')));
        pubnub.setDomain(origin.substring(origin.indexOf('.') + 1));
    }

    public void attachGCMToChannel(String GCMSenderID, Context context, String channelName) {
    }

    public void subscribeToUserChannel(String userChannel) {
        this.userChannel = userChannel;

        tryToEnablePushNotificationsOnUserChannel();

        userChannelSubscription = subscribeOnChannel(userChannel)
                .subscribe(new Action1<PubnubNotification>() {
                    @Override
                    public void call(PubnubNotification pubnubNotification) {
                        L.d("user channel message: " + pubnubNotification.message.toString());
                        Object message = JSON2Message.JSON2Message(pubnubNotification.message.toString());
                        if (message != null) {
                            // Messages whose class has no subject yet are dropped. A
                            // PublishSubject also delivers only to observers subscribed at that
                            // moment; nothing is replayed.
                            String messageType = message.getClass().toString();
                            if (messagePublishers.containsKey(messageType)) {
                                @SuppressWarnings("unchecked") PublishSubject<Object> publisher = (PublishSubject<Object>)messagePublishers.get(messageType);
                                publisher.onNext(message);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e("user channel error: " + throwable.toString());
                    }
                });
    }

    public void unsubscribeFromUserChannel() {
        if (userChannelSubscription != null) {
            userChannelSubscription.unsubscribe();
        }
    }

    public void unsubscribeFromChannel(String channelName) {

        if (!channelPublishers.containsKey(channelName)) {
            return;
        }

        PublishSubject<PubnubNotification> s = channelPublishers.get(channelName);
        // The caller's own Rx subscription must be ended first; while any observer remains, the
        // channel stays subscribed and this call does nothing.
        if (!s.hasObservers()) {
            pubnub.unsubscribe(channelName);
            channelPublishers.remove(channelName);
        }

    }

    public Observable<PubnubNotification> subscribeOnChannel(String channelName) {

        // Only the first request for a channel subscribes the client; later requests share the
        // existing subject. If subscribing fails, the error Observable is returned and nothing is
        // stored, so a later call tries again.
        if (!channelPublishers.containsKey(channelName)) {
            try {
                pubnub.subscribe(channelName, this);
            } catch (PubnubException e) {
                L.e(e.toString());
                return Observable.error(e);
            }

            PublishSubject<PubnubNotification> s = PublishSubject.create();
            channelPublishers.put(channelName, s);
        }

        return channelPublishers.get(channelName);
    }

    public void unregisterGcmForChannel() {
        // The single emission of just(null) runs both steps once on an IO thread, since deleting
        // an InstanceID token blocks and must stay off the main thread; a thrown exception is
        // logged by doOnError.
        Observable.just(null)
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        unregisterGcm(gcmToken);
                        disableGCMRouting(gcmToken);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.w(throwable.getMessage());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();

    }

    private void unregisterGcm(String token) {
        InstanceID instanceID = InstanceID.getInstance(LeeoApp.getAppContext());

        try {
            instanceID.deleteToken(token, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            e.printStackTrace();
            L.e("error during deleting GCM token");
        }
    }

    private void disableGCMRouting(String token) {
        // Uses the current userChannel and the given token, so it must run before either of them
        // changes.
        pubnub.disablePushNotificationsOnChannel(userChannel, token, this);
    }


    /**
     * The message must be JSON object text; anything else is logged and nothing is published.
     */
    public void publish(String channelName, String message) {
        JSONObject msg = null;

        try {
            msg = new JSONObject(message);
            pubnub.publish(channelName, msg, new Callback() {
                @Override
                public void errorCallback(String channel, PubnubError error) {
                    L.e("publish error: " + error.toString());
                }
            });
        } catch (JSONException e) {
            L.e(e.toString());
        }
    }

    @Override
    public void successCallback(String channel, Object message) {
        L.d("successCallback: " + message.toString());
        // Messages on channels without a subject, e.g. after unsubscribeFromChannel removed it,
        // are ignored.
        if (channelPublishers.containsKey(channel)) {
            channelPublishers.get(channel).onNext(new PubnubNotification(channel, message));
        }
    }

    @Override
    public void errorCallback(String channel, PubnubError error) {
        L.d("errorCallback");
    }

    @Override
    public void reconnectCallback(String channel, Object message) {
        L.d("reconnectCallback");
    }

    @Override
    public void disconnectCallback(String channel, Object message) {
        L.d("disconnectCallback");
    }

    @Override
    public void connectCallback(String channel, Object message) {
        L.d("connectCallback: " + channel + " " + message.toString());

    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> subscribeForMessage(Class<T> messageType) {

        if (messagePublishers.containsKey(messageType.toString())) {
            return (PublishSubject<T>)messagePublishers.get(messageType.toString());
        }

        PublishSubject<T> s = PublishSubject.create();
        messagePublishers.put(messageType.toString(), s);

        return s;
    }

    public void setGcmToken(@NonNull String newToken) {
        this.gcmToken = newToken;
        tryToEnablePushNotificationsOnUserChannel();
    }

    private void tryToEnablePushNotificationsOnUserChannel() {

        // Needs both values non-empty; an empty token, as RegistrationIntentService passes when
        // registration fails, skips the call. The callback overrides below only defer to the base
        // class.
        if (!TextUtils.isEmpty(gcmToken) && !TextUtils.isEmpty(userChannel)) {
            pubnub.enablePushNotificationsOnChannel(userChannel, gcmToken, new Callback() {
                @Override
                public void successCallback(String channel, Object message) {
                    super.successCallback(channel, message);
                }

                @Override
                public void successCallback(String channel, Object message, String timetoken) {
                    super.successCallback(channel, message, timetoken);
                }

                @Override
                public void successCallbackV2(String channel, Object message, JSONObject envelope) {
                    super.successCallbackV2(channel, message, envelope);
                }

                @Override
                public void errorCallback(String channel, PubnubError error) {
                    super.errorCallback(channel, error);
                }
            });
        }
    }

}
