/*
 * Wraps RestContactActions with thread handling for callers. Most methods subscribe on the IO
 * scheduler and observe on the Android main thread, so the request runs in the background and
 * results reach the subscriber on the UI thread. Nothing is sent until the returned Observable is
 * subscribed.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.network.RestApiAdapter;
import com.renrinex.emergencyContacts.common.EmergencyContactActions;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RestContactHelper {

	/**
	 * Each helper instance creates its own service proxy when it is constructed.
	 */
	private final RestContactActions restActions = RestApiAdapter.getAdapter().createService
			(RestContactActions
			.class);

	public Observable<Contact> createContact(String token, EmergencyContactActions.RestContact newContact) {
		return restActions.createContact(token, newContact).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<Object> deleteContact(String token, String contactID) {
		return restActions.deleteContact(token, contactID).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<Contact> updateContact(String token, String contactID, EmergencyContactActions.RestContact
			updatedContact) {
		return restActions.updateContact(token, contactID, updatedContact).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<ImageUrl> getTargetImageUrl(String token, String contactID) {
		return restActions.getTargetImageUrl(token, contactID).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<ImageUrl> getRetrievalImageUrl(String token, String contactID) {
		return restActions.getRetrievalImageUrl(token, contactID).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Observable<Object> reorderContacts(String token, EmergencyContactActions.ReorderedContent contacts) {
		return restActions.reorderContacts(token, contacts).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}


	/**
	 * Unlike the other methods, no schedulers are applied here, so the caller decides where the
	 * request runs and where its results arrive.
	 */
	public Observable<List<Contact>> getContactsByLocation(String token, String locationUuid,
	                                                       int page, int perPage, int offset) {
		return restActions.getContactByLocation(token,locationUuid,page, perPage, offset);
	}
}
