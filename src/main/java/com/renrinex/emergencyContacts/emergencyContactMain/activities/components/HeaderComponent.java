package com.renrinex.emergencyContacts.emergencyContactMain.activities.components;

import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.EmergencyContactsActivity;

/**
 * Class which handles the header of the contacts list activity
 */
public class HeaderComponent {

    private final EmergencyContactsActivity activity;
    private TextView headerResidenceLabel;
    private TextView backButton;
    private TextView editContactsButton;

    /**
     * findViews must run before attachListeners, because the listeners are attached to the views
     * it looks up.
     */
    public HeaderComponent(EmergencyContactsActivity activity, View rootView) {
        super();
        this.activity = activity;
        findViews(rootView);
        attachListeners();
    }

    /**
     * Fills the header component views with the appropriate data.
     * @param location contains the name of the location
     */
    public void fillComponent(Location location) {
        headerResidenceLabel.setText(location.getName());
        // Only the size of the contact ordering matters here; the edit button is shown only when
        // at least one contact exists.
        int primaryCount = location.getUniqueContactOrdering().size();
        if (primaryCount > 0) {
            editContactsButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift.
            editContactsButton.setVisibility(View.INVISIBLE);
        }
    }

    private void attachListeners() {
        // One touch effect instance is shared by both buttons.
        BounceTouchEffectMedium bouncingEffect = new BounceTouchEffectMedium();
        backButton.setOnTouchListener(bouncingEffect);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editContactsButton.setOnTouchListener(bouncingEffect);
        editContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditListActivity();
            }
        });
    }

    /**
     * Opens the edit list activity
     */
    private void showEditListActivity() {
        // Clicks that arrive while the activity is finishing are ignored, so no new screen is
        // started during teardown.
        if (!activity.isFinishing()) {
            activity.showEditListActivity();
        }
    }

    /**
     * Calls the back button action
     */
    private void onBackPressed() {
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
    }

    /**
     * Find and initialize component views
     * @param rootView contains all views to be found by id
     */
    private void findViews(View rootView) {
        headerResidenceLabel = (TextView) rootView.findViewById(R.id.emergency_contacts_header_residence_name);
        backButton = (TextView) rootView.findViewById(R.id.emergency_contacts_header_back_button);
        editContactsButton = (TextView) rootView.findViewById(R.id.emergency_contacts_edit_button);
    }
}
