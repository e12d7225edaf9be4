/*
 * Sends the signed-in user's emergency-contact requests to the backend and builds an upload
 * payload from a contact stored on the device. Create, update, image-URL, reorder and delete calls
 * each read the auth token from the user captured at construction and pass it to
 * RestContactHelper. getRestContactForId seeds a RestContact with a device contact id, then fills
 * in name, email, phone and photo in four chained map steps, each querying the Android contacts
 * provider through the ContentResolver. ReorderedContent and RestContact are the JSON bodies;
 * their annotated fields carry the keys named in @SerializedName.
 */
package com.renrinex.emergencyContacts.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.rest.RestContactHelper;
import com.renrinex.common.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class EmergencyContactActions {
    private static final String URL_BINDER = "://";
    private static final String IMAGE_MIME_TYPE = "image/png";
    private static final String TEMPORARY_FILE_NAME = "avatar_image.png";
    private static final String DB_SEARCH_CONCATENATE = " = ?";
    private static final int INVALID_CONTENT_LENGTH = -1;

    private final ContentResolver contentResolver;
    /**
     * Read once when the instance is built, so every later call uses this user's token even if the
     * signed-in user changes afterwards.
     */
    private final User currentUser = UserHelper.getInstance().getCurrentUser();
    private final RestContactHelper restActionsHelper;

    /**
     * The resolver may be null; only the device lookups use it, and getRestContactForId turns a
     * null resolver into an error Observable instead of failing inside a query.
     */
    public EmergencyContactActions(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        restActionsHelper = new RestContactHelper();
    }

    public Observable<Contact> createContact(RestContact newContact) {
        return restActionsHelper.createContact(currentUser.getAuthenticationToken(), newContact);
    }

    public Observable<Contact> updateContact(RestContact contactToUpdate) {
        return restActionsHelper.updateContact(currentUser.getAuthenticationToken(),
                                               contactToUpdate.getId(),
                                               contactToUpdate);
    }

    public Observable<ImageUrl> getTargetUrl(Contact contact) {
        return restActionsHelper.getTargetImageUrl(currentUser.getAuthenticationToken(),
                                                   contact.getUniqueId());
    }

    public Observable<ImageUrl> getRetrievalUrl(Contact contact) {
        return restActionsHelper.getRetrievalImageUrl(currentUser.getAuthenticationToken(),
                                                      contact.getUniqueId());
    }

    /**
     * Deletions come first and the reorder follows through concatWith, so the reorder Observable
     * is subscribed only after every delete completes; an error from any delete ends the stream
     * before the reorder runs. With an empty delete list the delete stream completes at once and
     * only the reorder is subscribed.
     */
    public Observable<Object> saveLocationOrderState(Location location,
                                                     List<String> contactsOrderList,
                                                     List<String> contactsToDelete) {
        // updateLocationOrder is called here when the chain is assembled, not at subscription;
        // only the subscription to its result waits for the deletions.
        return deleteContacts(contactsToDelete).concatWith(
                updateLocationOrder(location, contactsOrderList));
    }

    public Observable<Object> updateLocationOrder(Location location, List<String> contactsOrderList) {
        // Example: location "L1" and order ["c3","c1"] become a body with location_id "L1" and
        // ordering ["c3","c1"].
        ReorderedContent reorderedContent = new ReorderedContent(location.getUniqueId(),
                                                                 contactsOrderList);

        return restActionsHelper.reorderContacts(currentUser.getAuthenticationToken(),
                                                 reorderedContent);
    }

    /**
     * Each id becomes its own delete request through flatMap, which merges the results, so the
     * requests can overlap and their responses can arrive in any order. The stream completes only
     * when all of them have completed.
     */
    public Observable<Object> deleteContacts(List<String> contactsToDelete) {
        return Observable.from(contactsToDelete).flatMap(new Func1<String, Observable<Object>>() {
                                                             @Override
                                                             public Observable<Object> call(
                                                                     String contactId) {
                                                                 return EmergencyContactActions.this
                                                                         .restActionsHelper
                                                                         .deleteContact(
                                                                                 EmergencyContactActions.this.currentUser
                                                                                         .getAuthenticationToken(),
                                                                                 contactId);
                                                             }
                                                         }

        );
    }

    /**
     * The four lookups run on the thread that subscribes, and each is a blocking provider query.
     */
    public Observable<RestContact> getRestContactForId(final String id) {
        if (contentResolver == null) {
            return Observable.error(new IllegalStateException(
                    "Cannot use getRestContactForId without ContentResolver"));
        }

        // The RestContact is created when this method is called, but the queries run only on
        // subscription; every step mutates that same instance and passes it on.
        return Observable.just(new RestContact(id))
                .map(new Func1<RestContact, RestContact>() {
                    @Override
                    public RestContact call(RestContact restContact) {
                        String contactName = getContactName(restContact.getDbId());
                        restContact.setName(contactName);
                        return restContact;
                    }
                })
                .map(new Func1<RestContact, RestContact>() {
                    @Override
                    public RestContact call(RestContact restContact) {
                        String contactEmail = getContactEmail(restContact.getDbId());
                        restContact.setEmail(contactEmail);
                        return restContact;
                    }
                })
                .map(new Func1<RestContact, RestContact>() {
                    @Override
                    public RestContact call(RestContact restContact) {
                        // When the contact has no phone row, getContactNumber returns an empty
                        // string, and that is what reaches removeNonNumberCharacters.
                        String contactNumber = getContactNumber(restContact.getDbId());
                        restContact.setPhone(Utils.removeNonNumberCharacters(contactNumber));
                        return restContact;
                    }
                })
                .map(new Func1<RestContact, RestContact>() {
                    @Override
                    public RestContact call(RestContact restContact) {
                        try {
                            // Long.parseLong throws NumberFormatException for a null or
                            // non-numeric id, including null; the catch keeps the contact in the
                            // stream with no photo stream set.
                            long dbId = Long.parseLong(restContact.getDbId());
                            InputStream photo = openPhoto(dbId);

                            restContact.setPhotoInputStream(photo);
                        }
                        catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return restContact;
                    }
                });
    }

    /**
     * Looks up the Contacts row whose _ID equals dbId. Returns "" when the query yields no cursor
     * or no rows, and null when the row's DISPLAY_NAME is null, because getString returns null for
     * a null column.
     */
    private String getContactName(String dbId) {
        // querying contact data store

        String name = "";
        Cursor cursorName = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                                                  new String[]{BaseColumns._ID,
                                                               ContactsContract.Contacts.DISPLAY_NAME}, BaseColumns._ID + DB_SEARCH_CONCATENATE,
                                                  new String[]{dbId}, null);

        if (cursorName != null) {
            if (cursorName.getCount() > 0) {
                cursorName.moveToFirst();
                name = getStringFromCursor(cursorName,
                                           ContactsContract.Contacts.DISPLAY_NAME);
            }
            cursorName.close();
        }

        return name;
    }

    /**
     * Matches Email rows on CONTACT_ID and keeps only the first one in the provider's default
     * order, since no sort order is passed. A contact with no email gives "".
     */
    private String getContactEmail(String dbId) {
        String email = "";
        Cursor cursorEmail = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                                   new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                                                                ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + DB_SEARCH_CONCATENATE,
                                                   new String[]{dbId}, null);

        if (cursorEmail != null) {
            if (cursorEmail.getCount() > 0) {
                cursorEmail.moveToFirst();
                email = getStringFromCursor(cursorEmail,
                                            ContactsContract.CommonDataKinds.Email.DATA);
            }
            cursorEmail.close();
        }
        return email;
    }

    /**
     * Matches Phone rows on CONTACT_ID and keeps only the first number, in default order; a
     * contact with no number gives "".
     */
    private String getContactNumber(String dbId) {
        String number = "";
        Cursor cursorNumber = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                                                 ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + DB_SEARCH_CONCATENATE,
                                                    new String[]{dbId}, null);

        if (cursorNumber != null) {
            if (cursorNumber.getCount() > 0) {
                cursorNumber.moveToFirst();
                number = getStringFromCursor(cursorNumber,
                                             ContactsContract.CommonDataKinds.Phone.NUMBER);
            }
            cursorNumber.close();
        }
        return number;
    }

    /**
     * Example: contactId 42 gives the Contacts content URI with "/42/photo" appended. The first
     * row's PHOTO blob is copied into an in-memory stream, so closing the cursor in the finally
     * block does not affect the returned stream. Returns null when there is no cursor, no row or
     * no blob.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = contentResolver.query(photoUri,
                                              new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);

        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        }
        finally {
            cursor.close();
        }
        return null;
    }

    /**
     * getColumnIndex returns -1 when the cursor lacks the column, and that case yields "" instead
     * of an exception.
     */
    private String getStringFromCursor(Cursor cursor, String columnName) {
        String value = "";
        int index = cursor.getColumnIndex(columnName);
        if (index > -1) {
            value = cursor.getString(index);
        }

        return value;
    }

    /**
     * Serialised as a body with "ordering" holding the contact ids in display order and
     * "location_id".
     */
    public static class ReorderedContent {
        @Expose
        @SerializedName("ordering")
        private List<String> orderList;
        @Expose
        @SerializedName("location_id")
        private String locationID;

        public ReorderedContent(String locationID, List<String> ordering) {
            this.locationID = locationID;
            orderList = ordering;
        }
    }

    /**
     * Only the annotated fields have JSON keys. requestBody, photoInputStream and dbId have none
     * and carry local data: dbId is set only by the one-argument constructor and has no setter.
     */
    public static class RestContact {
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("location_id")
        private String locationID;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("email")
        private String email;
        @Expose
        @SerializedName("phone")
        private String phone;
        @Expose
        @SerializedName("target_url")
        private String targetUrl;
        @Expose
        @SerializedName("retrieval_url")
        private String retrievalUrl;

        /**
         * Held with the contact and exposed through its getter and setter; nothing in this class
         * reads it.
         */
        private RequestBody requestBody;
        /**
         * Filled by getRestContactForId from openPhoto and may stay null when the device has no
         * photo or the id isn't numeric.
         */
        private InputStream photoInputStream;
        private String dbId;


        public RestContact() {
        }

        public RestContact(String dbId) {
            this.dbId = dbId;
        }

        /**
         * Leaves both id and locationID null.
         */
        public RestContact(String name, String email, String phoneNumber) {
            this(null, null, name, email, phoneNumber);
        }

        /**
         * Leaves id null.
         */
        public RestContact(String locationId, String name, String email, String phoneNumber) {
            this(null, locationId, name, email, phoneNumber);
        }

        public RestContact(String id,
                           String locationId,
                           String name,
                           String email,
                           String phoneNumber) {
            this.id = id;
            this.locationID = locationId;
            this.name = name;
            this.email = email;
            this.phone = phoneNumber;
        }

        public String getLocationID() {
            return locationID;
        }

        public void setLocationID(String locationID) {
            this.locationID = locationID;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getRetrievalUrl() {
            return retrievalUrl;
        }

        public void setRetrievalUrl(String retrievalUrl) {
            this.retrievalUrl = retrievalUrl;
        }

        public RequestBody getRequestBody() {
            return requestBody;
        }

        public void setRequestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
        }

        public InputStream getPhotoInputStream() {
            return photoInputStream;
        }

        public void setPhotoInputStream(InputStream photoInputStream) {
            this.photoInputStream = photoInputStream;
        }

        public String getDbId() {
            return dbId;
        }
    }
}
