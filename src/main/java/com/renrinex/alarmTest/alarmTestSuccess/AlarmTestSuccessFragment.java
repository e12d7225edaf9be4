/*
 * Shows the success screen of an alarm test. The fragment keeps the tested location and the alarm
 * type, builds a header and a content component over its inflated layout, and gives both their
 * data once the view exists. The alarm type arrives in the arguments from getFragmentInstance and
 * is copied into saved state. When the fragment is recreated, the type is read back from that
 * saved state.
 */
package com.renrinex.alarmTest.alarmTestSuccess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.alarmTest.alarmTestSuccess.components.ContentComponent;
import com.renrinex.alarmTest.alarmTestSuccess.components.HeaderComponent;
import com.renrinex.alarmTest.common.components.AlarmTestFragment;
import com.renrinex.common.models.pojo.Location;

public class AlarmTestSuccessFragment extends AlarmTestFragment {

    private static final String KEY_ALARM_DATA_TYPE = "KEY_ALARM_DATA_TYPE";

    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;

    private String alarmType;

    /**
     * Packs the location as a parcelable and the alarm type as a string into the arguments. This
     * class never reads the location key itself; onViewCreated gets the location through
     * getLocation.
     */
    public static Fragment getFragmentInstance(Location location, String alarmType) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_PARCELABLE_DATA", location);
        args.putString(KEY_ALARM_DATA_TYPE, alarmType);
        Fragment fragment = new AlarmTestSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over arguments once it exists, because onSaveInstanceState
        // writes the type there. On first creation savedInstanceState is null, so the arguments
        // are used.
        readAlarmType(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    private void readAlarmType(Bundle savedInstanceState) {
        // If neither source is present, for example when no arguments were set, alarmType stays
        // null.
        if (savedInstanceState != null) {
            alarmType = savedInstanceState.getString(KEY_ALARM_DATA_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_test_success_layout, container, false);
        // The components must exist before onViewCreated, which fills them with data.
        initComponents(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Location passedLoc = getLocation();
        headerComponent.setHeaderData(passedLoc);
        contentComponent.setContentData(passedLoc, alarmType);
    }

    private void initComponents(View view) {
        headerComponent = new HeaderComponent(getActivity(), view);
        // The cast requires the host activity to be an AlarmTestActivity, because ContentComponent
        // calls its navigation methods.
        contentComponent = new ContentComponent((AlarmTestActivity) getActivity(), view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_ALARM_DATA_TYPE, alarmType);
        super.onSaveInstanceState(outState);
    }
}
