/*
 * Lists Wi-Fi access points supplied through the host activity and lets the user pick one or
 * choose an extra "other" row. While resumed, a main-thread Handler repeatedly shows the loading
 * overlay and asks the activity to check available networks; results come back through
 * updateApList, which hides the overlay and swaps the adapter data. The delay between checks grows
 * after each run and resets on resume, and onPause removes the pending task. Picking a row hands
 * its AccessPoint to the activity, and the footer row opens the new access point screen.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.ui.BounceScaleEffectMedium;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.discoverAndConnect.common.AccessPointListAdapter;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;
import com.renrinex.discoverAndConnect.common.components.CancelableHeaderComponent;

import java.util.ArrayList;
import java.util.List;

public class DCAvailableNetworksFragment extends Fragment {

    /**
     * Base delay of 7000 ms between network checks.
     */
    private static final int SCHEDULE_TASK_INTERVAL = 7 * 1000; //в mills
    /**
     * Extra 3000 ms added to the delay for each completed run, so checks get less frequent over
     * time.
     */
    private static final int SCHEDULE_TASK_INTERVAL_INCREMENT = 3 * 1000; //в mills

    private Handler handler;
    private Runnable scheduledTask;

    private DiscoverAndConnectActivity activity;
    private ListView apListView;
    private AccessPointListAdapter adapter;
    private LinearLayout footerView;
    private RelativeLayout loadingIndicator;

    /**
     * Counts runs since the last resume; it is multiplied by the increment to build the next
     * delay.
     */
    private int intervalCounter = 0; //начало от 0-ла


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScheduleTask();
    }

    private void initScheduleTask() {
        // Bound to the main looper so the task can change views directly.
        handler = new Handler(Looper.getMainLooper());
        scheduledTask = new Runnable() {
            @Override
            public void run() {
                // When the fragment is not attached the check is skipped, but the task still
                // reschedules itself below.
                if (isAdded()) {
                    activity = (DiscoverAndConnectActivity) getActivity();
                    loadingIndicator.setVisibility(View.VISIBLE);
                    activity.checkAvailableNetworks();
                }
                // The delay uses the counter before it is incremented: the first run schedules the
                // next one after 7000 ms, the second after 10000 ms, the third after 13000 ms, and
                // so on.
                handler.postDelayed(this, SCHEDULE_TASK_INTERVAL + (intervalCounter * SCHEDULE_TASK_INTERVAL_INCREMENT));
                intervalCounter++;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dc_available_networks_layout, container, false);

        initComponents(rootView);
        initViews(rootView, inflater);
        attachListeners();

        return rootView;
    }


    private void initComponents(View rootView) {
        new CancelableHeaderComponent((DiscoverAndConnectActivity) getActivity(), rootView);
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        loadingIndicator = (RelativeLayout) rootView.findViewById(R.id.dc_available_network_loading_indicator);
        // The footer is inflated before the list is set up so it can be added below the adapter
        // rows.
        footerView = initFooter(inflater);
        adapter = new AccessPointListAdapter(getActivity(), new ArrayList<AccessPoint>());
        apListView = (ListView) rootView.findViewById(R.id.dc_available_network_list);
        apListView.setAdapter(adapter);
        apListView.addFooterView(footerView);
    }

    private LinearLayout initFooter(LayoutInflater inflater) {
        // Reuses the access point row layout so the "other" entry looks like the list rows, with
        // the secure icon and signal strength hidden.
        final LinearLayout result = (LinearLayout) inflater.inflate(R.layout.access_point_list_row_layout, null, false);
        result.findViewById(R.id.ap_secure_icon).setVisibility(View.GONE);
        result.findViewById(R.id.ap_network_strength_container).setVisibility(View.GONE);

        final TextView textView = (TextView) result.findViewById(R.id.ap_name_text_view);
        textView.setText(R.string.other_wifi);
        return result;
    }


    private void attachListeners() {
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (isAdded()) {
                    // The adapter holds AccessPoint items, so the item at the clicked position is
                    // cast to that type.
                    final AccessPoint ap = (AccessPoint) adapterView.getItemAtPosition(position);

                    final DiscoverAndConnectActivity activity = (DiscoverAndConnectActivity) getActivity();
                    activity.connectToAccessPoint(ap);
                }
            }
        });

        //За предотвратеняване на кликване над лоударчето от всичко, което лежи след неговия контейнер.
        loadingIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //тоя празен е, не му е работа.
            }
        });

        footerView.setOnTouchListener(new BounceScaleEffectMedium());
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    final DiscoverAndConnectActivity activity = (DiscoverAndConnectActivity) getActivity();
                    activity.showNewApFragment();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task is posted without delay, so the first check runs as soon as the screen resumes.
        startRefreshListTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeRefreshListTask();
    }

    private void startRefreshListTask() {
        // Resetting the counter makes each resume start again from the 7000 ms delay.
        intervalCounter = 0;
        handler.post(scheduledTask);
    }

    private void removeRefreshListTask() {
        // Because the task reposts itself, removing its pending callback ends the polling chain
        // while paused.
        handler.removeCallbacks(scheduledTask);
    }


    /**
     * Receives a result list: hides the overlay shown at the start of each check and replaces the
     * adapter's contents.
     */
    public void updateApList(List<AccessPoint> apList) {
        loadingIndicator.setVisibility(View.GONE);
        adapter.swapData(apList);
    }
}
