/*
 * Runs the body of the residence settings screen. It shows either the add-device controls or the
 * emergency-contact button, depending on whether the location has stored devices, and it opens the
 * edit, contacts and residence selection screens. It also deletes the residence after
 * confirmation. Device changes pushed under the "devices" type redraw the controls on the UI
 * thread. A delete calls the backend, removes the location's devices and then the location
 * locally, and leaves the screen. The owning fragment must call onDestroy to unregister the
 * listener and unbind the views.
 */
package com.renrinex.menu.residenceSettings.components;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dialogs.AlertDialogPresenter;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;
import com.renrinex.menu.residenceSettings.ResidenceSettingsFragment;
import com.renrinex.residenceSelection.ResidenceSelectionActivity;

import java.util.List;

import rx.functions.Action1;

public class ContentComponent implements UpdateContentListener{

    private static final String DIALOG_FRAGMENT_TAG = "dialog_delete_residence_tag";

    /**
     * Fields are package-private so the generated binder in this package can assign them; they
     * stay null until ButterKnife.bind runs.
     */
    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;

    @Bind(R.id.residence_settings_address_button)
    LinearLayout residenceAddressButton;

    @Bind(R.id.residence_settings_contact_button)
    LinearLayout residenceContactButton;

    @Bind(R.id.residence_settings_delete_button)
    TextView residenceDeleteButton;

    @Bind(R.id.residence_settings_add_device)
    TextView addDeviceButton;

    @Bind(R.id.residence_settings_no_device_message)
    TextView noDeviceMessage;

    private BounceTouchEffectMedium bounceTouchEffect;
    private final RestLocationHelper restLocationActions;
    private final User user;
    private final ResidenceSettingsFragment parent;
    /**
     * Set only by the constructor, so every click handler and refresh works on this same object.
     */
    private Location location;

    public ContentComponent(final View view, final ResidenceSettingsFragment parent, final Location location) {
        this.parent = parent;
        this.location = location;
        this.restLocationActions = new RestLocationHelper();
        this.user = UserHelper.getInstance().getCurrentUser();

        bounceTouchEffect = new BounceTouchEffectMedium();

        // Binding has to come first, because attachListeners and setupViews dereference the bound
        // views.
        ButterKnife.bind(this, view);
        attachListeners();
        setupViews(location);
        addDeviceChangeObserver();
    }

    private void attachListeners() {
        residenceAddressButton.setOnTouchListener(bounceTouchEffect);
        residenceAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResidenceEditActivity();
            }
        });

        residenceContactButton.setOnTouchListener(bounceTouchEffect);
        residenceContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEmergencyContacts();
            }
        });

        residenceDeleteButton.setOnTouchListener(bounceTouchEffect);
        residenceDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLocation(location);
            }
        });

        addDeviceButton.setOnTouchListener(bounceTouchEffect);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The activity is read only while the fragment is attached, since getActivity
                // returns null otherwise.
                if (parent.isAdded()) {
                    final FragmentActivity activity = parent.getActivity();
                    activity.startActivity(new Intent(activity, ResidenceSelectionActivity.class));
                }
            }
        });
    }

    private void setupViews(final Location location) {
        // Queries the local DAO on every call, so a refresh reflects the devices stored at that
        // moment. Example: zero devices hide the contacts button and show the add button and the
        // message; one or more devices reverse all three.
        List<Device> devicesList = new DeviceDAO().getDevicesForLocation(location.getUniqueId());
        if(devicesList.isEmpty()) {
            residenceContactButton.setVisibility(View.GONE);
            addDeviceButton.setVisibility(View.VISIBLE);
            noDeviceMessage.setVisibility(View.VISIBLE);
        } else {
            residenceContactButton.setVisibility(View.VISIBLE);
            addDeviceButton.setVisibility(View.GONE);
            noDeviceMessage.setVisibility(View.GONE);
        }
    }

    private void addDeviceChangeObserver() {
        // Registered under "devices", and onDestroy unregisters it with the same key.
        UserChannelListener.registerListenerForType("devices", this);
    }

    private void showResidenceEditActivity() {
        if (parent.isAdded()) {
            final FragmentActivity activity = parent.getActivity();
            activity.startActivity(ResidenceCreateEditActivity.getStartIntent(activity, location.getUniqueId()));
        }
    }

    private void deleteLocation(final Location location) {
        if(parent.isAdded()) {
            // The delete request starts only from the confirm Runnable; the cancel action is
            // passed as null.
            AlertDialogPresenter.show(parent.getContext(), R.string.delete_residence_confirmation,
                    R.string.delete_residence_confirmation_subtext, R.string.delete, R.string.cancel,
                    new Runnable() {
                        @Override
                        public void run() {
                            showDeleteLoadingMessage();
                            callDeleteRestRequest(location);
                        }
                    }, null);
        }
    }

    private void callDeleteRestRequest(final Location location) {
        // The request uses the field's id while the local cleanup uses the parameter; both are the
        // same object, passed in from the delete button handler.
        restLocationActions.deleteLocation(user.getAuthenticationToken(), this.location.getUniqueId())
                .doOnNext(new Action1<Location>() {
                    @Override
                    public void call(final Location deletedLocation) {
                        // Devices are removed from local storage before the location itself, and
                        // only after the backend returns the deleted location.
                        deleteDevicesForLocation(location.getUniqueId());
                    }
                })
                .subscribe(new Action1<Location>() {
                    @Override
                    public void call(final Location deletedLocation) {
                        location.delete();
                        // The delete goes on after the screen is left; only its message is skipped.
                        if (parent.isAdded()) {
                            notifyDeleteSuccess();
                        }
                        // Runs whether or not the fragment is still added, so this screen stops
                        // being tracked once its location is gone.
                        RemoveModelListener.getInstance().removeScreen(parent);
                    }
                }, new RestError<Throwable>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // A failure that arrives after the screen was left is not shown, because
                        // the indicator belongs to a detached view.
                        if (!parent.isAdded()) {
                            return;
                        }
                        notifyDeleteFail(ErrorMessageWrapper.getErrorMessage(throwable, R.string.deleting_residence_failed));
                    }
                });
    }

    private void deleteDevicesForLocation(final String uniqueId) {
        final List<Device> devicesList = new DeviceDAO().getDevicesForLocation(uniqueId);
        for (final Device device : devicesList) {
            device.delete();
        }
    }

    private void showDeleteLoadingMessage() {
        final String loadingStartText = parent.getString(R.string.deleting_residence);
        loadingIndicator.startLoading(loadingStartText);
    }

    private void notifyDeleteSuccess() {
        final String loadingSuccessText = parent.getString(R.string.deleting_residence_successful);
        // After the success message, back navigation closes the deleted residence's screen if the
        // fragment is still attached.
        loadingIndicator.onSuccess(loadingSuccessText, new Runnable() {
            @Override
            public void run() {
                if (parent.isAdded()) {
                    parent.getActivity().onBackPressed();
                }
            }
        });
    }

    private void notifyDeleteFail(final int msg) {
        loadingIndicator.onFail(msg);
    }

    private void goToEmergencyContacts() {
        if(parent.isAdded()) {
            parent.goToEmergencyContacts();
        }
    }

    @Override
    public void onUpdate(final PubNubUpdate pubNubUpdate) {
        if(parent.isAdded()) {
            parent.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupViews(location);
                }
            });
        }
    }

    /**
     * The fragment calls this when its view is destroyed. The listener is removed first, and then
     * the bound views are released.
     */
    public void onDestroy() {
        UserChannelListener.unregisterListenerForType("devices", this);
        ButterKnife.unbind(this);
    }
}
