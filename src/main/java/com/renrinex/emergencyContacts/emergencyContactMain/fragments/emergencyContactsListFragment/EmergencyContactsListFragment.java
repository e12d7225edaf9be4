/*
 * Shows the emergency contacts of the hosting activity's current location as a numbered list, or
 * an empty-list message, plus an add button. On each resume it reads the contact id ordering from
 * EmergencyContactsActivity, rebuilds the rows through ContactDAO, and registers for "contacts"
 * push updates. Each such update repeats the same read-and-rebuild on the UI thread, and onPause
 * unregisters it. contactsUniqueIdList carries state from the read step to the rebuild step, so
 * getContactsData has to run before setupViews.
 */
package com.renrinex.emergencyContacts.emergencyContactMain.fragments.emergencyContactsListFragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.Constants;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.emergencyContacts.emergencyContactMain.LeeoCallerIDHelper;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.EmergencyContactsActivity;
import com.renrinex.emergencyContacts.emergencyContactMain.ui.EmergencyContactPositionedItemView;

import java.util.List;

/**
 * Class which represent Emergency contact list screen with contact list
 * or empty screen without contacts
 */
public class EmergencyContactsListFragment extends Fragment implements UpdateContentListener {
    @SuppressWarnings("unused") // Used by ButterKnife
    @Bind(R.id.emergency_contacts_list_text)
    TextView emergencyContactsText;

    @SuppressWarnings("unused") // Used by ButterKnife
    @Bind(R.id.emergency_contacts_list_container)
    LinearLayout emergencyContactsList;

    @SuppressWarnings("unused") // Used by ButterKnife
    @Bind(R.id.emergency_contacts_list_add_contact_button)
    Button addButton;

    private final ContactDAO contactDAO = new ContactDAO();
    /**
     * Stays null until a location is found, and keeps its previous value when a later read finds
     * no location.
     */
    private List<String> contactsUniqueIdList;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_emergency_contacts_list_layout, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(@NonNull final View rootView) {
        ButterKnife.bind(this, rootView);
    }

    @SuppressWarnings("unused") // Used by ButterKnife
    @OnClick(R.id.emergency_contacts_list_add_contact_button)
    public void onAddContactClick() {
        // Clicks can arrive after the fragment is detached, when getActivity may be null, so the
        // cast to the hosting activity is guarded.
        if (isAdded()) {
            final EmergencyContactsActivity activity = (EmergencyContactsActivity) getActivity();
            activity.showAddContactActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getContactsData();
        setupViews();
        // Paired with the removal in onPause, so push updates reach this fragment only while it is
        // resumed.
        UserChannelListener.registerListenerForType("contacts", this);
    }

    private void getContactsData() {
        if (isAdded()) {
            // The host must be an EmergencyContactsActivity, or this cast fails.
            final Location location = ((EmergencyContactsActivity) getActivity()).getLocation();
            L.d("Loaded location: " + location);
            if (location != null) {
                contactsUniqueIdList = location.getUniqueContactOrdering();
            }
        }
    }

    private void setupViews() {
        if (contactsUniqueIdList != null) {
            // Old rows are cleared first so each refresh rebuilds the list instead of appending
            // duplicates.
            emergencyContactsList.removeAllViews();

            final int contactListSize = contactsUniqueIdList.size();
            if (contactListSize > 0) {
                emergencyContactsText.setText(R.string.emergency_contacts_list_list_text);

                for (int position = 0; position < contactListSize; position++) {
                    final Contact contact = contactDAO.getContactByUUID(contactsUniqueIdList.get(position));
                    // The list index becomes the shown number, so the first id in the ordering is
                    // labelled 1; a null contact from the lookup leaves its row unfilled.
                    final EmergencyContactPositionedItemView contactItemView = new EmergencyContactPositionedItemView(getContext(), contact, position);
                    emergencyContactsList.addView(contactItemView);
                }
            } else {
                emergencyContactsText.setText(R.string.emergency_contacts_list_empty_list_text);
            }

            // At most five contacts can be added
            if (contactListSize >= 5) {
                // For example, 5 ids hide the button and 4 ids show it.
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs even when no ordering was loaded; when the helper reports true the header switches
        // to the list text, overriding the empty-list message set above.
        final boolean isLeeoCallerAdded = LeeoCallerIDHelper.checkLeeoCaller((BaseActivity) getActivity(), Constants.Common.LEEO_TEL);
        if (isLeeoCallerAdded) {
            emergencyContactsText.setText(R.string.emergency_contacts_list_list_text);
        }
    }

    @Override
    public void onPause() {
        UserChannelListener.unregisterListenerForType("contacts", this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the fragment is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onUpdate(final PubNubUpdate pubNubUpdate) {
        if (isAdded()) {
            // The update payload is not read; any "contacts" update triggers a full reload, posted
            // with runOnUiThread because it changes views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getContactsData();
                    setupViews();
                }
            });

        }
    }
}
