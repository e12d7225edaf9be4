/*
 * Reacts to taps and data changes in the alert history list. It expands or collapses rows, opens
 * the alarm dismiss or call-for-help dialogs, and dismisses alerts or alarms on the server. Server
 * calls start on the RxJava IO scheduler and report back on the main thread, where a shared
 * loading indicator shows progress, success or failure. When a new item arrives, it is either
 * expanded in place or announced in a banner, and one timer subscription at a time hides that
 * banner after five seconds. The Activity passed in is cast to BaseActivity and to
 * AlertHistoryActivity, so it must be both.
 */
package com.renrinex.alertHistory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.alertHistory.callForHelp.CallForHelpDialog;
import com.renrinex.alertHistory.dimissAlarmDialog.DismissAlarmDialog;
import com.renrinex.alertHistory.recyclerView.AlertHistoryListAdapter;
import com.renrinex.alertHistory.ui.ArrowUpShape;
import com.renrinex.alertHistory.ui.WaveformHelper;
import com.renrinex.common.RestError;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.rest.Alarm.RestAlarmHelper;
import com.renrinex.common.rest.Alert.RestAlertHelper;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.ErrorMessageWrapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlertHistoryObserver implements AlertHistoryListAdapter.AlertHistoryObserver {

    /**
     * How long the new-alert banner stays visible after it was last shown. A second alert restarts
     * the count.
     */
    private static final long NEW_ALERT_DISPLAY_SECONDS = 5;

    private AlertHistoryListAdapter adapter;
    private Activity context;
    private ListView listView;
    private ArrowUpShape newAlertBox;
    /**
     * Holds the pending hide timer for the banner, so that a newer alert can cancel the older
     * timer.
     */
    private Subscription newAlertSubscription;
    private MessageLoadingIndicator.MessageLoadingIndicatorInterface loadingIndicator;

    public AlertHistoryObserver(Activity context, ListView listView, WaveformHelper wfHelper,
                                ArrowUpShape newAlertBox,
                                MessageLoadingIndicator.MessageLoadingIndicatorInterface loadingIndicator) {
        this.context = context;
        this.listView = listView;
        // The ListView must already hold an AlertHistoryListAdapter when this runs, or the cast
        // fails.
        adapter = (AlertHistoryListAdapter) listView.getAdapter();
        this.newAlertBox = newAlertBox;
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * Toggles the tapped row between expanded and collapsed, then scrolls to it.
     */
    @Override
    public void onItemClick(AlertHistoryItem item, final int position) {
        if (item.isExpanded()) {
            adapter.collapseItem(position);
        } else {
            adapter.expandItem(position, true);
        }
        // Needed after either branch so the ListView redraws the row in its new state.
        adapter.notifyDataSetChanged();

        // The scroll is posted so it runs later on the UI thread, after the list has handled the
        // data change.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(position);
            }
        });


    }

    /**
     * Alerts are dismissed directly, while alarms first open a dialog keyed by the alarm's unique
     * id.
     */
    @Override
    public void onDismissClick(AlertHistoryItem item, int position) {
        if (item.isAlert()) {
            dismissAlert(item);
        } else if (item.isAlarm()) {
            DismissAlarmDialog dialog = DismissAlarmDialog.getDialogInstance(item.getAlarm().getUniqueId());
            // Needs the context to be a BaseActivity so it can reach its support fragment manager.
            dialog.show(((BaseActivity) context).getSupportFragmentManager());
        }
    }


    @Override
    public void onCallForHelpClick(AlertHistoryItem item, int position) {
        // The dialog receives the item's location uuid and, for alarms, the item itself so it can
        // read the sensor type for tracking.
        CallForHelpDialog dialog = CallForHelpDialog.getDialogInstance(item.getLocationUuid(), item);
        dialog.show(((BaseActivity) context).getSupportFragmentManager());
    }


    /**
     * Example: with the list at the top and only this new item active, the item expands in place;
     * with two active items, or with the list scrolled down, the banner appears instead. The cast
     * below needs the context to be an AlertHistoryActivity.
     */
    @Override
    public void onAlertItemAdded(int position) {
        // if we're in the beginning of the list and if there're no more than 1 items to show
        if (listView.getFirstVisiblePosition() == 0 && adapter.getActiveItemsCount() <= 1) {
            // automatically expand and show the new alert
            adapter.expandItem(position, ((AlertHistoryActivity) context).isActivityResumed());
            adapter.notifyDataSetChanged();
        } else {
            // otherwise show the notification box
            showNewAlertBox();
        }
    }

    /**
     * Builds the banner text from the item at position 0, not from the added position, then
     * restarts the hide timer.
     */
    public void showNewAlertBox() {
        // show the notification box
        String text = createNotificationText((AlertHistoryItem) adapter.getItem(0));
        newAlertBox.setText(text);
        newAlertBox.setVisibility(View.VISIBLE);

        // creating subscription to hide the notification after x seconds
        if (newAlertSubscription != null) {
            // Cancelling the earlier timer makes each call restart the full window. For example,
            // alerts at 0 s and 3 s hide the banner at 8 s, not 5 s.
            newAlertSubscription.unsubscribe();
        }
        // timer emits once and completes, and observeOn moves that completion to the main thread,
        // where views may be touched. A subscribe with no handlers is enough, because only the
        // completion side effect matters.
        newAlertSubscription = Observable.timer(NEW_ALERT_DISPLAY_SECONDS,
                TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                newAlertBox.setVisibility(View.GONE);
            }
        }).subscribe();

    }

    /**
     * Shows a loading message, sends the alert's uuid to the server with the current user's token,
     * and stores every alert the call returns.
     */
    private void dismissAlert(AlertHistoryItem item) {
        loadingIndicator.startLoading(R.string.dismissing_alert_msg);
        // write to server
        RestAlertHelper ah = new RestAlertHelper();
        String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        RestAlertHelper.IdsToDismiss ids = new RestAlertHelper.IdsToDismiss(item.getAlert().getUuid());

        // subscribeOn runs the request on the IO scheduler. toList gathers every emitted alert
        // into one list, so the alerts are saved together on the main thread.
        ah.dismissAndFetch(token, ids).subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Alert>>() {
                    @Override
                    public void call(List<Alert> alerts) {
                        // save all
                        ActiveAndroid.beginTransaction();
                        // All saves share one ActiveAndroid transaction, which is committed by
                        // endTransaction only because setTransactionSuccessful was called first.
                        for (Alert a : alerts) {
                            a.save();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();
                        loadingIndicator.showSuccessMessage(R.string.dismissed_alert_msg);
                    }
                },
                new RestError<Throwable>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Logs the failure, then shows the text ErrorMessageWrapper derives from
                        // the throwable, with general_error_try_again passed as the default
                        // resource.
                        L.e("error when dismissing an alert");
                        loadingIndicator.showFailMessage(
                                ErrorMessageWrapper.getErrorMessage(throwable, R.string.general_error_try_again));
                    }
                });
    }

    /**
     * Sends the dismissal with the user's confirmed choice, then records that choice on the local
     * alarm row with the same uuid. subscribeOn applies to the whole upstream chain, so the
     * request and the map's database write start off the main thread, and only the result message
     * is shown on the main thread.
     */
    public void dismissAlarm(final String alarmUuid, final boolean confirmed) {
        loadingIndicator.startLoading(R.string.dismissing_alarm_msg);

        User currentUser = UserHelper.getInstance().getCurrentUser();
        RestAlarmHelper restHelper = new RestAlarmHelper();
        restHelper.dismissAlarm(currentUser.getAuthenticationToken(), alarmUuid, confirmed)
                .map(new Func1<Alarm, Void>() {
                    @Override
                    public Void call(Alarm ignored) {
                        // store to db
                        Alarm alarm = new AlarmDAO().getAlarmByUuid(alarmUuid);
                        alarm.setConfirmed(String.valueOf(confirmed));
                        alarm.save();
                        // The null value only tells the subscriber that the step finished.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                               @Override
                               public void call(Void aVoid) {
                                   loadingIndicator.showSuccessMessage(R.string.dismissed_alarm_msg);
                               }
                           }, new RestError<Throwable>() {
                               @Override
                               public void onError(Throwable throwable) {
                                   L.e(throwable.getMessage());
                                   loadingIndicator.showFailMessage(
                                           ErrorMessageWrapper.getErrorMessage(throwable, R.string.general_error_try_again));
                               }
                           }
                );
    }

    /**
     * Picks a type label (alarm or alert) and, for alarms, a sensor label, then fills the
     * two-argument format string. Example: a smoke alarm passes the alarm and smoke strings. An
     * alert, or an alarm of any other sensor type, passes empty_string as the second argument.
     */
    private String createNotificationText(AlertHistoryItem item) {
        // Only subTypeId starts at empty_string; typeId is set in both branches below.
        int typeId, subTypeId = R.string.empty_string;
        if (item.isAlarm()) {
            typeId = R.string.alarm;
        } else {
            typeId = R.string.alert;
        }

        if (item.isAlarm()) {
            switch (Alarm.Type.getTypeBySensor(item.getAlarm().getSensorType())) {
                case SMOKE:
                    subTypeId = R.string.smoke;
                    break;
                case CO:
                    subTypeId = R.string.co;
                    break;
                case WATER:
                    subTypeId = R.string.water;
                    break;
                default:
                    break;
            }
        }

        // creating notification text
        Context ctx = LeeoApp.getAppContext();
        return ctx.getString(R.string.new_alert_message_format,
                ctx.getString(typeId),
                ctx.getString(subTypeId));
    }


}
