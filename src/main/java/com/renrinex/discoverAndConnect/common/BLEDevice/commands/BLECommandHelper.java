/*
 * Runs device setup steps over one BLE device by chaining command objects. A method fills a queue,
 * executeCommandQueue starts the head, and each success callback polls and executes the next
 * command from the same queue, so commands run strictly one after another. When the queue is empty
 * the callback reports the finished step to managerListener; any failure reports onError and
 * leaves the rest of the queue unsent. startCheckingConnection instead sends one completion
 * command and then polls the Wi-Fi status on an RxJava timer.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.common.debug.A;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;
import com.renrinex.discoverAndConnect.common.BLEDevice.BLEDevice;
import com.renrinex.discoverAndConnect.common.BLEManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BLECommandHelper {

    /**
     * Number of status polls and the seconds before each one; with 5 and 4 the polls come about 4,
     * 8, 12, 16 and 20 seconds after subscribing.
     */
    private static final int NETWORK_CONNECTING_RETRY_NUMBER = 5;
    private static final int NETWORK_CONNECTING_RETRY_DELAY = 4;

    /**
     * Status text that ends polling as paired; equals needs an exact, case-sensitive match.
     */
    private static final String NETWORK_CONNECTED_STATUS = "Connected";

    private final BLEDevice leeoDevice;
    private final BLEManager.BLEManageListener managerListener;


    public BLECommandHelper(BLEDevice leeoDevice, BLEManager.BLEManageListener managerListener) {
        A.notNull(leeoDevice, "Leeo device cannot be null");
        A.notNull(managerListener, "BLEManageListener cannot be null");
        this.leeoDevice = leeoDevice;
        this.managerListener = managerListener;
    }

    /**
     * Requests the access point list for onAccessPointsFound. The retry flag lives in this call's
     * own callback, so each call gets one retry: the first failure resends the same command
     * through executeSingleRequestCommand, and the second reports onConnectionLost.
     */
    public void getAvailableNetworks() {
        BLECommand command = new WifiAPsRequest(new CommandExecuteCallback<ArrayList<AccessPoint>>() {
            private boolean retryed;

            @Override
            public void onExecuteSuccess(BLECommand<ArrayList<AccessPoint>> command) {
                ArrayList<AccessPoint> foundedAPList = command.getResponse();
                managerListener.onAccessPointsFound(foundedAPList);
            }

            @Override
            public void onExecuteFail(BLECommand<ArrayList<AccessPoint>> command) {
                if (retryed) {
                    managerListener.onConnectionLost();
                } else {
                    retryed = true;
                    leeoDevice.executeSingleRequestCommand(command);
                }
            }
        });

        command.execute(leeoDevice);
    }

    /**
     * Gives the device a fresh random channel id after a fixed access point setup, sending SSID,
     * secure network, network config completed, then channel. The same channel string goes to
     * onPubNubSetupFinish.
     */
    public void setPubNub() {
        final String pubnubChannel = UUID.randomUUID().toString();
        final LinkedList<BLECommand> requestQueue = new LinkedList<>();
        CommandExecuteCallback callback = new CommandExecuteCallback() {
            // Keeps onPubNubSetupFinish to at most one call, even if another success arrives after
            // the queue is empty.
            boolean isFinished;

            @Override
            public void onExecuteSuccess(BLECommand command) {
                // executeCommandQueue already removed the head, so this poll yields the command
                // after the one that just succeeded.
                BLECommand nextItem = requestQueue.poll();
                if (nextItem != null) {
                    L.d("onExecuteSuccess: " + command.toString());
                    L.d("starting next task");
                    nextItem.execute(leeoDevice);
                } else if (!isFinished) {
                    L.d("onExecuteSuccess: " + command.toString());
                    L.d("finished all tasks");
                    isFinished = true;
                    managerListener.onPubNubSetupFinish(pubnubChannel);
                }
            }

            @Override
            public void onExecuteFail(BLECommand command) {
                // Nothing further is started, so the remaining queued commands are never sent.
                managerListener.onError("could not set pubnub data: " + command.obtainRequest());
            }
        };

        initialApSetup(requestQueue, callback);
        setPubNubProperties(requestQueue, pubnubChannel, callback);

        executeCommandQueue(requestQueue, leeoDevice);
    }

    private void setPubNubProperties(LinkedList<BLECommand> requestQueue, String pubnubChannel, CommandExecuteCallback callback) {
        requestQueue.add(new PubNubChannelSetRequest(callback, pubnubChannel));

    }

    private void initialApSetup(LinkedList<BLECommand> requestQueue, CommandExecuteCallback callback) {
        // One AccessPoint, built from a new random UUID and a fixed suffix, is shared by the SSID
        // and secure network commands.
        AccessPoint accessPoint = new AccessPoint(UUID.randomUUID().toString() + ",on,70/70");
        requestQueue.add(new SSIDSetRequest(callback, accessPoint));
        requestQueue.add(new SecureNetworkSetRequest(callback, accessPoint));
        requestQueue.add(new NetworkConfigCompletedRequest(callback));
    }

    /**
     * Timezone and SSID always go first; password and secure network commands are queued only when
     * ap.isSecure() is false. A secure ap thus sends two commands and ends in
     * onNetworkSecurityRequest; otherwise four commands end in onDeviceSet(0).
     */
    public void setWifiNetwork(final AccessPoint ap) {
        LinkedList<BLECommand> requestQueue = new LinkedList<>();
        CommandExecuteCallback callback = new CommandExecuteCallback() {

            @Override
            public void onExecuteSuccess(BLECommand command) {
                L.d("onExecuteSuccess: " + command.toString());
                BLECommand nextItem = requestQueue.poll();
                if (nextItem != null) {
                    L.d("starting next task");
                    nextItem.execute(leeoDevice);
                } else {
                    L.d("finished all tasks");
                    if (ap.isSecure()) {
                        managerListener.onNetworkSecurityRequest();
                    } else {
                        managerListener.onDeviceSet(0);
                    }
                }
            }

            @Override
            public void onExecuteFail(BLECommand command) {
                managerListener.onError("could not set access point: " + command.toString());
            }
        };

        requestQueue.add(new TimezoneSetRequest(callback));
        requestQueue.add(new SSIDSetRequest(callback, ap));
        if (!ap.isSecure()) {
            requestQueue.add(new PasswordSetRequest(callback, ap));
            requestQueue.add(new SecureNetworkSetRequest(callback, ap));
        }
        executeCommandQueue(requestQueue, leeoDevice);
    }

    /**
     * Sends the password and then the secure network command for ap, reporting onDeviceSet(0) once
     * both succeed.
     */
    public void setNetworkPassword(final AccessPoint ap) {
        final Queue<BLECommand> requestQueue = new LinkedList<>();
        CommandExecuteCallback callback = new CommandExecuteCallback() {

            @Override
            public void onExecuteSuccess(BLECommand command) {
                L.d("onExecuteSuccess: " + command.toString());
                BLECommand nextItem = requestQueue.poll();
                if (nextItem != null) {
                    L.d("starting next task");
                    nextItem.execute(leeoDevice);
                } else {
                    managerListener.onDeviceSet(0);
                }
            }

            @Override
            public void onExecuteFail(BLECommand command) {
                managerListener.onError("could not set access point: " + command.toString());
            }
        };
        requestQueue.add(new PasswordSetRequest(callback, ap));
        requestQueue.add(new SecureNetworkSetRequest(callback, ap));
        executeCommandQueue(requestQueue, leeoDevice);
    }

    /**
     * Sends the device number and then the device token read from device when the queue is built,
     * reporting onDeviceSet(1), where the network sequences pass 0.
     */
    public void setBackendInfo(Device device) {
        final Queue<BLECommand> requestQueue = new LinkedList<>();
        CommandExecuteCallback callback = new CommandExecuteCallback() {
            @Override
            public void onExecuteSuccess(BLECommand command) {
                L.d("onExecuteSuccess: " + command.toString());
                BLECommand nextItem = requestQueue.poll();
                if (nextItem != null) {
                    L.d("starting next task");
                    nextItem.execute(leeoDevice);
                } else {
                    managerListener.onDeviceSet(1);
                }
            }

            @Override
            public void onExecuteFail(BLECommand command) {
                managerListener.onError("could not set access point: " + command.toString());
            }
        };

        requestQueue.add(new DeviceNumberSetRequest(callback, device.getUniqueId()));
        requestQueue.add(new DeviceTokenSetRequest(callback, device.getDeviceToken()));
        executeCommandQueue(requestQueue, leeoDevice);
    }

    /**
     * Connected reports onPairingComplete, five polls without it report onNetworkSecurityFail, and
     * a failed poll or a failed completion command reports onError.
     */
    public void startCheckingConnection() {
        // Cold observable: each subscription creates and sends a new WifiConnectionStatusRequest,
        // which emits its response string once and completes, or errors on failure.
        final Observable<String> checkStatusCommand = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                BLECommand checkStatusCommand = new WifiConnectionStatusRequest(new CommandExecuteCallback<String>() {
                    @Override
                    public void onExecuteSuccess(BLECommand<String> command) {
                        // Skips delivery once the outer subscriber has unsubscribed, for example
                        // after an earlier poll already saw Connected.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(command.getResponse());
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onExecuteFail(BLECommand<String> command) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new Throwable("Could not execute: " + command.toString()));
                        }
                    }
                });
                checkStatusCommand.execute(leeoDevice);
            }
        });


        // flatMap subscribes to a new status poll on each tick without waiting for the earlier
        // one. A reply slower than the delay can therefore overlap the next poll, and completion
        // comes only after the fifth tick and every poll have finished.
        final Observable<String> checkingIntervalObserver =
                Observable.interval(NETWORK_CONNECTING_RETRY_DELAY, TimeUnit.SECONDS)
                        .take(NETWORK_CONNECTING_RETRY_NUMBER)
                        .flatMap(new Func1<Long, Observable<String>>() {
                            @Override
                            public Observable<String> call(Long aLong) {
                                L.d("wifi connection attempts number: " + aLong);
                                return checkStatusCommand;
                            }
                        }).observeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread());


        BLECommand completeCommand = new NetworkConfigCompletedRequest(new CommandExecuteCallback() {
            @Override
            public void onExecuteSuccess(BLECommand command) {
                // Polling starts only here, so it never begins unless the completion command
                // succeeded.
                checkingIntervalObserver.subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {
                        // Reached only when every poll ended without Connected, since seeing
                        // Connected unsubscribes first.
                        managerListener.onNetworkSecurityFail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // One failed poll ends the whole stream; no further polls are made.
                        managerListener.onError("Error during obtaining network connection status");
                    }

                    @Override
                    public void onNext(String s) {
                        if (NETWORK_CONNECTED_STATUS.equals(s)) {
                            // Unsubscribing first stops the remaining ticks and keeps onCompleted
                            // from firing afterwards.
                            unsubscribe();
                            managerListener.onPairingComplete();
                        }
                    }
                });
            }

            @Override
            public void onExecuteFail(BLECommand command) {
                managerListener.onError("could not complete network config: " + command.toString());
            }
        });

        completeCommand.execute(leeoDevice);
    }

    /**
     * Sends one command with the caller's callback; nothing is chained and managerListener is not
     * told.
     */
    public void completedPairing(CommandExecuteCallback callback) {
        BLECommand command = new ConfigCompleteRequest(callback);
        command.execute(leeoDevice);
    }

    public void getDeviceSerialNumber(CommandExecuteCallback callback) {
        BLECommand command = new SerialNumberRequest(callback);
        command.execute(leeoDevice);
    }

    public void setDeviceId(String id, CommandExecuteCallback callback) {
        BLECommand command = new DeviceNumberSetRequest(callback, id);
        command.execute(leeoDevice);
    }

    /**
     * Starts only the head of the queue; the callbacks run the rest. A null or empty queue sends
     * nothing and calls no listener.
     */
    private void executeCommandQueue(Queue<BLECommand> requestQueue, BLEDevice bleDevice) {
        if (requestQueue != null && !requestQueue.isEmpty()) {
            BLECommand request = requestQueue.poll();
            request.execute(bleDevice);
        }
    }

}
