/*
 * Adds a visible position number and a tap action to the contact row. The base constructor fills
 * in the contact first, then the position is shown, and a click opens
 * EmergencyContactAddEditActivity for that contact and its location.
 */
package com.renrinex.emergencyContacts.emergencyContactMain.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renrinex.common.models.pojo.Contact;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;

/**
 * Class which represent emergency contact information in list, including info about position in list
 */
public class EmergencyContactPositionedItemView extends EmergencyContactItemView {

    public EmergencyContactPositionedItemView(@NonNull final Context context, @NonNull final Contact contact, final int position) {
        super(context, contact);
        fillView(contact, position);
        attachListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final Contact contact) {
                context.startActivity(EmergencyContactAddEditActivity.getStartIntent(context, contact.getLocationUniqueId(), contact));
            }
        });
    }

    private void fillView(Contact contact, int position) {
        if (contact != null) {
            // As in the base fill, a null contact leaves the number label untouched.
            setPositionNumber(position);
        }
    }
}
