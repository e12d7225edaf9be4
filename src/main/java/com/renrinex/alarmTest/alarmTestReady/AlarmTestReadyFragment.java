/*
 * Shows the screen where an alarm test is under way, with the residence name passed through the
 * arguments. onCreateView builds the shared header and the ready-screen content component.
 * Constructing the content component starts the test at once. stopScheduledTasks lets outside code
 * cancel the pending fail timer, and onDestroyView releases the bound views of both components.
 */
package com.renrinex.alarmTest.alarmTestReady;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.alarmTest.alarmTestReady.components.ContentComponent;
import com.renrinex.alarmTest.common.components.HeaderComponent;

public class AlarmTestReadyFragment extends Fragment {

    /**
     * This is the argument key under which getInstance stores the name and setResidenceName reads
     * it back.
     */
    private static final String EXTRA_RESIDENCE_NAME = "EXTRA_RESIDENCE_NAME";

    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;

    @NonNull
    public static AlarmTestReadyFragment getInstance(@NonNull String name) {
        AlarmTestReadyFragment fragment = new AlarmTestReadyFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_RESIDENCE_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_test_ready_layout, container, false);
        initComponents(view);
        // Has to follow initComponents, because it writes into headerComponent.
        setResidenceName();
        return view;
    }

    private void initComponents(View parent) {
        headerComponent = new HeaderComponent(getActivity(), parent);
        // Building this component starts alarm listening and the fail timer, so every new view of
        // this fragment starts a fresh test run.
        contentComponent = new ContentComponent((AlarmTestActivity) getActivity(), parent);
    }

    private void setResidenceName() {
        // With no arguments, the header is left without a name.
        if (getArguments() != null) {
            String name = getArguments().getString(EXTRA_RESIDENCE_NAME);
            headerComponent.setHeaderData(name);
        }
    }

    /**
     * Valid only after onCreateView, since contentComponent is null before that. Calling it when
     * no timer is pending does nothing.
     */
    public void stopScheduledTasks() {
        contentComponent.unsubscribeTimerSubscription();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the views that were bound into the components, so the destroyed view
        // hierarchy is no longer referenced through them.
        headerComponent.unbindViews();
        contentComponent.unbindViews();
    }
}
