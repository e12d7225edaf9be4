/*
 * Shows one chosen access point and collects its password. getInstance stores the access point in
 * the arguments. onCreateView inflates the layout, adds the back header, binds the views, adds the
 * touch effect and fills the name, lock and signal indicators from those arguments. onResume
 * focuses the password field with the keyboard up, and the continue tap hands the typed password
 * to the hosting DiscoverAndConnectActivity. The views are bound only between onCreateView and
 * onDestroyView.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.utils.Utils;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;
import com.renrinex.discoverAndConnect.common.components.BackHeaderComponent;

public class DCNetworkCredentialsFragment
        extends Fragment {

    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";

    /**
     * Both thresholds are compared with strictly greater: a strength of 30 lights the medium bar
     * only, 45 still leaves the high bar grey, and 46 lights both.
     */
    private static final int MIN_MED_STRENGTH = 22;
    private static final int MIN_HIGH_STRENGTH = 45;

    @Bind(R.id.ap_name_text_view)
    TextView apName;

    @Bind(R.id.ap_secure_icon)
    TextView apSecureIcon;

    @Bind(R.id.ap_network_strength_med)
    TextView apStrengthMedIcon;

    @Bind(R.id.ap_network_strength_high)
    TextView apStrengthHighIcon;

    @Bind(R.id.dc_network_password_edit_text)
    EditText passwordTextField;

    @Bind(R.id.dc_continue_button)
    Button continueButton;

    /**
     * This is the only shown way to supply the access point; fillDataWithArguments reads it back
     * under KEY_FRAGMENT_DATA, so a fragment created without these arguments cannot fill its
     * views.
     */
    public static Fragment getInstance(AccessPoint accessPoint) {
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_DATA, accessPoint);
        final Fragment fragment = new DCNetworkCredentialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dc_network_credentials_layout, container, false);

        initComponents(rootView);
        // Binding must come before the next two calls, which use continueButton and the other
        // bound fields.
        bindViews(rootView);
        attachTouchEffect();
        fillDataWithArguments(getArguments());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this screen puts focus and the keyboard back on
        // the password field.
        focusFirsTextField();
    }

    private void focusFirsTextField(){
        passwordTextField.requestFocus();
        Utils.showKeyboard(passwordTextField);
    }

    private void initComponents(View rootView) {
        new BackHeaderComponent(getActivity(), rootView);
    }

    /**
     * Init ButterKnife binding
     * @param rootView - root fragment view
     */
    private void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    /**
     * add touch effect to continue button
     */
    private void attachTouchEffect(){
        continueButton.setOnTouchListener(new BounceTouchEffectMedium());
    }

    /**
     * on continue click
     */
    @OnClick(R.id.dc_continue_button)
    protected void onContinueButtonCLick(){
        // Skips a click that arrives after the fragment is detached from its activity.
        if (isAdded()) {
            Utils.hideKeyboard(this);
            // An empty field yields an empty string, which is passed on as is; the host activity
            // must be a DiscoverAndConnectActivity or the cast fails.
            final String password = passwordTextField.getText().toString();
            ((DiscoverAndConnectActivity) getActivity()).setNetworkCredentials(password);
        }
    }

    private void fillDataWithArguments(Bundle arguments) {
        final int enableColor = getResources().getColor(R.color.leeo_blue);
        final int disableColor = getResources().getColor(R.color.light_grey);

        // The secure flag picks the lock icon's visibility, and INVISIBLE rather than GONE keeps
        // its space in the row.
        AccessPoint accessPoint = arguments.getParcelable(KEY_FRAGMENT_DATA);
        apName.setText(accessPoint.getSsid());
        apSecureIcon.setVisibility(accessPoint.isSecure() ? View.VISIBLE : View.INVISIBLE);
        apStrengthMedIcon.setTextColor(accessPoint.getSignalStrength() > MIN_MED_STRENGTH ? enableColor : disableColor);
        apStrengthHighIcon.setTextColor(accessPoint.getSignalStrength() > MIN_HIGH_STRENGTH ? enableColor : disableColor);
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super nulls the view fields, because the fragment outlives its view.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

}
