/*
 * Asks for a device name and, when needed, a residence name, then passes both with an optional
 * location id to the host activity. getInstance stores the location id in the arguments, onCreate
 * reads it back, and onCreateView inflates the layout, adds the cancelable header, binds the
 * fields and wires the continue button. The residence field is made visible only when no location
 * id was passed and no temporary location exists in the local database.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.utils.Utils;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.discoverAndConnect.common.components.CancelableHeaderComponent;

public class DCAddDeviceNameFragment extends Fragment {

    /**
     * Arguments key under which the location id is stored.
     */
    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";

    @Bind(R.id.dc_device_name_edit_text)
    EditText deviceNameEditText;

    @Bind(R.id.dc_residence_name_edit_text)
    EditText residenceNameEditText;

    @Bind(R.id.dc_continue_button)
    Button continueButton;

    private String locationId;


    /**
     * A null locationId is accepted; it is the only case in which the residence name field can be
     * shown.
     */
    public static Fragment getInstance(String locationId) {
        final Bundle arguments = new Bundle();
        arguments.putString(KEY_FRAGMENT_DATA, locationId);
        final Fragment fragment = new DCAddDeviceNameFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            // A missing key gives null, the same as having no location; with no arguments at all
            // locationId also stays null.
            locationId = arguments.getString(KEY_FRAGMENT_DATA, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dc_add_device_name_layout, container, false);
        initComponents(rootView);
        // initViews must run before attachListeners, because the ButterKnife bind inside it is
        // what sets continueButton.
        initViews(rootView);
        attachListeners();
        return rootView;
    }


    private void initComponents(View rootView) {
        new CancelableHeaderComponent((DiscoverAndConnectActivity) getActivity(), rootView);
    }

    private void initViews(View rootView) {
        ButterKnife.bind(this, rootView);
        // The field is only ever switched to visible here; otherwise its visibility is whatever
        // the layout declares.
        if (shouldShowResidenceNameTextField()) {
            residenceNameEditText.setVisibility(View.VISIBLE);
        }
    }

    private boolean shouldShowResidenceNameTextField() {
        final Location temporaryLocation = new LocationDAO().getTemporaryLocation();
        // For example, created with getInstance(null) and with no temporary location saved, this
        // returns true; any passed id or any saved temporary location makes it false.
        return locationId == null && temporaryLocation == null;
    }

    private void attachListeners() {
        continueButton.setOnTouchListener(new BounceTouchEffectMedium());
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeviceName();
            }
        });
    }


    private void setDeviceName() {
        // The isAdded check skips a click that arrives after the fragment is detached, when
        // getActivity would return null.
        if (isAdded()) {
            Utils.hideKeyboard(DCAddDeviceNameFragment.this);
            final String deviceNameString = deviceNameEditText.getText().toString();
            // The residence text is read even when that field stays hidden, so the activity may
            // receive an empty residence name.
            final String residenceNameString = residenceNameEditText.getText().toString();

            final DiscoverAndConnectActivity activity = (DiscoverAndConnectActivity) getActivity();
            activity.setDeviceAndResidenceName(deviceNameString, residenceNameString, locationId);
        }
    }

}
