/*
 * Supplies the edit-mode behaviour for the same screen, working on an existing Contact: it
 * prefills the fields, loads the stored avatar and saves by update instead of create. The
 * constructor builds the helper and the duplicate lists from the contacts at the contact's
 * location. It then takes this contact's own phone and email out of those lists, so unchanged
 * values are not reported as duplicates. Validation, loading messages and image upload follow the
 * same path as create mode, with update messages.
 */
package com.renrinex.emergencyContacts.emergencyContactAdd.activities.components;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.renrinex.R;
import com.renrinex.common.dao.ETagDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.CloudFile;
import com.renrinex.common.utils.ContactsUtils;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.PhoneUtils;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.ValidationUtils;
import com.renrinex.emergencyContacts.common.EmergencyContactActions;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContentComponentStrategyEdit implements ContentComponentStrategy {

    private final EmergencyContactAddEditActivity activity;
    private EmergencyContactActions emergencyContactActionsHelper;
    /**
     * The contact being edited: its values prefill the form, and its id and location id are reused
     * when building the updated RestContact.
     */
    private final Contact contact;
    private ArrayList<String> contactsPhoneList;
    private ArrayList<String> contactsEmailList;

    public ContentComponentStrategyEdit(EmergencyContactAddEditActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;

        initHelper();
        // Runs in the constructor, so the lists already exclude this contact before any validator
        // is attached.
        initValidationsList(contact);
    }

    private void initHelper() {
        this.emergencyContactActionsHelper = new EmergencyContactActions(activity.getContentResolver());
    }

    private void initValidationsList(Contact contact) {
        List<Contact> contactList = new LocationDAO().getContactsForLocation(contact.getLocationUniqueId());

        this.contactsPhoneList = ContactsUtils.createPhonesList(contactList);

        // The prefix is stripped from the stored phone before removal, so the removal only takes
        // effect if the list holds the number in that stripped form.
        String s = PhoneUtils.removePrefixFromPhoneNumber(contact.getPhone());
        // List.remove drops only the first equal entry and changes nothing if none is equal, so
        // another contact with the same number still counts as a duplicate.
        contactsPhoneList.remove(s);//now you have a list of other contacts


        this.contactsEmailList = ContactsUtils.createEmailsList(contactList);
        // The email is removed exactly as stored; as with the phone, only one matching entry is
        // taken out.
        contactsEmailList.remove(contact.getEmail());
    }

    @Override
    public void initiallyFillViews(ContentComponent contentComponent) {
        // The stored values go in unchanged, the phone included with whatever prefix it carries.
        contentComponent.setPhoneNumberTextField(contact.getPhone());
        contentComponent.setEmailTextField(contact.getEmail());
        contentComponent.setNameTextField(contact.getName());
    }

    @Override
    public void fetchImageContent(ImageView avatarImage) {
        // The avatar's local file path comes from the ETag record keyed by the contact id; without
        // a record nothing is loaded and the view keeps what it already shows.
        ETagDAO eTagDAO = new ETagDAO();
        ETag eTag = eTagDAO.getItem(contact.getUniqueId());
        if (eTag != null) {
            loadImage(avatarImage, eTag.getFilePath());
        }
    }

    public void loadImage(ImageView avatarImage, String url) {
        // Same loading as in create mode: the add-photo icon stands in while loading and on
        // failure, with no transition.
        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.add_contact_photo_icon)
                .error(R.drawable.add_contact_photo_icon)
                .dontAnimate()
                .into(avatarImage);
    }

    public Observable<EmergencyContactActions.RestContact> getContactFromDB(String contactId) {
        Observable<EmergencyContactActions.RestContact> contact = emergencyContactActionsHelper.getRestContactForId(contactId);
        return contact;
    }

    public EmergencyContactActions.RestContact createRestContact(String name, String email, String phone) {
        // Five-argument form: the existing id marks which record to update and the location stays
        // the contact's current one, while name, email and phone come from the form.
        EmergencyContactActions.RestContact modifiedRestContact = new EmergencyContactActions.RestContact(contact.getUniqueId(), contact.getLocationUniqueId(), name, email, phone);
        return modifiedRestContact;
    }

    public Observable<Contact> saveContactOnBackend(EmergencyContactActions.RestContact contactToUpdate) {
        // Calls updateContact rather than createContact and emits the resulting Contact.
        Observable<Contact> contactObservable = emergencyContactActionsHelper.updateContact(contactToUpdate);
        return contactObservable;
    }

    public void setNameValidator(EditText nameEditText, TextView errorView, EditTextValidator.ValidatorObserver saveButtonValidationObserver) {
        // The name only has to be non-empty.
        ValidationUtils.attachNonEmptyValidator(nameEditText, errorView, saveButtonValidationObserver, R.string.name_missing);
    }

    @Override
    public void setEmailValidator(EditText emailEditText, TextView errorView, EditTextValidator.ValidatorObserver saveButtonValidationObserver) {
        // The extra focus-lost duplicate rule uses a list without this contact's own email, so
        // keeping the current email is accepted.
        EditTextValidator.Validator validator = ValidationUtils.attachEmailValidator(emailEditText, errorView, saveButtonValidationObserver);
        validator.addRule(new EditTextValidator.IsInListRule(
                R.string.contact_email_exists, EditTextValidator.Strategy.FOCUS_LOST,
                contactsEmailList, false));
    }

    public void setPhoneValidator(EditText phoneEditText, TextView errorView, EditTextValidator.ValidatorObserver saveButtonValidationObserver) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(phoneEditText, saveButtonValidationObserver);

        // Matches only empty text, reported as phone_number_missing when focus leaves.
        validator.addRule(new EditTextValidator.RegexRule(R.string.phone_number_missing, EditTextValidator.Strategy.FOCUS_LOST, "^$", false));

        // True only for text that parses and is a valid number; anything else gives false.
        validator.addRule(new Rule(R.string.phone_number_invalid, EditTextValidator.Strategy.FOCUS_LOST) {
            @Override
            public boolean evaluate(String text) {
                try {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    // Numbers without a leading + are interpreted with US as the default region.
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(text, "US");
                    boolean isValid = phoneNumberUtil.isValidNumber(phoneNumber);
                    if (isValid) {
                        return true;
                    }
                } catch (NumberParseException e) {
                    // Unparseable text is logged and treated as invalid.
                    L.e("error when parsing phone number " + text);
                }
                return false;
            }
        });

        // Checked on every text change; since this contact's own number was removed from the list,
        // retyping it gives no duplicate error.
        validator.addRule(new EditTextValidator.IsInListRule(
                R.string.contact_phone_exists, EditTextValidator.Strategy.TEXT_CHANGED,
                contactsPhoneList, false));

        // Grey border and colours for the normal state, and the red border and colour for the
        // error state.
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);

        validator.setErrorView(errorView);
    }

    public void startLoadingIndicator(MessageLoadingIndicator loadingIndicator) {
        // Update-mode wording; the create strategy shows adding messages instead.
        loadingIndicator.startLoading(R.string.updating_contact);
    }

    public void showSuccessLoadingIndicator(MessageLoadingIndicator loadingIndicator) {
        // finish runs only after the success message, and is skipped if the activity is already
        // finishing.
        loadingIndicator.onSuccess(R.string.updating_contact_successful, new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    public void showFailLoadingIndicatorDefault(MessageLoadingIndicator loadingIndicator) {
        // Generic update failure; the no-connection case has its own message below.
        loadingIndicator.onFail(R.string.updating_contact_failed);
    }

    @Override
    public void showFailLoadingIndicatorNoConnection(MessageLoadingIndicator loadingIndicator) {
        loadingIndicator.onFail(R.string.internet_unavailable);
    }

    public Observable<?> uploadImage(final Contact contact, final String filePath) {

        // The contact parameter shadows the field, so the upload uses the Contact passed in, not
        // the one being edited. The upload waits for the target URL and is subscribed on the io
        // scheduler.
        return emergencyContactActionsHelper.getTargetUrl(contact).flatMap(new Func1<ImageUrl, Observable<Void>>() {
            @Override
            public Observable<Void> call(ImageUrl imageUrl) {
                return CloudFile.uploadFile(contact.getUniqueId(), imageUrl.getUrl(), new File(filePath)).subscribeOn(Schedulers.io());
            }
        });
    }
}
