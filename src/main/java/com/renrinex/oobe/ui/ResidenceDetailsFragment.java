/*
 * Form for completing one residence: its name, a type (with a free-text field for the spinner's
 * last entry), an address, a postal code, a city and a state. It loads an existing Location by the
 * UUID it receives and tracks text-field validity through EditTextValidator callbacks. Spinner
 * validity is read from the selected positions, and Next is enabled only when everything passes. A
 * valid postal code that differs from the stored one triggers a geocode lookup, which fills in the
 * city and state. Next copies the form into the loaded Location and sends it to the backend; on
 * success it saves locally, clears the stored first-residence UUID and opens the device status
 * screen.
 */
package com.renrinex.oobe.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Geocode;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.common.ui.ArrayAdapterWithFirstItemDisabled;
import com.renrinex.common.ui.ReportingSpinner;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.ReportingSpinnerValidator;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.ValidationUtils;
import com.renrinex.deviceStatus.DeviceStatusActivity;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ResidenceDetailsFragment extends Fragment implements EditTextValidator.ValidatorObserver {

    /**
     * Bundle keys used by onSaveInstanceState and the restore branch of onViewCreated;
     * LOCATION_UUID_KEY is also the argument key set by createInstance.
     */
    public static final String TYPE_KEY = "TYPE";
    public static final String NAME_KEY = "NAME";
    public static final String OTHER_TYPE = "OTHER_TYPE";
    public static final String ADDRESS_KEY = "ADDRESS_KEY";
    public static final String OPTIONAL_ADDRESS = "OPTIONAL_ADDRESS";
    public static final String POSTAL_CODE = "POSTAL_CODE";
    public static final String CITY_KEY = "CITY_KEY";
    public static final String STATE_KEY = "STATE_KEY";
    public static final String LOCATION_UUID_KEY = "LOCATION_UUID";

    @Bind(R.id.residence_name) EditText residenceNameEditText;
    @Bind(R.id.residence_type) ReportingSpinner residenceTypeSpinner;
    @Bind(R.id.other_residence_type) EditText otherResidenceTypeEditText;
    @Bind(R.id.address1) EditText addressEditText;
    @Bind(R.id.address2) EditText optionalAddressEditText;
    @Bind(R.id.postal_code) EditText postalCodeEditText;
    @Bind(R.id.city) EditText cityEditText;
    @Bind(R.id.state) ReportingSpinner stateSpinner;
    @Bind(R.id.next_button) Button nextButton;
    @Bind(R.id.residence_type_error) TextView residenceTypeError;
    @Bind(R.id.state_error) TextView stateError;

    @Bind(R.id.invisible_focus_target) EditText invisibleFocusTarget;

    /**
     * Holds only the most recent geocode request; each new lookup replaces it, and onDestroy
     * cancels whatever is still pending.
     */
    private Subscription subscription;

    private String locationUUID;

    /**
     * Loaded in initViews and null when the UUID is empty or not found, in which case onNextClick
     * shows an error instead of sending; setupLocation edits this same instance in place.
     */
    private Location location;

    /**
     * The flags start false, so Next stays disabled until each validator has reported the field
     * valid; the two spinners have no flag and are checked by position in handleValidation.
     */
    private boolean isNameValid = false;
    private boolean isOtherTypeValid = false;
    private boolean isAddressValid = false;
    private boolean isPostalCodeValid = false;
    private boolean isCityValid = false;



    /**
     * Putting the UUID in the arguments bundle lets it survive recreation, because the fragment
     * manager keeps a fragment's arguments.
     */
    @NonNull
    public static ResidenceDetailsFragment createInstance(@NonNull String locationUUID) {
        ResidenceDetailsFragment fragment = new ResidenceDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LOCATION_UUID_KEY, locationUUID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_residence_details, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments take priority: the branch that restores each field from saved state runs only
        // when the fragment has no arguments.
        Bundle arguments = getArguments();
        if (arguments != null) {
            locationUUID = arguments.getString(LOCATION_UUID_KEY);
        } else if (savedInstanceState != null){
            locationUUID = savedInstanceState.getString(LOCATION_UUID_KEY);
            residenceNameEditText.setText(savedInstanceState.getString(NAME_KEY));
            residenceTypeSpinner.setSelection(savedInstanceState.getInt(TYPE_KEY));
            otherResidenceTypeEditText.setText(savedInstanceState.getString(OTHER_TYPE));
            addressEditText.setText(savedInstanceState.getString(ADDRESS_KEY));
            optionalAddressEditText.setText(savedInstanceState.getString(OPTIONAL_ADDRESS));
            postalCodeEditText.setText(savedInstanceState.getString(POSTAL_CODE));
            cityEditText.setText(savedInstanceState.getString(CITY_KEY));
            stateSpinner.setSelection(savedInstanceState.getInt(STATE_KEY));
        }
        // initViews runs first so location is loaded before validators start calling back, because
        // postalCodeWasChanged compares against its ZIP.
        initViews();
        initValidators(view);
    }

    private void initViews() {

        // Only the name is prefilled from the stored location; all other fields start empty or on
        // the placeholder.
        if (!TextUtils.isEmpty(locationUUID)) {
            location = new LocationDAO().getLocation(locationUUID);
            if (location != null) {
                residenceNameEditText.setText(location.getName());
            } else {
                L.e("cannot find residence marked for edit");
            }
        }

        // Each adapter's first item is a placeholder drawn in grey; handleValidation treats
        // position 0 as no choice.
        int disabledColor = getContext().getResources().getColor(R.color.light_grey);
        final ArrayAdapterWithFirstItemDisabled residenceTypesAdapter = new ArrayAdapterWithFirstItemDisabled(getContext(), R.layout.spinner_item, R.array.residence_type_array);
        residenceTypesAdapter.setFirstItemColor(disabledColor);

        residenceTypeSpinner.setAdapter(residenceTypesAdapter);
        ArrayAdapterWithFirstItemDisabled statesAdapter = new ArrayAdapterWithFirstItemDisabled(getContext(), R.layout.spinner_item, R.array.state_list);
        statesAdapter.setFirstItemColor(disabledColor);
        stateSpinner.setAdapter(statesAdapter);

        residenceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the last entry of the residence type list reveals the free-text field; with
                // five items, position 4 shows it and positions 0 to 3 hide it.
                if (position == residenceTypesAdapter.getCount() - 1) {
                    otherResidenceTypeEditText.setVisibility(View.VISIBLE);
                } else {
                    otherResidenceTypeEditText.setVisibility(View.GONE);
                }
                // Validation is recomputed after the visibility change, since the other-type check
                // depends on whether that field is visible.
                handleValidation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                handleValidation();
            }
        });
    }

    private void handleValidation() {
        // Trace: type at a middle position hides the other field, so isOtherValid is true whatever
        // isOtherTypeValid says; type at the last position makes the field visible, so the field
        // must have been reported valid.
        boolean isTypeValid = residenceTypeSpinner.getSelectedItemPosition() != 0;
        boolean isOtherValid = otherResidenceTypeEditText.getVisibility() != View.VISIBLE || isOtherTypeValid;
        boolean isStateValid = stateSpinner.getSelectedItemPosition() != 0;
        if  (
                isTypeValid &&
                isNameValid &&
                isOtherValid &&
                isAddressValid &&
                isPostalCodeValid &&
                isCityValid &&
                isStateValid) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    private void initValidators(@NonNull View root) {
        // Each validator reports to this fragment through editTextIsValid or editTextIsInvalid and
        // shows its message in the matching error view; the optional second address line has none,
        // so it may stay empty.
        ValidationUtils.attachNonEmptyValidator(residenceNameEditText, (TextView) root.findViewById(R.id.residence_name_error), this, R.string.residence_empty_error);
        ValidationUtils.attachNonEmptyValidator(otherResidenceTypeEditText, (TextView) root.findViewById(R.id.other_residence_type_error), this, R.string.residence_type_error);
        ValidationUtils.attachNonEmptyValidator(addressEditText, (TextView) root.findViewById(R.id.address1_error), this, R.string.address_error);
        ValidationUtils.attachNonEmptyValidator(postalCodeEditText, (TextView) root.findViewById(R.id.postal_code_error), this, R.string.postal_code_error);
        ValidationUtils.attachNonEmptyValidator(cityEditText, (TextView) root.findViewById(R.id.city_error), this, R.string.residence_city_error);
        // The state spinner's listener is set here, while the residence type spinner's listener is
        // set in initViews.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleValidation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                handleValidation();
            }
        });
        ReportingSpinnerValidator.attachToSpinner(residenceTypeSpinner, residenceTypeError);
        ReportingSpinnerValidator.attachToSpinner(stateSpinner, stateError);

    }

    /**
     * A lookup starts only on the keyboard's Next action with a non-empty trimmed code. Returning
     * false leaves the action unconsumed, so focus still moves on.
     */
    @OnEditorAction(R.id.postal_code)
    public boolean onPostalCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        String postalCode = getPostalCode();
        if (
                actionId == EditorInfo.IME_ACTION_NEXT &&
                !TextUtils.isEmpty(postalCode)
                ) {
            getGeocodeByPostalCode(postalCode);
        }
        return false;
    }

    @NonNull
    private String getPostalCode() {
        return postalCodeEditText.getText().toString().trim();
    }

    /**
     * Each call cancels the previous request before replacing the subscription field, so only
     * the latest one needs to be unsubscribed in onDestroy.
     */
    private void getGeocodeByPostalCode(@NonNull String postalCode) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Requires a signed-in user; a null current user would throw here before any request is
        // made.
        String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        subscription = new RestLocationHelper()
                .getGeocodeByPostalCode(token, postalCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Geocode>() {
                    @Override
                    public void call(Geocode geocode) {
                        updateViewsWithGeocodeData(geocode);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged; the city and state fields keep whatever they
                        // held.
                        L.e("Error during getting geocode by postal code", throwable);
                    }
                });
    }

    /**
     * When the region is not in the state list, getPosition gives -1 and the placeholder position
     * is selected instead.
     */
    private void updateViewsWithGeocodeData(@NonNull Geocode geocode) {
        cityEditText.setText(geocode.getCity());
        // The cast relies on the adapter set in initViews; getPosition matches the region text
        // against the state list entries.
        ArrayAdapterWithFirstItemDisabled adapter = (ArrayAdapterWithFirstItemDisabled) stateSpinner.getAdapter();
        int position = adapter.getPosition(geocode.getRegion());
        if (position < 0) {
            position = 0;
        }
        // A change of position here fires the state spinner's listener, so Next's enabled state is
        // recomputed after autofill.
        stateSpinner.setSelection(position, true);
    }
    @OnClick(R.id.next_button)
    public void onNextClick() {
        // The form has nothing to update when no location was loaded, so it shows an error dialog
        // and sends nothing.
        if (location == null) {
            L.e("error creating a location on backend null on loaded location");
            LeeoDialog.showErrorDialog(
                    getContext(),
                    R.string.location_creation_failed_title,
                    R.string.location_creation_failed_message,
                    R.string.ok);
        } else {
            // The loaded instance is changed before the request; it is saved locally only in the
            // observer's onNext, so a failed update leaves the local store unchanged.
            setupLocation(location);
            upateLocation(location);
        }
    }

    @NonNull
    private String getResidenceType() {
        // Spaces become underscores, so a two-word entry such as "Two Words" is sent as
        // "Two_Words"; the cast assumes the adapter holds strings.
        return ((String) residenceTypeSpinner.getSelectedItem()).replace(" ", "_");
    }

    private void setupLocation(Location location) {
        location.setName(residenceNameEditText.getText().toString());
        location.setResidenceType(getResidenceType());
        // The other-type text is copied even when its field is hidden.
        location.setResidenceTypeOther(otherResidenceTypeEditText.getText().toString());
        location.setAddressLine1(addressEditText.getText().toString());
        location.setAddressLine2(optionalAddressEditText.getText().toString());
        location.setAddressZip(postalCodeEditText.getText().toString());
        location.setAddressCity(cityEditText.getText().toString());
        location.setAddressState((String) stateSpinner.getSelectedItem());
    }

    private void upateLocation(Location location) {
        String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        // No schedulers are applied here, so threading is whatever RestLocationHelper's observable
        // uses; no Subscription is kept, so onDestroy does not cancel this request.
        new RestLocationHelper().updateLocation(token, location)
            .subscribe(createLocationUpdateObserver());
    }

    @NonNull
    private Observer<Location> createLocationUpdateObserver() {
        return new Observer<Location>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    L.e("error creating a location on backend: " + e.toString());
                    LeeoDialog.showErrorDialog(
                            getContext(),
                            R.string.location_creation_failed_title,
                            R.string.location_creation_failed_message,
                            R.string.ok);
                }

                @Override
                public void onNext(Location location) {
                    // The location returned by the backend is saved, and the stored UUID is
                    // cleared. On the next startOrRedirect, firstLocationNeedsUpdate then sees an
                    // empty UUID and goes straight to device status.
                    location.save();
                    PreferencesManager.getInstance().removeFirstResidenceUuid();
                    ((BaseActivity) getActivity()).goToActivity(DeviceStatusActivity.class);
                }
            };
    }

    /**
     * Spinners are saved by position and text fields by their current text, mirroring the restore
     * branch in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(LOCATION_UUID_KEY, locationUUID);
        outState.putString(NAME_KEY, residenceNameEditText.getText().toString());
        outState.putInt(TYPE_KEY, residenceTypeSpinner.getSelectedItemPosition());
        outState.putString(OTHER_TYPE, otherResidenceTypeEditText.getText().toString());
        outState.putString(ADDRESS_KEY, addressEditText.getText().toString());
        outState.putString(OPTIONAL_ADDRESS, optionalAddressEditText.getText().toString());
        outState.putString(POSTAL_CODE, postalCodeEditText.getText().toString());
        outState.putString(CITY_KEY, cityEditText.getText().toString());
        outState.putInt(STATE_KEY, stateSpinner.getSelectedItemPosition());
    }

    @Override
    public void editTextIsValid(@NonNull EditText target) {
        setValidity(target, true);
        handleValidation();
        // A postal code that is valid and changed starts a lookup. If the loaded location's ZIP is
        // "12345" and the user types "12345" again, nothing is requested. With no loaded location,
        // every valid postal code triggers a lookup.
        if (target.equals(postalCodeEditText)) {
            if (postalCodeWasChanged()) {
                fillCityAndStateByPostalCode();
            }
        }
    }

    /**
     * Compares the untrimmed field text with the stored ZIP, so a trailing space counts as a
     * change; with no loaded location the result is always true.
     */
    private boolean postalCodeWasChanged() {
        boolean isChanged = true;
        if  (location != null) {
            String currentPostalCode = postalCodeEditText.getText().toString();
            String locationPostalCode = location.getAddressZip();
            if (currentPostalCode.equals(locationPostalCode)) {
                isChanged = false;
            }
        }
        return isChanged;
    }

    @Override
    public void editTextIsInvalid(@NonNull EditText target, @NonNull List<Rule> failedRules) {
        setValidity(target, false);
        handleValidation();
    }

    /**
     * Maps a validator's target view to its flag; a view with no matching flag is only logged, so
     * its result has no effect on Next.
     */
    private void setValidity(@NonNull EditText target, boolean isValid) {
        if (target.equals(residenceNameEditText)) {
            isNameValid = isValid;
        } else if (target.equals(otherResidenceTypeEditText)) {
            isOtherTypeValid = isValid;
        } else if (target.equals(addressEditText)) {
            isAddressValid = isValid;
        } else if (target.equals(postalCodeEditText)) {
            isPostalCodeValid = isValid;
        } else if (target.equals(cityEditText)) {
            isCityValid = isValid;
        } else {
            L.e("unknown target");
        }
    }

    /**
     * Trims before checking, so whitespace-only text sends no request.
     */
    private void fillCityAndStateByPostalCode() {
        String postalCode = getPostalCode();
        if (!TextUtils.isEmpty(postalCode)) {
            getGeocodeByPostalCode(postalCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending geocode stops its callback from writing to views after they are
        // gone; ButterKnife.unbind then nulls the bound fields.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
    }

}
