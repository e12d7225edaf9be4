/*
 * Inflates the search screen and attaches a cancel header bound to the hosting activity.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.discoverAndConnect.common.components.CancelableHeaderComponent;

/**
 * Shown while the activity scans for a device; it has a progress indicator and a cancel header.
 */
public class DCSearchForDeviceFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dc_search_for_device_layout, container, false);
        // The cast requires the host to be DiscoverAndConnectActivity; any other activity throws
        // ClassCastException when the view is created.
        new CancelableHeaderComponent((DiscoverAndConnectActivity) getActivity(), rootView);
        return rootView;
    }
}
