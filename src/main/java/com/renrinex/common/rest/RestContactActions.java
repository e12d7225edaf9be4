/*
 * Declares the Retrofit endpoints for contacts: fetch, create, update and delete one contact,
 * request image URLs, page through a location's contacts and reorder them. Every call sends the
 * caller's token in the X-Api-Auth-Token header and returns an RxJava Observable. Paths begin with
 * a slash, so Retrofit resolves them from the host root, replacing any path in the base URL.
 */
package com.renrinex.common.rest;

import com.renrinex.common.models.ImageUrl;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.emergencyContacts.common.EmergencyContactActions;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RestContactActions {

	@Headers("Content-Type:application/json")
	@GET("/api/contacts/{contact_id}/")
	Observable<Contact> getContact(@Header("X-Api-Auth-Token") String authToken,
	                               @Path("contact_id") String contactId);

	@Headers("Content-Type:application/json")
	@POST("/api/contacts/")
	Observable<Contact> createContact(@Header("X-Api-Auth-Token") String authToken,
	                                  @Body EmergencyContactActions.RestContact newContact);

	@Headers("Content-Type:application/json")
	@PUT("/api/contacts/{contact_id}/")
	Observable<Contact> updateContact(@Header("X-Api-Auth-Token") String authToken,
	                                  @Path("contact_id") String contactId,
	                                  @Body EmergencyContactActions.RestContact updatedContact);

	@Headers("Content-Type:application/json")
	@DELETE("/api/contacts/{contact_id}/")
	Observable<Object> deleteContact(@Header("X-Api-Auth-Token") String authToken,
	                                 @Path("contact_id") String deviceId);

	/**
	 * The same image path answers POST here and GET below, and each returns an ImageUrl.
	 */
	@Headers("Content-Type:application/json")
	@POST("/api/contacts/{contact_id}/image/")
	Observable<ImageUrl> getTargetImageUrl(@Header("X-Api-Auth-Token") String authToken,
	                                       @Path("contact_id") String contactId);

	@Headers("Content-Type:application/json")
	@GET("/api/contacts/{contact_id}/image/")
	Observable<ImageUrl> getRetrievalImageUrl(@Header("X-Api-Auth-Token") String authToken,
	                                          @Path("contact_id") String contactId);

	@Headers("Content-Type:application/json")
	@GET("/api/contacts/")
	Observable<List<Contact>> getContactByLocation(@Header("X-Api-Auth-Token") String
			                                               authToken, @Query("location_id") String
			                                               locationId,
	                                               @Query("page")int pageNumber,
	                                               @Query("per_page")int perPage,
	                                               @Query("offset")int offset);

	/**
	 * The reordered content goes as the JSON body of a PUT to the order path.
	 */
	@Headers("Content-Type:application/json")
	@PUT("/api/contacts/order/")
	Observable<Object> reorderContacts(@Header("X-Api-Auth-Token") String authToken,
	                                         @Body EmergencyContactActions.ReorderedContent contacts);
}
