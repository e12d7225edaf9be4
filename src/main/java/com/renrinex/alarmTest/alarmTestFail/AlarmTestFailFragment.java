/*
 * Shows the screen for a failed alarm test. A header component displays the location name from the
 * arguments. A content component wires the Done, Again and Help buttons to the hosting
 * AlarmTestActivity. Both components are built in onCreateView, so the header already exists when
 * onViewCreated fills it.
 */
package com.renrinex.alarmTest.alarmTestFail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.alarmTest.alarmTestFail.components.ContentComponent;
import com.renrinex.alarmTest.alarmTestFail.components.HeaderComponent;
import com.renrinex.alarmTest.common.components.AlarmTestFragment;
import com.renrinex.common.models.pojo.Location;

public class AlarmTestFailFragment extends AlarmTestFragment {

    private HeaderComponent headerComponent;

    /**
     * The location goes into the arguments so it outlives fragment recreation; getLocation in the
     * base class supplies it later.
     */
    public static Fragment getFragmentInstance(Location location) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_PARCELABLE_DATA", location);
        Fragment fragment = new AlarmTestFailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_test_fail_layout, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Location location = getLocation();
        // Without a location, the header label keeps whatever text the layout gives it.
        if (location != null) {
            headerComponent.setHeaderData(location);
        }
    }

    private void initComponents(View view) {
        headerComponent = new HeaderComponent(getActivity(), view);
        // No reference to the content component is kept; the click listeners it registers keep it
        // alive. The cast throws ClassCastException unless the host is an AlarmTestActivity.
        new ContentComponent((AlarmTestActivity) getActivity(), view);
    }
}
