/*
 * Reads a location and its emergency contacts from local storage for the call-for-help dialog. The
 * location is looked up once and cached. A null result is not cached, so later calls query again.
 */
package com.renrinex.alertHistory.callForHelp;

import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class DialogDataFetcher {

    private final ContactDAO contactDAO;
    private final LocationDAO locationDAO;
    private String locationID;
    private Location location;
    public DialogDataFetcher(String locationID) {
        this.locationID = locationID;
        contactDAO = new ContactDAO();
        locationDAO = new LocationDAO();
    }

    public Location getLocation(){
        if(location == null){
            location = locationDAO.getLocation(locationID);
        }
        return location;
    }

    public Observable<List<Contact>> getContactList(){
        // getLocation runs right away on the caller's thread. The contact lookups for each id run
        // only when the result is subscribed, on the subscriber's scheduler, and toList emits them
        // as one list.
        Location location = getLocation();
        // A missing location, as for an alarm whose device is not stored, has no contacts.
        if (location == null) {
            return Observable.just(Collections.<Contact>emptyList());
        }
        // Contacts keep the location's ordering, and unknown ids map to null entries.
        return Observable.from(location.getUniqueContactOrdering())
                .map(new Func1<String, Contact>() {
                    @Override
                    public Contact call(String uniqueId) {
                        return contactDAO.getContactByUUID(uniqueId);
                    }
                })
                .toList();
    }
}
