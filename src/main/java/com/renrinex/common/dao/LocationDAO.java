/*
 * Query helpers for stored locations and their contacts. Lookups filter by user, by unique_id, or
 * by whether residence_type is set. The single-row methods return null when nothing matches and,
 * having no ordering, take whichever row the database yields first.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;

import java.util.List;

public class LocationDAO {

    public List<Location> getAllLocations() {
        List<Location> resultList = new Select().from(Location.class).execute();
        return resultList;
    }

    public List<Location> getLocationsForUser(String uniqueUserId) {
        List<Location> resultList = new Select()
                .from(Location.class)
                .where("user_unique_id = ?", uniqueUserId)
                .execute();

        return resultList;
    }

    public Location getLocation(String uniqueLocationId) {
        Location result = new Select()
                .from(Location.class)
                .where("unique_id = ?", uniqueLocationId)
                .executeSingle();

        return result;
    }

    public Location getTemporaryLocation() {
        Location result = new Select()
                .from(Location.class)
                .where("unique_id = ?", "tmp")
                .executeSingle();

        return result;
    }

    /**
     * A location counts as valid here only once a residence_type is stored; rows where it is null
     * are skipped.
     */
    public Location getFirstValidLocation() {
        Location result = new Select()
                .from(Location.class)
                .where("residence_type  is not null")
                .executeSingle();

        return result;
    }

    public Location getFirstLocation() {
        Location result = new Select()
                .from(Location.class)
                .executeSingle();

        return result;
    }

    /**
     * Same query as ContactDAO.getContactsForLocation.
     */
    public List<Contact> getContactsForLocation(String uniqueLocationId) {
        List<Contact> resultList = new Select()
                .from(Contact.class)
                .where("location_unique_id = ?", uniqueLocationId)
                .execute();

        return resultList;
    }
}
