/*
 * Renders the location's contacts as tappable rows in a LinearLayout bound from the dialog's view.
 * Each showContacts call clears the container first, so reloading on every resume does not
 * duplicate rows. Declined contacts are skipped. Tapping a row sends the "contact_called" event
 * before asking the parent dialog to dial that contact's phone.
 */
package com.renrinex.alertHistory.callForHelp;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.emergencyContacts.emergencyContactMain.ui.EmergencyContactItemView;

import java.util.List;

public class ContactsListComponent {

    @Bind(R.id.call_for_help_contacts_container)
    LinearLayout callForHelpContactsContainer;

    private final CallForHelpDialog parent;

    public ContactsListComponent(CallForHelpDialog parent) {
        this.parent = parent;
    }

    public void bindViews(View view) {
        ButterKnife.bind(this, view);
    }


    public void showContacts(List<Contact> contacts) {
        clearListView();
        fillListWithContacts(contacts);
    }

    private void clearListView() {
        callForHelpContactsContainer.removeAllViews();
    }


    private void fillListWithContacts(List<Contact> contacts) {
        for (Contact contact : contacts) {
            // Example: out of three contacts with one declined, two rows are added.
            if (!contact.isDeclined()) {
                EmergencyContactItemView contactView = new EmergencyContactItemView(parent.getContext(), contact);
                contactView.showSeparator(true);
                contactView.attachListener(new EmergencyContactItemView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Contact contact) {
                        parent.sendCallEvent("contact_called");
                        parent.startCall(contact.getPhone());
                    }
                });
                callForHelpContactsContainer.addView(contactView);
            }

        }
    }

    public void unbindViews() {
        ButterKnife.unbind(this);
    }
}
