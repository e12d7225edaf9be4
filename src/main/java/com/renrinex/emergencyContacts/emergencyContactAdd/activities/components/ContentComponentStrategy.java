/*
 * Declares everything that differs between creating and editing a contact: how the form is
 * prefilled and validated, how images are loaded and uploaded, how a device contact is read, how
 * the request is built and saved, and how the loading indicator reports progress.
 */
package com.renrinex.emergencyContacts.emergencyContactAdd.activities.components;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.emergencyContacts.common.EmergencyContactActions.RestContact;

import rx.Observable;

public interface ContentComponentStrategy {
    void startLoadingIndicator(MessageLoadingIndicator loadingIndicator);
    void showSuccessLoadingIndicator(MessageLoadingIndicator loadingIndicator);
    void showFailLoadingIndicatorDefault(MessageLoadingIndicator loadingIndicator);
    void showFailLoadingIndicatorNoConnection(MessageLoadingIndicator loadingIndicator);
    void initiallyFillViews(ContentComponent contentComponent);
    RestContact createRestContact(String name, String email, String phone);
    /**
     * Emits the saved contact, whose unique id ContentComponent adds to the location ordering
     * before uploadImage is called with it.
     */
    Observable<Contact> saveContactOnBackend(RestContact restContact);
    Observable<RestContact> getContactFromDB(String contactId);
    /**
     * Called only when the component holds a non-empty image path; only completion or error of the
     * returned Observable is used.
     */
    Observable<?> uploadImage(Contact contact, String filePath);
    void fetchImageContent(ImageView avatarImage);

    void loadImage(ImageView avatarImage, String filePath);

    void setNameValidator(final EditText editText, TextView errorLabel, EditTextValidator.ValidatorObserver validatorObserver);
    void setEmailValidator(final EditText editText, TextView errorLabel, EditTextValidator.ValidatorObserver validatorObserver);
    void setPhoneValidator(final EditText editText, TextView errorLabel, EditTextValidator.ValidatorObserver validatorObserver);
}
