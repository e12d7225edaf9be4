/*
 * Manages the add-emergency-contact button in the call-for-help options for one location. The
 * owner calls bindViews with the inflated view before refreshView or any click, and calls
 * unbindViews when finished. refreshView hides the button once the location has five or more
 * unique contacts. A click opens the contact add/edit screen for the location's unique id. With a
 * null location, both refreshing and clicking do nothing.
 */
package com.renrinex.alertHistory.callForHelp;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;

public class NewContactCreator{
    @Bind(R.id.call_for_help_option_add)RelativeLayout addContactButton;

    private static final int EMERGENCY_CONTACT_LIMIT = 5;
    private final Context context;
    private final Location location;

    public NewContactCreator(final Context activity, final Location location){
        this.context = activity;
        this.location = location;
    }

    public void bindViews(final View view){
        ButterKnife.bind(this, view);
    }

    public void refreshView(){
        if(this.location != null) {
            // For example, four contacts leave the button visible, while five or more hide it.
            if (this.location.getUniqueContactOrdering().size() >= EMERGENCY_CONTACT_LIMIT) {
                this.addContactButton.setVisibility(View.GONE);
            } else {
                this.addContactButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.call_for_help_option_add)
    protected void onAddButtonClick(){
        if (this.location == null) {
            return;
        }
        this.context.startActivity(EmergencyContactAddEditActivity.getStartIntent(this.context, this.location.getUniqueId(), null));
    }


    public void unbindViews() {
        ButterKnife.unbind(this);
    }
}
