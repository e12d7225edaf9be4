/*
 * Runs a residence create or edit form hosted by a ResidenceCreateEditActivity. The constructor
 * binds the views, picks an edit or create strategy, attaches the field validators, and sets up
 * the type spinner, the state spinner and the image picker. Validator callbacks and spinner
 * selections update per-field validity flags and call handleValidation. That method turns on the
 * activity's save button only when every required field passes and the form differs from the
 * activity's current Location. A valid postal code, or "next" from its keyboard, starts a geocode
 * request whose result fills the city and state. The activity must forward onSaveInstanceState,
 * restoreComponentState, onActivityResult and onDestroy so the form values, the picked image path
 * and the pending request are handled.
 */
package com.renrinex.menu.residenceEdit.components;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;

import com.bumptech.glide.Glide;
import com.renrinex.R;
import com.renrinex.common.activities.ImageCaptureActivity;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Geocode;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.rest.RestLocationHelper;
import com.renrinex.common.ui.ArrayAdapterWithFirstItemDisabled;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.ui.ImageSourceChooserFragment;
import com.renrinex.common.ui.ReportingSpinner;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.ReportingSpinnerValidator;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.ValidationUtils;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

import java.util.List;

import net.grobas.view.PolygonImageView;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentComponent implements EditTextValidator.ValidatorObserver, ImageSourceChooserFragment.ImageSourceChooserObserver {
    /**
     * Bundle keys shared by onSaveInstanceState and restoreComponentState; each field must use the
     * same key in both methods.
     */
    private static final String KEY_SAVED_NAME = "KEY_SAVED_NAME";
    private static final String KEY_SAVED_TYPE = "KEY_SAVED_TYPE";
    private static final String KEY_SAVED_TYPE_OTHER = "KEY_SAVED_TYPE_OTHER";
    private static final String KEY_SAVED_ADDRESS_1 = "KEY_SAVED_ADDRESS_1";
    private static final String KEY_SAVED_ADDRESS_2 = "KEY_SAVED_ADDRESS_2";
    private static final String KEY_SAVED_CITY = "KEY_SAVED_CITY";
    private static final String KEY_SAVED_STATE = "KEY_SAVED_STATE";
    private static final String KEY_SAVED_ZIP_CODE = "KEY_SAVED_ZIP_CODE";
    private static final String KEY_SAVED_FILE_PATH = "KEY_SAVED_FILE_PATH";
    private static final float RESIDENCE_THUMBNAIL_SCALE = 0.4f;
    private static final String RESIDENCE_TYPE_OTHER = "other";
    /**
     * Used for both the camera and the file picker launches; onActivityResult accepts only results
     * that carry this code.
     */
    private static final int CAPTURE_REQUEST_CODE = 819;

    /**
     * The activity supplies resources, the fragment manager, the Location being edited and the
     * save button toggle.
     */
    private final ResidenceCreateEditActivity context;
    /**
     * Chosen once in the constructor from isEditMode; fillComponent hands the Location to it.
     */
    private final ResidenceContentStrategy contentStrategy;
    /**
     * Text colors for the spinners: disabledColor for the placeholder first entry,
     * defaultItemColor for every other entry.
     */
    private final int disabledColor;
    private final int defaultItemColor;

    /**
     * Kept so that findItemPositionInList can map stored type and state names back to spinner
     * positions.
     */
    private String[] residenceTypeList;
    private String[] stateList;

    @Bind(R.id.residence_edit_form_layout)
    LinearLayout residenceEditFormLayout;
    @Bind(R.id.residence_name)
    EditText residenceNameEditText;
    @Bind(R.id.residence_type)
    ReportingSpinner residenceTypeSpinner;
    @Bind(R.id.other_residence_type)
    EditText otherResidenceTypeEditText;
    @Bind(R.id.address1)
    EditText addressEditText;
    @Bind(R.id.address2)
    EditText optionalAddressEditText;
    @Bind(R.id.postal_code)
    EditText postalCodeEditText;
    @Bind(R.id.city)
    EditText cityEditText;
    @Bind(R.id.state)
    ReportingSpinner stateSpinner;
    @Bind(R.id.residence_image)
    PolygonImageView residenceImage;
    @Bind(R.id.new_residence_notes)
    LinearLayout newResidenceNotes;
    @Bind(R.id.other_residence_type_error)
    TextView otherResidenceTypeErrorLabel;

    /**
     * Current geocode request; a new lookup cancels it, and so does onDestroy.
     */
    private Subscription subscription;
    /**
     * Path of the image picked in this session; null until one is chosen, and any non-empty value
     * counts as a change in locationDataWasChanged.
     */
    private String filePath;

    /**
     * Set only by setValidity from the validator callbacks; each starts false, so save stays
     * disabled until a field's validator has reported it valid.
     */
    private boolean isNameValid;
    private boolean isOtherTypeValid;
    private boolean isAddressValid;
    private boolean isPostalCodeValid;
    private boolean isCityValid;

    /**
     * bindViews runs first because the strategy, the validators and the spinner setup all use the
     * bound view fields.
     */
    public ContentComponent(ResidenceCreateEditActivity context, View rootView, boolean isEditMode) {
        this.context = context;

        Resources resources = context.getResources();
        disabledColor = resources.getColor(R.color.light_grey);
        defaultItemColor = resources.getColor(R.color.slate_grey);

        bindViews(rootView);
        if (isEditMode) {
            contentStrategy = new EditResidenceContentStrategy(this);
        } else {
            contentStrategy = new CreateResidenceContentStrategy(this);
        }

        residenceEditFormLayout.setFocusableInTouchMode(true);
        attachNonEmptyValidators(rootView);
        setupResidenceTypeSpinner(rootView);
        setupStateSpinner(rootView);
        setupResidenceImage();
    }

    private void setupResidenceImage() {
        initImageShadow(residenceImage);
        addImageListeners(residenceImage);
    }

    private void initImageShadow(PolygonImageView residenceImage) {
        Resources res = context.getResources();

        float shadowRadius = res.getDimension(R.dimen.image_view_shadow_radius);
        float yOffset = res.getDimension(R.dimen.image_view_shadow_y_offset);

        // The x offset is 0, so the shadow falls straight below the image by yOffset.
        residenceImage.addShadowResource(shadowRadius, 0f, yOffset, R.color.transparent_semi);
    }

    private void addImageListeners(PolygonImageView residenceImage) {
        residenceImage.setOnTouchListener(new BounceTouchEffectMedium());
        residenceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This component is passed as the observer, so the chooser's outcome comes back
                // through cancelled, cameraSelected or filesystemSelected.
                ImageSourceChooserFragment.show(ContentComponent.this, context.getSupportFragmentManager());
            }
        });
    }

    private void bindViews(@NonNull View rootView) {
        ButterKnife.bind(this, rootView);
    }

    private void setupResidenceTypeSpinner(View rootView) {
        residenceTypeList = loadArrayFromResources(R.array.residence_type_array);
        // The first entry is a placeholder drawn in disabledColor; position 0 means no type is
        // chosen, and handleValidation treats that as invalid.
        final ArrayAdapterWithFirstItemDisabled residenceTypesAdapter = new ArrayAdapterWithFirstItemDisabled(context,
                R.layout.spinner_item, residenceTypeList);
        residenceTypesAdapter.setFirstItemColor(disabledColor);
        residenceTypesAdapter.setDefaultItemColor(defaultItemColor);
        residenceTypeSpinner.setAdapter(residenceTypesAdapter);
        residenceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last array entry is taken as the "other" choice. With five entries,
                // selecting position 4 shows the free-text field and focuses it.
                if (position == residenceTypesAdapter.getCount() - 1) {
                    otherResidenceTypeEditText.setVisibility(View.VISIBLE);
                    otherResidenceTypeEditText.requestFocus();
                } else {
                    // Hiding the free-text field also hides its error label, so a leftover error
                    // is not shown for a field that is gone.
                    otherResidenceTypeErrorLabel.setVisibility(View.GONE);
                    otherResidenceTypeEditText.setVisibility(View.GONE);
                    otherResidenceTypeEditText.setNextFocusDownId(otherResidenceTypeEditText.getNextFocusDownId());
                }
                // Revalidate because the visibility of the "other" field decides whether
                // isOtherTypeValid counts.
                handleValidation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //intentionally blank
            }
        });
        // Spinner-level errors are shown in the residence_type_error label.
        ReportingSpinnerValidator.attachToSpinner(residenceTypeSpinner,
                (TextView) rootView.findViewById(R.id.residence_type_error));
    }

    @NonNull
    private String[] loadArrayFromResources(@ArrayRes int resourceId) {
        return context.getResources().getStringArray(resourceId);
    }

    private void handleValidation() {
        boolean isTypeValid;
        // Position 0 is the disabled placeholder, so only a real choice counts as valid.
        if (residenceTypeSpinner.getSelectedItemPosition() != 0) {
            isTypeValid = true;
        } else {
            isTypeValid = false;
        }

        boolean isOtherValid;
        // The free-text type only has to be valid while it is shown; isShown is also false when an
        // ancestor is hidden.
        if (otherResidenceTypeEditText.isShown() && (!isOtherTypeValid)) {
            isOtherValid = false;
        } else {
            isOtherValid = true;
        }

        boolean isStateValid;
        if (stateSpinner.getSelectedItemPosition() != 0) {
            isStateValid = true;
        } else {
            isStateValid = false;
        }

        // All seven checks must pass, and even then save is enabled only if something differs. For
        // example, opening an edit form and changing nothing leaves the button disabled.
        if (isTypeValid
                && isNameValid
                && isOtherValid
                && isAddressValid
                && isPostalCodeValid
                && isCityValid
                && isStateValid) {
            boolean locationDataWasChanged = locationDataWasChanged();
            context.enableSaveButton(locationDataWasChanged);
        } else {
            context.enableSaveButton(false);
        }
    }

    /**
     * Returns true at the first difference found, and true at once when the activity has no
     * Location, as in create mode. Empty text fields are skipped, so clearing a field on its own
     * is not seen as a change. For example, name "Home" against stored "Home" with the address
     * cleared moves on to the next check.
     */
    private boolean locationDataWasChanged() {
        boolean changed = true;
        Location oldLocation = context.getLocation();
        if (oldLocation == null) {
            return changed;
        }

        String name = residenceNameEditText.getText().toString();
        if (!TextUtils.isEmpty(name) && !name.equals(oldLocation.getName())) {
            return changed;
        }

        String address = addressEditText.getText().toString();
        if (!TextUtils.isEmpty(address) && !address.equals(oldLocation.getAddressLine1())) {
            return changed;
        }

        String addressOptional = optionalAddressEditText.getText().toString();
        if (!TextUtils.isEmpty(addressOptional) && !addressOptional.equals(oldLocation.getAddressLine2())) {
            return changed;
        }

        String postCode = postalCodeEditText.getText().toString();
        if (!TextUtils.isEmpty(postCode) && !postCode.equals(oldLocation.getAddressZip())) {
            return changed;
        }

        String city = cityEditText.getText().toString();
        if (!TextUtils.isEmpty(city) && !city.equals(oldLocation.getAddressCity())) {
            return changed;
        }

        String selectedState = (String) stateSpinner.getSelectedItem();
        // Spinner values are compared ignoring case, which matches the case-insensitive lookup in
        // findItemPositionInList; the text fields are compared exactly.
        if (!TextUtils.isEmpty(selectedState) && !selectedState.equalsIgnoreCase(oldLocation.getAddressState())) {
            return changed;
        }

        String selectedType = (String) residenceTypeSpinner.getSelectedItem();
        if (!TextUtils.isEmpty(selectedType) && !selectedType.equalsIgnoreCase(oldLocation
                .getResidenceType())) {
            return changed;
        }

        // Any image picked in this session counts as a change, whatever the other fields hold.
        if (!TextUtils.isEmpty(filePath)) {
            return changed;
        }

        // The free-text type is compared only when "other" is selected, in any letter case.
        if (selectedType.equalsIgnoreCase("other")) {
            String otherType = otherResidenceTypeEditText.getText().toString();
            if (!TextUtils.isEmpty(otherType) && !otherType.equals(oldLocation.getResidenceTypeOther())) {
                return changed;
            }
        }

        changed = false;
        return changed;
    }

    private void setupStateSpinner(View rootView) {
        stateList = loadArrayFromResources(R.array.state_list);
        final ArrayAdapterWithFirstItemDisabled statesAdapter = new ArrayAdapterWithFirstItemDisabled(context,
                R.layout.spinner_item, stateList);
        statesAdapter.setFirstItemColor(disabledColor);
        statesAdapter.setDefaultItemColor(defaultItemColor);
        stateSpinner.setAdapter(statesAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleValidation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //intentionally blank
            }
        });
        // State errors are shown in the state_error label.
        ReportingSpinnerValidator.attachToSpinner(stateSpinner, (TextView) rootView.findViewById(R.id.state_error));
    }

    /**
     * Every validator reports back to this component through editTextIsValid or editTextIsInvalid.
     * The postal code uses a ZIP rule instead of a non-empty rule. The optional address has no
     * validator, so it never affects validity.
     */
    public void attachNonEmptyValidators(@NonNull View root) {
        ValidationUtils.attachNonEmptyValidator(residenceNameEditText,
                (TextView) root.findViewById(R.id.residence_name_error), this,
                R.string.residence_empty_error);
        ValidationUtils.attachNonEmptyValidator(otherResidenceTypeEditText,
                (TextView) root.findViewById(R.id.other_residence_type_error), this,
                R.string.residence_type_error);
        ValidationUtils.attachNonEmptyValidator(addressEditText,
                (TextView) root.findViewById(R.id.address1_error), this,
                R.string.address_error);
        ValidationUtils.attacheZIPCodeValidator(postalCodeEditText,
                (TextView) root.findViewById(R.id.postal_code_error), this);
        ValidationUtils.attachNonEmptyValidator(cityEditText,
                (TextView) root.findViewById(R.id.city_error), this,
                R.string.residence_city_error);
    }

    /**
     * Starts a lookup only for the NEXT action with non-empty trimmed text. It returns false so
     * the action is not consumed and the keyboard still moves focus.
     */
    @OnEditorAction(R.id.postal_code)
    public boolean onPostalCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        String postalCode = getPostalCode();
        if (actionId == EditorInfo.IME_ACTION_NEXT && !TextUtils.isEmpty(postalCode)) {
            getGeocodeByPostalCode(postalCode);
        }
        return false;
    }

    @NonNull
    private String getPostalCode() {
        // Trimmed so that a postal code made only of spaces counts as empty.
        return postalCodeEditText.getText().toString().trim();
    }

    private void getGeocodeByPostalCode(@NonNull String postalCode) {
        // The token comes from the current user, which must be present when a lookup starts.
        String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        // Cancelling the earlier request keeps a slower old response from overwriting the results
        // of a newer postal code.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The network call runs on a new thread, and the result is delivered on the main thread
        // because onNext writes to views. Errors are only logged, and the city and state keep
        // their values.
        subscription = new RestLocationHelper().getGeocodeByPostalCode(token, postalCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Geocode>() {
                    @Override
                    public void onCompleted() {
                        //intentionally blank
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("Error during getting geocode by postal code", e);
                    }

                    @Override
                    public void onNext(Geocode geocode) {
                        updateViewsWithGeocodeData(geocode);
                    }
                });
    }

    private void updateViewsWithGeocodeData(@NonNull Geocode geocode) {
        cityEditText.setText(geocode.getCity());
        // The cast relies on the adapter that setupStateSpinner installed.
        ArrayAdapterWithFirstItemDisabled adapter = (ArrayAdapterWithFirstItemDisabled) stateSpinner.getAdapter();
        // getPosition returns -1 when the region is not an array entry; the placeholder position
        // is selected in that case.
        int statePosition = adapter.getPosition(geocode.getRegion());
        if (statePosition < 0) {
            statePosition = 0;
        }
        // The second argument animates the change; selecting a different position also calls the
        // state spinner's listener and therefore handleValidation.
        stateSpinner.setSelection(statePosition, true);
    }

    /**
     * Which fields get filled, and how, depends on the strategy chosen in the constructor.
     */
    public void fillComponent(@NonNull Location location) {
        contentStrategy.fillComponent(location);
    }

    public void updateTypeSpinner(@NonNull Location location) {
        // A null, empty or unmatched type gives position 0, the placeholder.
        int typePosition = findItemPositionInList(location.getResidenceType(), residenceTypeList);
        residenceTypeSpinner.setSelection(typePosition);
        // The null check comes before the comparison; the field is made visible here because the
        // stored type is "other" and its text must show with it.
        if (location.getResidenceType() != null && location.getResidenceType().equalsIgnoreCase("other")) {
            otherResidenceTypeEditText.setVisibility(View.VISIBLE);
            otherResidenceTypeEditText.setText(location.getResidenceTypeOther());
        }
    }

    public void updateStateSpinner(@NonNull Location location) {
        int statePosition = findItemPositionInList(location.getAddressState(), stateList);
        stateSpinner.setSelection(statePosition);
    }

    /**
     * Case-insensitive linear search where the first match wins; empty input or no match returns
     * 0. For example, "texas" in ["Select", "Texas"] returns 1.
     */
    private int findItemPositionInList(@NonNull String searchedItem, @NonNull String[] list) {
        int result = 0;
        if (!TextUtils.isEmpty(searchedItem)) {
            for (int i = 0; i < list.length; i++) {
                String item = list[i];
                if (item.equalsIgnoreCase(searchedItem)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Missing keys give position 0 from getInt and null from getString. The image is reloaded only
     * when a path was saved.
     */
    public void restoreComponentState(@NonNull Bundle savedInstanceState) {
        residenceTypeSpinner.setSelection(savedInstanceState.getInt(KEY_SAVED_TYPE));
        stateSpinner.setSelection(savedInstanceState.getInt(KEY_SAVED_STATE));
        residenceNameEditText.setText(savedInstanceState.getString(KEY_SAVED_NAME));
        addressEditText.setText(savedInstanceState.getString(KEY_SAVED_ADDRESS_1));
        optionalAddressEditText.setText(savedInstanceState.getString(KEY_SAVED_ADDRESS_2));
        cityEditText.setText(savedInstanceState.getString(KEY_SAVED_CITY));
        postalCodeEditText.setText(savedInstanceState.getString(KEY_SAVED_ZIP_CODE));
        otherResidenceTypeEditText.setText(savedInstanceState.getString(KEY_SAVED_TYPE_OTHER));
        filePath = savedInstanceState.getString(KEY_SAVED_FILE_PATH);
        if (filePath != null) {
            loadImage(filePath);
        }
    }

    /**
     * Spinner positions are stored, not item texts, so restoring depends on the arrays keeping the
     * same order.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_SAVED_TYPE, residenceTypeSpinner.getSelectedItemPosition());
        outState.putInt(KEY_SAVED_STATE, stateSpinner.getSelectedItemPosition());
        outState.putString(KEY_SAVED_NAME, residenceNameEditText.getText().toString());
        outState.putString(KEY_SAVED_ADDRESS_1, addressEditText.getText().toString());
        outState.putString(KEY_SAVED_ADDRESS_2, optionalAddressEditText.getText().toString());
        outState.putString(KEY_SAVED_CITY, cityEditText.getText().toString());
        outState.putString(KEY_SAVED_ZIP_CODE, postalCodeEditText.getText().toString());
        outState.putString(KEY_SAVED_TYPE_OTHER, otherResidenceTypeEditText.getText().toString());
        outState.putString(KEY_SAVED_FILE_PATH, filePath);
    }

    /**
     * Starts from an empty Location that carries only the id, and every other field comes from the
     * form, whatever the stored Location held.
     */
    @NonNull
    public Location getFilledLocation(@NonNull String locationID) {
        Location locationToUpdate = Location.newEmptyObjectWithID(locationID);
        return fillLocationWithData(locationToUpdate);
    }

    @NonNull
    private Location fillLocationWithData(@NonNull Location locationToUpdate) {
        locationToUpdate.setName(residenceNameEditText.getText().toString());
        locationToUpdate.setAddressLine1(addressEditText.getText().toString());
        locationToUpdate.setAddressLine2(optionalAddressEditText.getText().toString());
        locationToUpdate.setAddressZip(postalCodeEditText.getText().toString());
        locationToUpdate.setAddressCity(cityEditText.getText().toString());
        String selectedState = (String) stateSpinner.getSelectedItem();
        locationToUpdate.setAddressState(selectedState);
        String selectedType = (String) residenceTypeSpinner.getSelectedItem();
        locationToUpdate.setResidenceType(selectedType);
        // The free-text type is copied only when "other" is selected; otherwise residenceTypeOther
        // keeps the empty object's value.
        if (selectedType.equalsIgnoreCase("other")) {
            locationToUpdate.setResidenceTypeOther(otherResidenceTypeEditText.getText().toString());
        }
        return locationToUpdate;
    }

    /**
     * If loading fails, the add_photo drawable is shown instead.
     */
    protected void loadImage(@NonNull String url) {
        Glide.with(context)
                .load(url)
                .error(R.drawable.add_photo)
                .into(residenceImage);
    }

    protected void setName(@NonNull String name) {
        residenceNameEditText.setText(name);
    }

    protected void setAddress(@NonNull String address) {
        addressEditText.setText(address);
    }

    protected void setOptionalAddress(@NonNull String address) {
        optionalAddressEditText.setText(address);
    }

    protected void setZipCode(@NonNull String zipCode) {
        postalCodeEditText.setText(zipCode);
    }

    protected void setCity(@NonNull String city) {
        cityEditText.setText(city);
    }

    /**
     * Takes an adapter position, not a type name; 0 selects the placeholder.
     */
    protected void setSelectedType(int type) {
        residenceTypeSpinner.setSelection(type);
    }

    /**
     * Also an adapter position into stateList, where 0 is the placeholder.
     */
    protected void setSelectedState(int type) {
        stateSpinner.setSelection(type);
    }

    /**
     * Shows the notes block when show is true and removes it from the layout when false.
     */
    protected void showNewResidenceNotes(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        newResidenceNotes.setVisibility(visibility);
    }

    /**
     * The flag is set before handleValidation so the check sees the new value. A geocode lookup
     * follows only when the valid field is the postal code and it differs from the stored zip, or
     * when no Location exists.
     */
    @Override
    public void editTextIsValid(@NonNull EditText target) {
        setValidity(target, true);

        handleValidation();

        if (target.equals(postalCodeEditText) && postalCodeWasChanged()) {
            fillCityAndStateByPostalCode();
        }
    }

    /**
     * Exact, untrimmed comparison with the stored zip; with no Location the code always counts as
     * changed.
     */
    private boolean postalCodeWasChanged() {
        boolean changed = true;
        Location location = context.getLocation();
        if (location != null) {
            String currentPostalCode = postalCodeEditText.getText().toString();
            String locationPostalCode = location.getAddressZip();
            if (currentPostalCode.equals(locationPostalCode)) {
                changed = false;
            }
        }
        return changed;
    }

    @Override
    public void editTextIsInvalid(@NonNull EditText target, @NonNull List<Rule> failedRules) {
        // Clearing the flag disables save through handleValidation, whatever the other fields
        // hold.
        setValidity(target, false);

        handleValidation();
    }

    /**
     * Matches the exact view instance; any other EditText is logged and leaves every flag
     * unchanged.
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
     * Uses the same trimmed, non-empty guard as the keyboard path before starting a lookup.
     */
    private void fillCityAndStateByPostalCode() {
        String postalCode = getPostalCode();
        if (!TextUtils.isEmpty(postalCode)) {
            getGeocodeByPostalCode(postalCode);
        }
    }

    @Override
    public void cancelled() {
        //intentionally blank
    }

    @Override
    public void cameraSelected() {
        // mode 0: capture with camera
        context.startActivityForResult(ImageCaptureActivity
                .getStartIntent(context, 0), CAPTURE_REQUEST_CODE);
    }

    @Override
    public void filesystemSelected() {
        // mode 1: pick from image files
        context.startActivityForResult(ImageCaptureActivity
                .getStartIntent(context, 1), CAPTURE_REQUEST_CODE);
    }

    /**
     * Handles only successful results that carry CAPTURE_REQUEST_CODE. filePath is overwritten
     * with the returned extra even when that extra is null, in which case the image is left as it
     * was.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == CAPTURE_REQUEST_CODE) {
            filePath = data.getStringExtra("KEY_FILE_PATH");
            updateImageView(filePath);
        }
    }

    private void updateImageView(@Nullable String filePath) {
        if (filePath != null) {
            loadImage(filePath);

            // Revalidate because a newly picked image counts as a change and can enable save.
            handleValidation();
        }
    }

    /**
     * Releases the view bindings and cancels any pending geocode request; the view fields are null
     * after this call.
     */
    public void onDestroy() {
        ButterKnife.unbind(this);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns the image path picked in this session, or the restored one; it is null when there is
     * none.
     */
    public String getFillPath() {
        return filePath;
    }
}
