/*
 * Supplies the create-mode behaviour for the add/edit contact screen, where each new contact
 * belongs to the location passed in. The constructor builds the contact helper from the activity's
 * content resolver. It also loads the phones and emails of that location's stored contacts, which
 * feed the duplicate checks in the email and phone validators. Saving goes through
 * createRestContact and then saveContactOnBackend. The Contact that comes back can be given to
 * uploadImage, and the loading-indicator methods report progress, closing the activity on success.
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
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.CloudFile;
import com.renrinex.common.utils.ContactsUtils;
import com.renrinex.common.utils.EditTextValidator;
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

public class ContentComponentStrategyCreate implements ContentComponentStrategy {

    /**
     * The location every new contact is created under; its unique id also picks which stored
     * contacts fill the duplicate lists.
     */
    private final Location location;
    private EmergencyContactActions emergencyContactActionsHelper;
    private final EmergencyContactAddEditActivity activity;
    /**
     * Phones and emails of the location's existing contacts, filled once in the constructor and
     * never refreshed here, so contacts added while the screen is open are not in them.
     */
    private ArrayList<String> contactsPhoneList;
    private ArrayList<String> contactsEmailList;

    public ContentComponentStrategyCreate(EmergencyContactAddEditActivity activity, Location location) {
        this.location = location;
        this.activity = activity;

        // Both run in the constructor, so the helper and the duplicate lists exist before any
        // validator setter or save method is called.
        initHelper();
        initValidationsList(location);
    }

    private void initHelper() {
        this.emergencyContactActionsHelper = new EmergencyContactActions(activity.getContentResolver());
    }

    private void initValidationsList(Location location) {
        // The DAO returns the list directly, so this query runs on whatever thread constructs the
        // strategy.
        List<Contact> contactList = new LocationDAO().getContactsForLocation(location.getUniqueId());

        this.contactsPhoneList = ContactsUtils.createPhonesList(contactList);
        this.contactsEmailList = ContactsUtils.createEmailsList(contactList);
    }

    /**
     * Create mode has nothing to prefill, so the fields are left as they are.
     */
    @Override
    public void initiallyFillViews(ContentComponent contentComponent) {
        // do nothing
    }

    /**
     * A contact that does not exist yet has no stored image, so nothing is loaded.
     */
    @Override
    public void fetchImageContent(ImageView avatarImage) {
        // do nothing
    }

    @Override
    public void loadImage(ImageView avatarImage, String url) {
        // The add-photo icon is shown while the image loads and when it cannot be loaded;
        // dontAnimate makes the result replace it without a transition.
        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.add_contact_photo_icon)
                .error(R.drawable.add_contact_photo_icon)
                .dontAnimate()
                .into(avatarImage);
    }

    @Override
    public Observable<EmergencyContactActions.RestContact> getContactFromDB(String contactId) {
        Observable<EmergencyContactActions.RestContact> contact = emergencyContactActionsHelper.getRestContactForId(contactId);
        return contact;
    }


    @Override
    public EmergencyContactActions.RestContact createRestContact(String name, String email, String phone) {
        // Uses the four-argument form with only the location id and the form values, unlike edit
        // mode, which also passes the existing contact's id.
        EmergencyContactActions.RestContact restContact = new EmergencyContactActions.RestContact(location.getUniqueId(), name, email, phone);
        return restContact;
    }

    public Observable<Contact> saveContactOnBackend(EmergencyContactActions.RestContact contact) {

        // Creates rather than updates; the Contact this emits is what uploadImage expects as its
        // first argument.
        Observable<Contact> contactObservable = emergencyContactActionsHelper.createContact(contact);
        return contactObservable;
    }

    @Override
    public void setNameValidator(EditText nameEditText, TextView errorView, EditTextValidator.ValidatorObserver saveButtonValidationObserver) {
        // The name is only required to be non-empty, reported with the name_missing message.
        ValidationUtils.attachNonEmptyValidator(nameEditText, errorView, saveButtonValidationObserver, R.string.name_missing);
    }

    @Override
    public void setEmailValidator(EditText emailEditText, TextView errorView, EditTextValidator.ValidatorObserver saveButtonValidationObserver) {
        // On top of the shared email checks, a focus-lost rule compares the text with the
        // location's existing emails and reports contact_email_exists.
        EditTextValidator.Validator validator = ValidationUtils.attachEmailValidator(emailEditText, errorView, saveButtonValidationObserver);
        validator.addRule(new EditTextValidator.IsInListRule(
                R.string.contact_email_exists, EditTextValidator.Strategy.FOCUS_LOST,
                contactsEmailList, false));
    }

    @Override
    public void setPhoneValidator(EditText phoneEditText, TextView errorView, EditTextValidator.ValidatorObserver saveButtonValidationObserver) {
        // Built straight from EditTextValidator, so the error styling and error view are set at
        // the end of this method.
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(phoneEditText, saveButtonValidationObserver);
        // The pattern matches only empty text; it carries the phone_number_missing message and is
        // checked when focus leaves the field.
        validator.addRule(new EditTextValidator.RegexRule(R.string.phone_number_missing, EditTextValidator.Strategy.FOCUS_LOST, "^$", false));
        // evaluate returns true only when the text parses and libphonenumber judges it a valid
        // number; invalid or unparseable text gives false.
        validator.addRule(new Rule(R.string.phone_number_invalid, EditTextValidator.Strategy.FOCUS_LOST) {
                @Override
                public boolean evaluate(String text) {
                    try {
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                        // With default region "US", a number written without a leading + is read
                        // as a US number, so a ten-digit national number is checked against US
                        // rules, while "+" followed by another country code is checked against
                        // that country.
                        Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(text, "US");
                        boolean isValid = phoneNumberUtil.isValidNumber(phoneNumber);
                        if (isValid) {
                            return true;
                        }
                    } catch (NumberParseException e) {
                        // Text that cannot be parsed at all, such as letters only, ends up here,
                        // is logged and falls through to false.
                        L.e("error when parsing phone number " + text);
                    }
                    return false;
                }
            }
        );

        // Unlike the other phone rules this uses TEXT_CHANGED, so the duplicate-number message can
        // appear while typing, not only when focus leaves.
        validator.addRule(new EditTextValidator.IsInListRule(
                R.string.contact_phone_exists, EditTextValidator.Strategy.TEXT_CHANGED,
                contactsPhoneList, false));

        // Two style sets: grey border and colours for the normal state, and the red border and
        // colour for the error state.
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey,
                R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorView);
    }

    @Override
    public void startLoadingIndicator(MessageLoadingIndicator loadingIndicator) {
        loadingIndicator.startLoading(R.string.adding_contact);
    }

    @Override
    public void showSuccessLoadingIndicator(MessageLoadingIndicator loadingIndicator) {
        // The success message comes first and finish runs in its callback; the isFinishing check
        // skips finish when the activity is already closing, for example because the user left
        // during the save.
        loadingIndicator.onSuccess(R.string.adding_contact_successful, new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void showFailLoadingIndicatorDefault(MessageLoadingIndicator loadingIndicator) {
        // Generic failure message; the no-connection case uses internet_unavailable instead.
        loadingIndicator.onFail(R.string.adding_contact_failed);
    }

    @Override
    public void showFailLoadingIndicatorNoConnection(MessageLoadingIndicator loadingIndicator) {
        loadingIndicator.onFail(R.string.internet_unavailable);
    }

    public Observable<?> uploadImage(final Contact contact, final String filePath) {

        // The upload begins only after getTargetUrl emits an ImageUrl. flatMap passes it to
        // CloudFile.uploadFile with the contact's id and the local file, and
        // subscribeOn(Schedulers.io()) moves the upload's subscription onto the io scheduler. An
        // error from either step reaches the subscriber of the returned Observable.
        return emergencyContactActionsHelper.getTargetUrl(contact).flatMap(new Func1<ImageUrl, Observable<Void>>() {
            @Override
            public Observable<Void> call(ImageUrl imageUrl) {
                return CloudFile.uploadFile(contact.getUniqueId(),imageUrl.getUrl(), new File(filePath)).subscribeOn(Schedulers.io());
            }
        });
    }
}
