/*
 * Screen shown when no device was found, with the cancelable header and a search again button.
 * Tapping search again asks the host activity to check the peripheral status, but only while the
 * fragment is attached; cancel in the header goes back through the activity.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.discoverAndConnect.common.components.CancelableHeaderComponent;

public class DCDeviceNotFoundFragment extends Fragment {


    private Button searchAgainButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dc_no_device_found_layout, container, false);
        initComponents(rootView);
        initViews(rootView);
        return rootView;
    }

    private void initComponents(View rootView) {
        // No reference is kept to the component; the header button's listeners reference it, so it
        // lives as long as that view.
        new CancelableHeaderComponent((DiscoverAndConnectActivity) getActivity(), rootView);
    }

    private void initViews(View rootView) {
        searchAgainButton = (Button) rootView.findViewById(R.id.dc_search_again_button);
        searchAgainButton.setOnTouchListener(new BounceTouchEffectMedium());
        searchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPeripheralStatus();
            }
        });
    }

    private void checkPeripheralStatus() {
        // The isAdded check avoids using getActivity after detach, when it would be null and the
        // cast and the call would fail.
        if (isAdded()) {
            final DiscoverAndConnectActivity activity = (DiscoverAndConnectActivity) getActivity();
            activity.checkPeripheralStatus();
        }
    }
}
