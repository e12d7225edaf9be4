/*
 * Stores and loads the signed-in user in the ActiveAndroid table. Both write methods look up an
 * existing row by uniqueID. When one is found, only selected fields are copied onto it and that
 * row is saved, so its other stored fields keep their values; otherwise the incoming user is saved
 * as is.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.models.User;

public class UserDAO {

    /**
     * No filter is applied, so this returns whichever user row comes first, or null when none is
     * stored.
     */
    public User loadUser() {
        return new Select()
                .from(User.class)
                .executeSingle();
    }

    /**
     * Example: logging in again as a stored user replaces only the authentication token and
     * updates channel, while profile fields stay as stored.
     */
    public void storeUserCredentials(User newUser) {
        User oldUser = new Select()
                .from(User.class)
                .where("uniqueID = ?", newUser.getUniqueID())
                .executeSingle();

        if (oldUser != null) {
            //The user was logged in previously. Store only the tokens.
            oldUser.setAuthenticationToken(newUser.getAuthenticationToken());
            oldUser.setUpdatesChannel(newUser.getUpdatesChannel());
            newUser = oldUser;
        }

        newUser.save();
    }

    /**
     * Counterpart of storeUserCredentials. An existing row keeps its tokens and takes only the
     * terms version, email, name and phone number from newUser.
     */
    public void update(User newUser){
        User oldUser = new Select()
                .from(User.class)
                .where("uniqueID = ?", newUser.getUniqueID())
                .executeSingle();

        if (oldUser != null) {
            //The user is already stored. Update only the profile fields.
            oldUser.setAcceptedTermsVersion(newUser.getAcceptedTermsVersion());
            oldUser.setEmail(newUser.getEmail());
            oldUser.setName(newUser.getName());
            oldUser.setPhoneNumber(newUser.getPhoneNumber());
            newUser = oldUser;
        }

        newUser.save();
    }
}
