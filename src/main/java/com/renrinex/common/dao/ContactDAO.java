/*
 * Looks up stored contacts: all of them, those of one location, or a single contact by unique_id
 * or by contact_id.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.models.pojo.Contact;

import java.util.List;

public class ContactDAO {

    public List<Contact> getAllContacts() {
        List<Contact> resultList = new Select().from(Contact.class).execute();
        return resultList;
    }

    public List<Contact> getContactsForLocation(String uniqueLocationId) {
        List<Contact> resultList = new Select()
                .from(Contact.class)
                .where("location_unique_id = ?", uniqueLocationId)
                .execute();

        return resultList;
    }

    /**
     * Matches unique_id, while getContactByID matches the separate contact_id column. Both return
     * null when no row matches.
     */
    public Contact getContactByUUID(String uuid) {

        Contact result = new Select().from(Contact.class).where("unique_id = ?", uuid).executeSingle();
        return result;
    }


    public Contact getContactByID(String id) {

        return new Select()
                .from(Contact.class)
                .where("contact_id = ?", id)
                .executeSingle();
    }
}
