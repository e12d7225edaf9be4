/*
 * Drives the add-or-edit emergency contact form inside its activity. On construction it binds
 * views, picks a create or edit strategy depending on whether the activity already holds a
 * contact, fills the views and attaches validators, in that order. Validator callbacks and image
 * picks funnel into handleValidation, which enables the activity's save button from the three
 * validity flags and a comparison with the stored contact. The activity must forward
 * onActivityResult, state saving and unbindViews, and calls saveContactOnBackend, which saves the
 * contact remotely, records it locally and uploads any chosen image.
 */
package com.renrinex.emergencyContacts.emergencyContactAdd.activities.components;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.activities.ImageCaptureActivity;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.ui.ImageSourceChooserFragment;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.BitmapUtil;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.PhoneUtils;
import com.renrinex.common.utils.Rule;
import com.renrinex.emergencyContacts.common.EmergencyContactActions.RestContact;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContentComponent implements EditTextValidator.ValidatorObserver {

    @Bind(R.id.add_emergency_contacts_avatar_image)
    ImageView avatarImage;

    @Bind(R.id.add_emergency_contacts_name_text_field)
    EditText nameTextField;

    @Bind(R.id.name_error)
    TextView nameErrorLabel;

    @Bind(R.id.add_emergency_contacts_email_text_field)
    EditText emailTextField;

    @Bind(R.id.email_error)
    TextView emailErrorLabel;

    @Bind(R.id.add_emergency_contacts_number_text_field)
    EditText numberTextField;

    @Bind(R.id.phone_error)
    TextView phoneErrorLabel;

    @Bind(R.id.add_emergency_contacts_add_contact_button)
    ImageView addContactButton;

    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;

    /**
     * Chosen once in initStrategy and never replaced; everything that differs between creating and
     * editing a contact is delegated to it.
     */
    private ContentComponentStrategy componentStrategy;
    /**
     * Validity of the three fields as last reported by their validators; all three must be true
     * for saving to be enabled. They start false when creating and true when editing.
     */
    private boolean isNameCorrect;
    private boolean isEmailCorrect;
    private boolean isNumberCorrect;

    /**
     * Absolute path of the avatar image captured, picked or copied from a device contact; when
     * non-empty it counts as a change and the image is uploaded after saving.
     */
    private String filePath;

    private final EmergencyContactAddEditActivity activity;
    private final Location location;

    private static final String KEY_SAVED_NAME = "KEY_SAVED_NAME";
    private static final String KEY_SAVED_EMAIL = "KEY_SAVED_EMAIL";
    private static final String KEY_SAVED_NUMBER = "KEY_SAVED_NUMBER";
    /**
     * Request codes handed to startActivityForResult so onActivityResult can tell the contact
     * picker's result from the image capture's; they must differ from each other.
     */
    private static final int CONTACT_PICKER_REQUEST_CODE = 1001;
    private static final int CAPTURE_REQUEST_CODE = 819;

    public ContentComponent(@NonNull EmergencyContactAddEditActivity activity,
                            @Nullable Bundle savedInstanceState,
                            @NonNull View view) {
        this.activity = activity;
        this.location = activity.getLocation();

        // Views must be bound before the strategy and validators run, since those steps read the
        // bound fields.
        ButterKnife.bind(this, view);

        // The strategy is set before anything that uses it; an edit strategy also presets the
        // validity flags.
        initStrategy(activity.getContact());
        attachListeners();
        initiallyFillViews();
        attachValidators(savedInstanceState);
    }

    private void initStrategy(@Nullable Contact contact) {
        if (contact == null) {
            this.componentStrategy = new ContentComponentStrategyCreate(activity, location);
        } else {
            this.componentStrategy = new ContentComponentStrategyEdit(activity, contact);
            //Because we have prefilled fields we assume that there would be valid forms
            this.isNameCorrect = this.isEmailCorrect = this.isNumberCorrect = true;
        }
    }

    private void attachListeners() {
        BounceTouchEffectMedium bounceTouchEffect = new BounceTouchEffectMedium();
        addContactButton.setOnTouchListener(bounceTouchEffect);
    }

    private void initiallyFillViews() {
        componentStrategy.initiallyFillViews(this);
        componentStrategy.fetchImageContent(avatarImage);
    }

    private void attachValidators(@Nullable Bundle savedInstanceState) {
        componentStrategy.setNameValidator(nameTextField, nameErrorLabel, this);
        componentStrategy.setEmailValidator(emailTextField, emailErrorLabel, this);
        componentStrategy.setPhoneValidator(numberTextField, phoneErrorLabel, this);

        // On a fresh start all three error labels are hidden regardless of what attaching the
        // validators did; after recreation they are left untouched.
        if (savedInstanceState == null) {
            nameErrorLabel.setVisibility(View.GONE);
            emailErrorLabel.setVisibility(View.GONE);
            phoneErrorLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Reading device contacts needs READ_CONTACTS, so the picker starts only once the activity
     * reports the permission granted; a denial shows the permission dialog instead, and errors are
     * only printed.
     */
    @OnClick(R.id.add_emergency_contacts_add_contact_button)
    public void onAddContactClick(View v) {
        final Action1<Throwable> errorAction = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        final Action1<Boolean> doOnNext = new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // The permission result can arrive after the activity has begun finishing, in
                // which case neither the picker nor the dialog is shown.
                if (!activity.isFinishing()) {
                    if (granted) {
                        startContactPickUpIntent();
                    } else {
                        activity.showPermissionFailDialog(R.string.permission_reject_contact_msg);
                    }
                }
            }
        };

        activity.requestForPermissions(Manifest.permission.READ_CONTACTS)
                .subscribe(doOnNext, errorAction);
    }

    private void startContactPickUpIntent() {
        final Intent contactPickerIntent =
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST_CODE);
    }

    @OnClick(R.id.add_emergency_contacts_avatar_image)
    public void startImagePickDialog() {
        final ImageSourceChooserFragment.ImageSourceChooserObserver observer =
                new ImageSourceChooserFragment.ImageSourceChooserObserver() {
                    @Override
                    public void cameraSelected() {
                        startImageCaptureForCamera();
                    }

                    @Override
                    public void filesystemSelected() {
                        startImageCaptureForGallery();
                    }

                    @Override
                    public void cancelled() {
                        // no-op
                    }
                };

        ImageSourceChooserFragment.show(observer, activity.getSupportFragmentManager());
    }

    /**
     * Both capture paths open ImageCaptureActivity under CAPTURE_REQUEST_CODE and differ only in
     * the second argument of getStartIntent, so their results are handled the same way.
     */
    private void startImageCaptureForCamera() {
        activity.startActivityForResult(
                ImageCaptureActivity.getStartIntent(activity, 0) ,
                CAPTURE_REQUEST_CODE);
    }

    private void startImageCaptureForGallery() {
        activity.startActivityForResult(
                ImageCaptureActivity.getStartIntent(activity, 1) ,
                CAPTURE_REQUEST_CODE);
    }

    /**
     * Expects the activity to forward its results. Any result other than RESULT_OK, such as a
     * cancelled pick, is ignored, as is any request code not issued here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Nothing to do
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case CAPTURE_REQUEST_CODE: {
                handleImageCaptureResults(data);
                break;
            }
            case CONTACT_PICKER_REQUEST_CODE: {
                handleContactPickResults(data);
                break;
            }
        }
    }

    /**
     * The picker's result URI ends with the contact's id, so a URI ending in /42 yields "42",
     * which the strategy uses to load name, email, phone and photo. data and its URI are assumed
     * non-null.
     */
    private void handleContactPickResults(Intent data) {
        final Uri contactData = data.getData();
        final String contactId = contactData.getLastPathSegment();

        final Action1<RestContact> onNext = new Action1<RestContact>() {
            @Override
            public void call(RestContact restContact) {
                fillViewsWithData(restContact);
            }
        };
        final Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        };

        componentStrategy.getContactFromDB(contactId).subscribe(onNext, onError);
    }

    /**
     * The capture activity returns the image path under KEY_FILE_PATH; a missing extra leaves
     * filePath null and nothing else happens.
     */
    private void handleImageCaptureResults(Intent data) {
        this.filePath = data.getStringExtra("KEY_FILE_PATH");
        updateImageView(filePath);
    }

    private void updateImageView(String filePath) {
        // Re-running validation here lets a new image alone enable saving, since
        // wasContactDataChanged treats a non-empty filePath as a change.
        if (filePath != null) {
            componentStrategy.loadImage(avatarImage, filePath);
            handleValidation();
        }
    }

    /**
     * The phone goes through setPhoneNumberTextField, so any prefix is stripped before display.
     */
    private void fillViewsWithData(@NonNull RestContact restContact) {
        setNameTextField(restContact.getName());
        setEmailTextField(restContact.getEmail());
        setPhoneNumberTextField(restContact.getPhone());

        final InputStream photoInputStream = restContact.getPhotoInputStream();
        // Without a photo the placeholder icon is shown and filePath keeps its earlier value.
        if (photoInputStream == null) {
            this.avatarImage.setImageResource(R.drawable.add_contact_photo_icon);
        } else {
            // The decoded bitmap is scaled and written to a file on an IO thread; only back on the
            // main thread are filePath set and the image loaded, so that file becomes the one
            // uploaded on save. Failures are only logged.
            final Bitmap photoBitmap = BitmapFactory.decodeStream(photoInputStream);
            BitmapUtil.scaleAndSaveBitmap(photoBitmap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            filePath = file.getAbsolutePath();
                            componentStrategy.loadImage(avatarImage, filePath);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            L.e(throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void editTextIsValid(EditText target) {
        if (target.equals(nameTextField)) {
            isNameCorrect = true;
        } else if (target.equals(emailTextField)) {
            isEmailCorrect = true;
        } else if (target.equals(numberTextField)) {
            isNumberCorrect = true;
        }
        handleValidation();
    }

    @Override
    public void editTextIsInvalid(EditText target, List<Rule> failedRules) {
        if (target.equals(nameTextField)) {
            isNameCorrect = false;
        } else if (target.equals(emailTextField)) {
            isEmailCorrect = false;
        } else if (target.equals(numberTextField)) {
            isNumberCorrect = false;
        }
        handleValidation();
    }

    /**
     * The activity is told on every call whether anything changed. Saving is enabled only when all
     * three flags are true and the data differ from the stored contact; for example, editing with
     * all fields valid but unchanged and no image leaves it disabled.
     */
    private void handleValidation() {
        final boolean wasDataChanged = wasContactDataChanged();
        activity.setDataWasChanged(wasDataChanged);

        if (isNameCorrect && isEmailCorrect && isNumberCorrect) {
            activity.setSaveButtonEnabled(wasDataChanged);
        } else {
            activity.setSaveButtonEnabled(false);
        }
    }

    /**
     * Compares name, email and phone in that order and stops at the first difference; with all
     * three equal, a non-empty filePath still counts as a change. With no stored contact, as when
     * creating, the result is always true. Comparison is exact, so "Ann " against a stored "Ann"
     * counts as changed.
     */
    private boolean wasContactDataChanged() {
        boolean changed = true;
        final Contact contact = activity.getContact();
        if (contact != null) {
            String name = nameTextField.getText().toString();
            changed = !name.equals(contact.getName());
            if (!changed) {
                String email = emailTextField.getText().toString();
                changed = !email.equals(contact.getEmail());
                if (!changed) {
                    String number = numberTextField.getText().toString();
                    changed = !number.equals(contact.getPhone());
                    if (!changed) {
                        changed = !TextUtils.isEmpty(filePath);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Shows the loading indicator, then builds the request from the current field texts. The
     * strategy's saved contact is stored locally, followed by an image upload only when filePath
     * is non-empty; the outcome is reported only through completion or error.
     */
    public void saveContactOnBackend() {
        showLoadingIndicator();
        final RestContact restContact = createRestContact();
        componentStrategy.saveContactOnBackend(restContact)
                .doOnNext(new Action1<Contact>() {
                    @Override
                    public void call(Contact contact) {
                        updateLocation(contact.getUniqueId());
                        updateContact(contact);
                    }
                })
                .flatMap(new Func1<Contact, Observable<?>>() {
                    @Override
                    public Observable<?> call(Contact contact) {
                        // Observable.empty completes at once, so without an image the chain
                        // completes right after the save and success is shown.
                        return !TextUtils.isEmpty(filePath) ?
                            componentStrategy.uploadImage(contact, filePath): Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        hideLoadingIndicatorWithSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("Error during saving contact on backend", e);
                        // UnknownHostException is itself an IOException, so any I/O failure, such
                        // as no network, gets the no-connection message; every other error gets
                        // the default failure.
                        if (e instanceof UnknownHostException || e instanceof IOException) {
                            hideLoadingIndicatorWithNoConnection();
                        } else {
                            hideLoadingIndicatorWithFailDefault();
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    private void showLoadingIndicator() {
        componentStrategy.startLoadingIndicator(loadingIndicator);
    }

    private void updateLocation(@NonNull String uniqueId) {
        // The contains check keeps each id at most once in the location's contact ordering, and
        // the location is saved only when the list grows, so saving an edited contact again
        // neither duplicates nor moves it.
        if (!location.getUniqueContactOrdering().contains(uniqueId)) {
            location.getUniqueContactOrdering().add(uniqueId);
            location.save();
        }
    }

    private void updateContact(@NonNull Contact contact) {
        contact.save();
    }

    private void hideLoadingIndicatorWithSuccess() {
        // The save finishes asynchronously; if the activity is finishing by then, no indicator
        // state is shown.
        if (!activity.isFinishing()) {
            componentStrategy.showSuccessLoadingIndicator(loadingIndicator);
        }
    }

    private void hideLoadingIndicatorWithFailDefault() {
        if (!activity.isFinishing()) {
            componentStrategy.showFailLoadingIndicatorDefault(loadingIndicator);
        }
    }

    private void hideLoadingIndicatorWithNoConnection() {
        if (!activity.isFinishing()) {
            componentStrategy.showFailLoadingIndicatorNoConnection(loadingIndicator);
        }
    }

    @NonNull
    private RestContact createRestContact() {
        final String nameString = nameTextField.getText().toString();
        final String emailString = emailTextField.getText().toString();
        final String phoneString = numberTextField.getText().toString();

        // Only the email is lowercased before the request is built; name and phone are passed as
        // typed.
        return componentStrategy.createRestContact(nameString, emailString.toLowerCase(), phoneString);
    }

    /**
     * A null bundle leaves the fields as they are. The restored phone text passes through
     * setPhoneNumberTextField and so has any prefix stripped again.
     */
    public void restoreComponentState(@Nullable Bundle savedState) {
        if (savedState != null) {
            String nameString = savedState.getString(KEY_SAVED_NAME);
            String emailString = savedState.getString(KEY_SAVED_EMAIL);
            String phoneString = savedState.getString(KEY_SAVED_NUMBER);

            setNameTextField(nameString);
            setEmailTextField(emailString);
            setPhoneNumberTextField(phoneString);
        }
    }

    /**
     * Writes the current texts under the same three keys restoreComponentState reads; the image
     * path is not stored.
     */
    public void storeComponentState(@Nullable Bundle savedState) {
        if (savedState != null) {
            String nameString = nameTextField.getText().toString();
            String emailString = emailTextField.getText().toString();
            String phoneString = numberTextField.getText().toString();

            savedState.putString(KEY_SAVED_NAME, nameString);
            savedState.putString(KEY_SAVED_EMAIL, emailString);
            savedState.putString(KEY_SAVED_NUMBER, phoneString);
        }
    }

    protected void setEmailTextField(String email) {
        emailTextField.setText(email);
    }

    protected void setNameTextField(String name) {
        nameTextField.setText(name);
    }

    protected void setPhoneNumberTextField(String phoneString) {
        // createRestContact later reads this displayed text, so the prefix removed here is not
        // part of the phone it receives.
        String properPhoneNumber = PhoneUtils.removePrefixFromPhoneNumber(phoneString);
        numberTextField.setText(properPhoneNumber);
    }

    /**
     * Releases the bound views through the binder's unbind; after this none of the view fields may
     * be used, including by callbacks that finish later.
     */
    public void unbindViews() {
        ButterKnife.unbind(this);
    }
}
