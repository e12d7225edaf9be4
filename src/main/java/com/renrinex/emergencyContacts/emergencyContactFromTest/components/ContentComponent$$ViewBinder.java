/*
 * Connects a ContentComponent to its layout. bind finds the message text and the contact list
 * container by id and stores them in the component's fields. unbind sets both fields back to null,
 * so the component no longer holds the views.
 */
package com.renrinex.emergencyContacts.emergencyContactFromTest.components;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails if its id is missing from the layout, and the string names the field
        // in the error.
        view = finder.findRequiredView(source, R.id.emergency_contact_message, "field 'messageText'");
        target.messageText = finder.castView(view, R.id.emergency_contact_message, "field 'messageText'");
        view = finder.findRequiredView(source, R.id.emergency_contacts_list_container, "field 'contactListContainer'");
        target.contactListContainer = finder.castView(view, R.id.emergency_contacts_list_container, "field 'contactListContainer'");
    }

    @Override public void unbind(T target) {
        target.messageText = null;
        target.contactListContainer = null;
    }
}
