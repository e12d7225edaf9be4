/*
 * Keeps at most one live listener, held in a static field, subscribed through PubnubManager to a
 * single user channel, and turns the typed messages it receives into local refreshes. start
 * subscribes the instance to seven message classes, and onNext dispatches each object by its type.
 * Alarm and alert messages refetch that one record, while soft-reset and update messages run
 * FetchHelper refresh chains on the IO scheduler and then call the listeners registered for that
 * update type. An alarm trigger also opens the alert history screen. The listener map is static,
 * so registrations outlive start and stop.
 */
package com.renrinex.common.pushNotifications;

import android.content.Intent;

import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.common.RestError;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.FetchHelper;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.AlarmDismissedMessage;
import com.renrinex.common.models.pojo.AlarmTriggerMessage;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.models.pojo.AlertDismissedMessage;
import com.renrinex.common.models.pojo.AlertTriggerMessage;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.PnGcm;
import com.renrinex.common.models.pojo.PnGcmContent;
import com.renrinex.common.models.pojo.PnGcmNotification;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.models.pojo.SoftResetMessage;
import com.renrinex.common.models.pojo.UpdateMessage;
import com.renrinex.common.rest.Alarm.RestAlarmHelper;
import com.renrinex.common.rest.Alert.RestAlertHelper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UserChannelListener implements Observer<Object> {
	static UserChannelListener self;
	String userChannelName;
	CompositeSubscription subscriptions;
	private FetchHelper fetchHelper;
	private static HashMap<String, CopyOnWriteArrayList<UpdateContentListener>> listenersMap = new HashMap<>();

	public static void start(String userChannelName) {
		// Calling start again with the same channel name does nothing, and a different name
		// replaces the instance. Once an instance exists, a null name throws because equals is
		// called on it.
		if (self == null || !userChannelName.equals(self.userChannelName)) {
			PubnubManager pm = PubnubManager.getManager();
			// The previous instance's subscriptions and channel are cancelled before it is
			// replaced.
			if (self != null && self.subscriptions != null) {
				self.subscriptions.unsubscribe();
				L.w("subscribing again for uer channel");
				pm.unsubscribeFromChannel(self.userChannelName);
			}
			// The new instance is assigned before the subscriptions below are made, so every
			// stream delivers to it.
			self = new UserChannelListener();
			pm.subscribeToUserChannel(userChannelName);
			self.userChannelName = userChannelName;
			self.subscriptions = new CompositeSubscription();
			// Each message class gets its own subscription in the composite, so one unsubscribe
			// cancels all seven. Every class added here needs a matching branch in onNext.
			self.subscriptions.add(pm.subscribeForMessage(AlarmTriggerMessage.class).subscribe(self));
			self.subscriptions.add(pm.subscribeForMessage(AlarmDismissedMessage.class).subscribe(self));
			self.subscriptions.add(pm.subscribeForMessage(AlertTriggerMessage.class).subscribe(self));
			self.subscriptions.add(pm.subscribeForMessage(AlertDismissedMessage.class).subscribe(self));
			self.subscriptions.add(pm.subscribeForMessage(PnGcmNotification.class).subscribe(self));
			self.subscriptions.add(pm.subscribeForMessage(UpdateMessage.class).subscribe(self));
			self.subscriptions.add(pm.subscribeForMessage(SoftResetMessage.class).subscribe(self));
		}
	}

	/**
	 * Only the message subscriptions are cancelled and the instance cleared; registered update
	 * listeners stay in the static map.
	 */
	public static void stop() {
		if (self != null && self.subscriptions != null) {
			self.subscriptions.unsubscribe();
			self.subscriptions = null;
			self = null;
		}
	}

	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		// Under the Rx contract the stream that errored emits nothing more, so its message type
		// stops arriving until a new subscription is made.
		L.e(e.toString());
	}

	@Override
	public void onNext(Object object) {
		if (object instanceof AlarmTriggerMessage) {
			onAlarmTriggerMessage((AlarmTriggerMessage) object);
		} else if (object instanceof AlarmDismissedMessage) {
			onAlarmDismissedMessage((AlarmDismissedMessage) object);
		} else if (object instanceof AlertTriggerMessage) {
			onAlertTriggerMessage((AlertTriggerMessage) object);
		} else if (object instanceof AlertDismissedMessage) {
			onAlertDismissesMessage((AlertDismissedMessage) object);
		} else if (object instanceof PnGcmNotification) {
			onAlertReceived((PnGcmNotification) object);
		} else if (object instanceof UpdateMessage) {
			onUpdateMessage((UpdateMessage) object);
		} else if (object instanceof SoftResetMessage) {
			onSoftResetMessage((SoftResetMessage) object);
		} else {
			L.w("unknown message type");
		}
	}

	private void onSoftResetMessage(SoftResetMessage updateMessage) {
		// Soft resets proceed only for a device already stored locally, and an unknown unique id
		// drops the message. The payload gets type "reset" and the stored device before going
		// through the update path. There, if its update type reads "reset", nothing is fetched and
		// listeners are called as soon as the empty stream completes.
		String deviceId = updateMessage.getData().getDeviceUniqueId();
		Device device = new DeviceDAO().getDeviceByUuid(deviceId);
		if (device != null) {
			updateMessage.getData().setType("reset");
			updateMessage.getData().setDevice(device);
			onUpdateMessage(updateMessage);
		}
	}

	private void onAlertReceived(PnGcmNotification pnGcmNotification) {
		PnGcm gcm = pnGcmNotification.getPnGcm();
		if (gcm != null && gcm.getData() != null) {
			PnGcmContent gcmContent = gcm.getData().getContent();
			// Only push type 2 refreshes an alert; other types, and a missing gcm, data or
			// content, are ignored.
			if (gcmContent != null && gcmContent.getPushType() == 2) {
				updateAlert(gcmContent.getAlertUniqueId());
			}
		}
	}

	private void onUpdateMessage(final PubNubUpdate pubNubUpdate) {
		// One FetchHelper is created lazily and reused by every later update on this instance.
		if (fetchHelper == null) {
			fetchHelper = new FetchHelper();
		}
		// Starting from an empty observable means "reset" and unknown types fetch nothing,
		// complete at once and still notify the listeners for that type.
		Observable update = Observable.empty();
		switch (pubNubUpdate.getUpdateType()) {
			case "users":
				update = fetchHelper.updateUserPhoto();
				break;
			case "devices":
			case "locations":
				// The flatMaps run the refreshes in order: locations, then devices, then location
				// images. Each later step runs once per item the step before it emits. If
				// updateLocations completes without emitting, the later steps are skipped, and any
				// error ends the chain in onError without notifying listeners.
				update = fetchHelper.updateLocations().flatMap(new Func1() {
					@Override
					public Object call(Object o) {
						return fetchHelper.updateDevices();
					}
				}).flatMap(new Func1() {
					@Override
					public Object call(Object ignored) {
						return fetchHelper.updateLocationsImages();
					}
				});
				break;
			case "contacts":
				update = fetchHelper.updateLocations().flatMap(new Func1() {
					@Override
					public Object call(Object ignored) {
						return fetchHelper.updateContacts();
					}
				}).flatMap(new Func1() {
					@Override
					public Object call(Object ignored) {
						// Contact image failures are logged and replaced by an empty stream, so a
						// failed image download still lets the chain complete and notify
						// listeners. Errors from locations or contacts are not caught here.
						return fetchHelper.updateContactsImages().onErrorResumeNext
								(new Func1<Throwable, Observable>() {
									@Override
									public Observable call(Throwable throwable) {
										L.e("error during download " +
												"image for contact: " + throwable.getMessage());
										return Observable.empty();
									}
								});
					}
				});
				break;
			case "reset":
				break;
			default:
				L.e("unknown update type: " + pubNubUpdate.getUpdateType());
		}
		// subscribeOn moves the fetch off the calling thread. Listeners are called from
		// onCompleted on whatever thread the chain finishes on, which need not be the main thread.
		update.subscribeOn(Schedulers.io()).subscribe(new Subscriber() {
			@Override
			public void onCompleted() {
				notifyUpdateForType(pubNubUpdate);
			}

			@Override
			public void onError(Throwable e) {
				L.e("fetch error " + e.toString());
			}

			@Override
			public void onNext(Object o) {

			}
		});
	}

	private void notifyUpdateForType(PubNubUpdate updateMessage) {
		List<UpdateContentListener> listenersList = getUpdateListeners(updateMessage.getUpdateType());
		// Iterating a CopyOnWriteArrayList walks a snapshot, so listeners may register or
		// unregister during a callback without breaking the loop.
		for (UpdateContentListener listener : listenersList) {
			listener.onUpdate(updateMessage);
		}
	}

	private static List<UpdateContentListener> getUpdateListeners(String type) {
		// A lookup for a type with no list stores a new empty one, so notify, register and
		// unregister each leave an entry for every type they see.
		CopyOnWriteArrayList<UpdateContentListener> result = listenersMap.get(type);
		if (result == null) {
			result = new CopyOnWriteArrayList<>();
			listenersMap.put(type, result);
		}
		return result;
	}

	public static void registerListenerForType(String type, UpdateContentListener listener) {
		List<UpdateContentListener> listenersList = getUpdateListeners(type);
		// Adding the same listener twice makes it run twice per update, and unregister removes one
		// occurrence at a time.
		listenersList.add(listener);
	}

	public static void unregisterListenerForType(String type, UpdateContentListener listener) {
		List<UpdateContentListener> listenersList = getUpdateListeners(type);
		listenersList.remove(listener);
	}

	private static void onAlarmTriggerMessage(AlarmTriggerMessage message) {
		if (message.data != null && message.data.alarmUuid != null) {
			updateAlarm(message.data.alarmUuid);
		}
		// Navigation happens even when the message carries no alarm uuid.
		goToAlertHistoryActivity();
	}

	private static void onAlarmDismissedMessage(AlarmDismissedMessage message) {
		if (message.data != null && message.data.alarmUuid != null) {
			updateAlarm(message.data.alarmUuid);
		}
	}

	private static void onAlertTriggerMessage(AlertTriggerMessage message) {
		if (message.data != null) {
			updateAlert(message.data.alertUuid);
		}
	}

	private static void onAlertDismissesMessage(AlertDismissedMessage message) {
		if (message.data != null) {
			updateAlert(message.data.alertUuid);
		}
	}

	private static void updateAlarm(String alarmUuid) {

		RestAlarmHelper rh = new RestAlarmHelper();
		rh.updateAlarmInDb(alarmUuid);

	}

	private static void updateAlert(String alertUuid) {
		RestAlertHelper rh = new RestAlertHelper();
		// The token is read from the current user each time an alert is fetched. The fetched alert
		// is saved on the IO thread, and failures are only logged, with no retry.
		String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
		rh.getAlert(token, alertUuid).subscribeOn(Schedulers.io()).subscribe(new Action1<Alert>() {
			@Override
			public void call(Alert alert) {
				alert.save();
			}
		}, new RestError<Throwable>() {
			@Override
			public void onError(Throwable throwable) {
				L.e("error when getting an alarm " + throwable.toString());
			}
		});
	}

	private static void goToAlertHistoryActivity() {
		BaseActivity activity = BaseActivity.getCurrentActivity();
		// The class test is exact, so the screen is started unless the current activity is
		// AlertHistoryActivity itself. With no current activity nothing happens.
		if (activity != null && !
				activity.getClass().
						equals(AlertHistoryActivity.class)) {
			Intent startIntent = new Intent(activity,
					AlertHistoryActivity.class);
			activity.startActivity(startIntent);
		}
	}

}
