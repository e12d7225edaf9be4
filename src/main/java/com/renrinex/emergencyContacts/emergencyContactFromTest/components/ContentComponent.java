/*
 * Fills the message text and the contact list for a Location. fillComponent first sets a message
 * chosen by whether the Location has any contacts. It then rebuilds the list container with one
 * positioned item view per contact id, looking each contact up through a ContactDAO created with
 * the component. Views are bound in the constructor and released by onDestroy.
 */
package com.renrinex.emergencyContacts.emergencyContactFromTest.components;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.emergencyContacts.emergencyContactFromTest.EmergencyContactFromTestActivity;
import com.renrinex.emergencyContacts.emergencyContactMain.ui.EmergencyContactPositionedItemView;

import java.util.List;

public class ContentComponent {

    private final EmergencyContactFromTestActivity activity;
    private final ContactDAO contactDAO;

    @Bind(R.id.emergency_contact_message)
    TextView messageText;
    @Bind(R.id.emergency_contacts_list_container)
    LinearLayout contactListContainer;

    public ContentComponent(EmergencyContactFromTestActivity activity, View contentView){
        this.activity = activity;
        contactDAO = new ContactDAO();
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        ButterKnife.bind(this, contentView);
    }

    public void fillComponent(Location location){
        initMessage(location);
        initContactList(location);
    }

    private void initMessage(Location location){
        List<String> contactIdList = location.getUniqueContactOrdering();
        // An empty ordering selects the empty-list message; any id at all selects the other
        // message.
        if (contactIdList.isEmpty()){
            messageText.setText(R.string.emergency_contacts_empty_list_message);
        } else {
            messageText.setText(R.string.emergency_contacts_non_empty_list_message);
        }
    }

    private void initContactList(Location location){
        List<String> contactIdSize = location.getUniqueContactOrdering();
        // Old rows are removed first because fillComponent runs on every resume and every update;
        // without this, each refill would append a second copy of the list.
        contactListContainer.removeAllViews();
        int contactListSize = contactIdSize.size();
        if (contactListSize > 0) {
            // The loop index becomes the item's position, so ids [a, b, c] give three rows at
            // positions 0, 1 and 2, in ordering order.
            for (int position=0; position<contactListSize; position++) {
                // Each id is resolved to a Contact through the DAO, with one lookup per row.
                Contact contact = contactDAO.getContactByUUID(
                        contactIdSize.get(position));
                EmergencyContactPositionedItemView contactItemView =
                        new EmergencyContactPositionedItemView(activity, contact, position);
                contactListContainer.addView(contactItemView);
            }
        }
    }

    public void onDestroy(){
        unbindViews();
    }

    private void unbindViews(){
        ButterKnife.unbind(this);
    }
}
