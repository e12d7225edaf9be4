/*
 * Shows settings for one residence. It keeps the Location across recreation, builds a header
 * component and a content component over its layout, and registers with RemoveModelListener while
 * resumed. The components call back into the fragment for back navigation and for opening
 * emergency contacts.
 */
package com.renrinex.menu.residenceSettings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.menu.DeviceMenuActivity;
import com.renrinex.menu.residenceSettings.components.ContentComponent;
import com.renrinex.menu.residenceSettings.components.HeaderComponent;

public class ResidenceSettingsFragment extends Fragment implements RemoveModelListener.OnDeleteModelListener {

    /**
     * The same key is used for the creation arguments and the saved state, so readArguments can
     * read either bundle.
     */
    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";
    private ContentComponent contentComponent;
    private Location location;
    private HeaderComponent headerComponent;

    public static Fragment getInstance(final Location location) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_DATA, location);
        final Fragment fragment = new ResidenceSettingsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState, getArguments());
    }

    /**
     * Saved state wins over the creation arguments, so a recreated fragment keeps the location it
     * last saved. With neither bundle, location stays null, and both components need a non-null
     * location.
     */
    private void readArguments(final Bundle savedInstanceState, final Bundle arguments) {
        if (savedInstanceState != null) {
            this.location = savedInstanceState.getParcelable(KEY_FRAGMENT_DATA);
        } else if (arguments != null) {
            this.location = arguments.getParcelable(KEY_FRAGMENT_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_residence_settings_layout, container, false);
        initComponents(rootView);
        return rootView;
    }

    /**
     * Both components read the location at once, so they can only be built after onCreate has
     * restored it.
     */
    private void initComponents(final View rootView) {
        headerComponent = new HeaderComponent(this, rootView, location);
        contentComponent = new ContentComponent(rootView, this, location);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the content component's device listener and clears its bound views before
        // the view goes away. Without this, the listener would keep pointing at a component whose
        // views are gone.
        contentComponent.onDestroy();
        super.onDestroyView();
    }

    public void onBackButtonClick() {
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable(KEY_FRAGMENT_DATA, location);
        super.onSaveInstanceState(outState);
    }

    public void goToEmergencyContacts() {
        // The cast needs the host activity to be a DeviceMenuActivity. The call is skipped when
        // the fragment is detached or has no location.
        if (isAdded() && location != null) {
            ((DeviceMenuActivity) getActivity()).startEmergencyContactsActivity(location);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so the listener tracks this screen just
        // while it is in the foreground.
        RemoveModelListener.getInstance().addScreen(this, this.location);
    }

    @Override
    public void onPause() {
        RemoveModelListener.getInstance().removeScreen(this);
        super.onPause();
    }

    @Override
    public int getPosition() {
        return 1;
    }

}
