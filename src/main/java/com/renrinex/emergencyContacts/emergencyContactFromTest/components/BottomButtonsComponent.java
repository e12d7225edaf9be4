/*
 * Drives the two buttons under the contact list. fillComponent records the Location, then sets the
 * exit label and the add-button visibility from its contact ordering. The click handlers later use
 * that stored Location. Views are bound in the constructor and must be released through onDestroy.
 */
package com.renrinex.emergencyContacts.emergencyContactFromTest.components;

import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;
import com.renrinex.emergencyContacts.emergencyContactFromTest.EmergencyContactFromTestActivity;

import java.util.List;

public class BottomButtonsComponent {

    private final EmergencyContactFromTestActivity activity;

    @Bind(R.id.emergency_contacts_add)
    Button addButton;
    @Bind(R.id.emergency_contacts_exit)
    Button exitButton;

    /**
     * Holds the last Location passed to fillComponent; onAddClick reads its id, so a fill must
     * happen before the add button is tapped.
     */
    private Location location;

    public BottomButtonsComponent(EmergencyContactFromTestActivity activity, View contentView){
        this.activity = activity;
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        ButterKnife.bind(this, contentView);
    }

    public void fillComponent(Location location){
        this.location = location;
        setTextOnExitButton(location);
        setVisibilityOfAddButton(location);
    }

    private void setVisibilityOfAddButton(Location location){
        List<String> contactIdList = location.getUniqueContactOrdering();
        // The add button is hidden at five or more contacts: four ids keep it visible, and five
        // hide it.
        if (contactIdList.size() >= 5){
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    private void setTextOnExitButton(Location location){
        List<String> contactIdList = location.getUniqueContactOrdering();
        // With no contacts the exit button offers to continue without any; once one contact
        // exists, it reads as done.
        if (contactIdList.isEmpty()){
            exitButton.setText(R.string.continue_without_contacts);
        } else {
            exitButton.setText(R.string.done);
        }
    }

    @OnClick(R.id.emergency_contacts_add)
    protected void onAddClick() {
        // The isFinishing check keeps a tap during teardown from starting a new screen. The add
        // screen receives this location's unique id and null as its third argument.
        if (!activity.isFinishing()){
            activity.startActivity(EmergencyContactAddEditActivity
                    .getStartIntent(activity, location.getUniqueId(), null));
        }
    }

    @OnClick(R.id.emergency_contacts_exit)
    protected void onExitClick() {
        // Finishing closes this screen; the guard avoids a second finish call from repeat taps.
        if (!activity.isFinishing()){
            activity.finish();
        }
    }

    /**
     * Called from the activity's onDestroy to release the bound buttons.
     */
    public void onDestroy(){
        unbindViews();
    }

    private void unbindViews(){
        ButterKnife.unbind(this);
    }
}
