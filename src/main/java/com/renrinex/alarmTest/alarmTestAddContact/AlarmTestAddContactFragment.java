/*
 * Runs the prompt shown after an alarm test that asks the user whether to add an emergency contact
 * now or later. The factory stores the test's location in the fragment arguments. The click
 * handler gets it back through getLocation, inherited from AlarmTestFragment. "Later" closes the
 * host activity. "Now" opens the emergency-contact screen for that location's unique id and then
 * closes the host.
 */
package com.renrinex.alarmTest.alarmTestAddContact;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.alarmTest.common.components.AlarmTestFragment;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.emergencyContacts.emergencyContactFromTest.EmergencyContactFromTestActivity;

public class AlarmTestAddContactFragment extends AlarmTestFragment {

    private Button addNowButton;
    private Button addLaterButton;

    /**
     * Passing the location in arguments rather than a field lets Android restore it when it
     * recreates the fragment.
     */
    public static Fragment getFragmentInstance(Location location) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_PARCELABLE_DATA", location);
        Fragment fragment = new AlarmTestAddContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm_test_add_contact_layout, container, false);
        // The buttons are looked up here, before onViewCreated attaches listeners to them, so
        // neither is null by then.
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachListeners();
    }

    private void findViews(View rootView) {
        addNowButton = (Button) rootView.findViewById(R.id.alarm_test_contact_add_now_button);
        addLaterButton = (Button) rootView.findViewById(R.id.alarm_test_contact_add_later_button);
    }

    private void attachListeners() {
        // A single touch-effect instance serves both buttons.
        BounceTouchEffectMedium touchEffectMedium = new BounceTouchEffectMedium();
        addLaterButton.setOnTouchListener(touchEffectMedium);
        addLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the action once the fragment is detached, when getActivity no
                // longer yields the host.
                if (isAdded()) {
                    getActivity().finish();
                }
            }
        });
        addNowButton.setOnTouchListener(touchEffectMedium);
        addNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    Activity activity = getActivity();
                    // The contact screen is started before the host finishes, so going back from
                    // it does not return to the test screen.
                    activity.startActivity(EmergencyContactFromTestActivity.getStartIntent(activity, getLocation().getUniqueId()));
                    activity.finish();
                }
            }
        });
    }
}
