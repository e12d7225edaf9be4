/*
 * A blurred dialog that offers an emergency call for a location and a call to each of the
 * location's contacts. The location uuid and, for alarms only, the sensor type travel in the
 * fragment arguments and are also written into saved state, so a recreated dialog reads the same
 * values. onCreate builds the dialer, contact list, data fetcher and new-contact helper before
 * onCreateView binds views into them, and onResume reloads the contacts each time the dialog
 * resumes. Calls go through DialerHelper, and a tracking event is sent first only when an alarm
 * type is known.
 */
package com.renrinex.alertHistory.callForHelp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.alertHistory.AlertHistoryItem;
import com.renrinex.common.RestError;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.AlarmDetectedEvent;
import com.renrinex.common.utils.DialogUtils;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CallForHelpDialog extends SupportBlurDialogFragment {

    /**
     * These bundle keys are shared by the fragment arguments and the saved instance state.
     */
    protected static final String KEY_LOCATION_ID = "KEY_LOCATION_ID";
    protected static final String KEY_ALARM_TYPE = "KEY_ALARM_TYPE";


    protected static final String TAG = "CallForHelpDialog";
    private static final int TRANSPARENT_ALPHA = 130;

    private ContactsListComponent contactListComponent;
    private DialogDataFetcher dialogDataFetcher;
    private NewContactCreator newContactCreator;

    private DialerHelper dialerHelper;
    private String locationUuid;
    private String alarmType;

    /**
     * Alerts leave KEY_ALARM_TYPE unset, which later turns off call tracking in sendCallEvent.
     */
    public static CallForHelpDialog getDialogInstance(String locationUuid, AlertHistoryItem item) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_LOCATION_ID, locationUuid);
        if (item.isAlarm()) {
            arguments.putString(KEY_ALARM_TYPE, item.getAlarm().getSensorType());
        }
        CallForHelpDialog fragment = new CallForHelpDialog();
        fragment.setArguments(arguments);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the blur style, with a transparent background set from the DialogUtils defaults.
        Dialog dialog = new Dialog(getActivity(), R.style.BlurDialogStyle);
        DialogUtils.setupDialogTransparentBackground(dialog, DialogUtils.DEFAULT_COLOR,
                DialogUtils.DEFAULT_BACKGROUND_TRANSPARENCY);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data must be read before the components are built, because the fetcher needs
        // locationUuid.
        getData(savedInstanceState);
        initComponents();
    }


    private void initComponents() {
        dialerHelper = new DialerHelper((BaseActivity) getActivity());
        contactListComponent = new ContactsListComponent(this);
        dialogDataFetcher = new DialogDataFetcher(locationUuid);
        // Calling getLocation here runs the location query now and caches the result in the
        // fetcher for later clicks.
        newContactCreator = new NewContactCreator(getContext(), dialogDataFetcher.getLocation());
    }

    private void getData(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. Both carry the same keys, so either
        // source fills the same fields.
        if (savedInstanceState != null) {
            readData(savedInstanceState);
        } else if (getArguments() != null) {
            readData(getArguments());
        }

    }

    private void readData(@NonNull Bundle bundle) {
        locationUuid = bundle.getString(KEY_LOCATION_ID);
        alarmType = bundle.getString(KEY_ALARM_TYPE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_for_help_dialog_layout, container, false);

        // Needs onCreate to have created the components already, because their views are bound
        // here.
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        ButterKnife.bind(this, view);
        contactListComponent.bindViews(view);
        newContactCreator.bindViews(view);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example when the dialog comes back after another activity
        // covered it, so the list shows the current contacts.
        loadContacts();
    }

    private void loadContacts() {
        newContactCreator.refreshView();
        // Contact lookups run on the computation scheduler, and showContacts runs on the main
        // thread because it changes views. On error the list keeps its previous rows and only a
        // warning is logged.
        dialogDataFetcher.getContactList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Contact>>() {
                               @Override
                               public void call(List<Contact> contacts) {
                                   contactListComponent.showContacts(contacts);
                               }
                           }, new RestError<Throwable>() {
                               @Override
                               public void onError(Throwable throwable) {
                                   throwable.printStackTrace();
                                   L.w(throwable.getMessage());
                               }
                           }
                );
    }


    @OnClick(R.id.call_for_help_option_default)
    protected void callForHelpDefault() {
        // The event is sent even when no location is stored. The call itself needs a location, and
        // DialerHelper ignores an empty number.
        Location location = dialogDataFetcher.getLocation();
        sendCallEvent("emergency_called");
        if (location != null) {
            startCall(location.getEmergencyNumber());
        }
    }

    @OnClick(R.id.call_for_help_cancel)
    protected void onCancelButtonClick() {
        dismiss();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both keys lets getData restore them after the dialog is recreated.
        outState.putString(KEY_LOCATION_ID, locationUuid);
        outState.putString(KEY_ALARM_TYPE, alarmType);
        super.onSaveInstanceState(outState);
    }


    public void show(FragmentManager supportFragmentManager) {
        super.show(supportFragmentManager, TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding all three parts releases their references to the destroyed view hierarchy.
        unbindViews();
    }

    private void unbindViews() {
        ButterKnife.unbind(this);
        contactListComponent.unbindViews();
        newContactCreator.unbindViews();
    }

    public void startCall(String phone) {
        dialerHelper.startCall(phone);
    }


    public void sendCallEvent(String resolution) {
        // Example: an alarm dialog with resolution "contact_called" sends one AlarmDetectedEvent
        // carrying the alarm's sensor type. For an alert, alarmType is null and nothing is sent.
        if (!TextUtils.isEmpty(alarmType)) {
            Mixpanel.getEventTracker()
                    .sendSimpleEvent(new AlarmDetectedEvent(alarmType, resolution));
        }
    }
}
