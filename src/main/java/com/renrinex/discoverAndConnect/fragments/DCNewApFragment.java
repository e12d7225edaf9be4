/*
 * Lets the user type a network name and, optionally, a password, then hands a new access point to
 * the hosting DiscoverAndConnectActivity. Validators on the two fields report through
 * editTextIsValid and editTextIsInvalid, which set the isSSIDCorrect and isPasswordCorrect flags.
 * handleValidation turns those flags into the Connect button's enabled state. The secure switch
 * shows or hides the password field and forces its flag when it is hidden. Views are bound in
 * onCreateView and configured in onViewCreated, so the validators attach only after binding.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.ui.LeeoEditText;
import com.renrinex.common.ui.LeeoRoundedButton;
import com.renrinex.common.ui.LeeoTextView;
import com.renrinex.common.ui.SwitchButton;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.Utils;
import com.renrinex.common.utils.ValidationUtils;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;

import java.util.List;

public class DCNewApFragment
        extends Fragment
        implements EditTextValidator.ValidatorObserver {

    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";

    @Bind(R.id.new_ap_ssid)
    LeeoEditText newApSsid;

    @Bind(R.id.new_ap_pass)
    LeeoEditText newApPass;

    @Bind(R.id.new_ap_ssid_error)
    LeeoTextView newApSsidError;

    @Bind(R.id.new_ap_pass_error)
    LeeoTextView newApPassError;

    @Bind(R.id.dc_header_additional_button)
    LeeoRoundedButton connectButton;

    @Bind(R.id.dc_header_cancel_button)
    LeeoRoundedButton cancelButton;

    @Bind(R.id.new_ap_secure_switch)
    SwitchButton secureSwitch;

    /**
     * Both flags start false, so Connect stays disabled until the name validates and the password
     * either validates or is switched off.
     */
    private boolean isSSIDCorrect;
    private boolean isPasswordCorrect;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dc_new_ap_layout, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        // setupViews runs first, so the Connect button is already disabled and the switch listener
        // is in place before the validators attach.
        setValidators(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        focusFirsTextField();
    }

    private void focusFirsTextField(){
        newApSsid.requestFocus();
        Utils.showKeyboard(newApSsid);
    }

    private void setValidators(Bundle savedInstanceState) {
        ValidationUtils.attachNonEmptyValidator(newApSsid, newApSsidError, this, R.string.ssid_name_missing);
        ValidationUtils.attachPasswordValidator(newApPass, newApPassError, this);

        // On a fresh create both error labels start hidden; with saved state their current
        // visibility is left unchanged.
        if (savedInstanceState == null) {
            newApSsidError.setVisibility(View.GONE);
            newApPassError.setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        final BounceTouchEffectMedium touchEffect = new BounceTouchEffectMedium();

        cancelButton.setText(R.string.back);
        cancelButton.setOnTouchListener(touchEffect);

        connectButton.setOnTouchListener(touchEffect);
        // Connect is shown and labelled here, then disabled until both flags are true.
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setText(R.string.connect);
        disableConnectButton();

        secureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               final int visibility = isChecked ? View.VISIBLE : View.GONE;
               newApPass.setVisibility(visibility);
               newApPassError.setVisibility(visibility);
               if (!isChecked) {
                   // Turning security off counts the password as correct, so a valid name alone
                   // enables Connect; turning it back on relies on the field's revalidation to
                   // reset the flag.
                   isPasswordCorrect = true;
               } else {
                   // focus and unfocus the password field to trigger its validation
                   newApPass.requestFocus();
                   newApPass.clearFocus();
               }
               handleValidation();
           }
        });
    }

    private void disableConnectButton() {
        connectButton.setEnabled(false);
        connectButton.setTextColor(getResources().getColor(R.color.gray));
    }

    @OnClick(R.id.dc_header_cancel_button)
    public void onBackButtonClick() {
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.dc_header_additional_button)
    public void onConnectButtonClick() {
        if (isAdded()) {
            // The isAdded check skips a click that arrives after detachment, and the host must be
            // a DiscoverAndConnectActivity for the cast to succeed.
            final AccessPoint newAccessPoint = createAccessPoint();
            ((DiscoverAndConnectActivity) getActivity()).connectToAccessPoint(newAccessPoint);
        }
    }

    private AccessPoint createAccessPoint() {
        final String ssid = newApSsid.getText().toString();
        final String pass = newApPass.getText().toString();

        // The password text is read even when the switch is off, so a hidden field still
        // contributes whatever was typed earlier; the switch state becomes the secure flag.
        return new AccessPoint(ssid, pass, secureSwitch.isChecked());
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Identifies the reporting field by equality; a report from any other EditText changes no flag
     * but still refreshes the button.
     */
    @Override
    public void editTextIsValid(EditText target) {
        if (target.equals(newApSsid)) {
            isSSIDCorrect = true;
        } else if (target.equals(newApPass)) {
            isPasswordCorrect = true;
        }
        handleValidation();
    }

    @Override
    public void editTextIsInvalid(EditText target, List<Rule> failedRules) {
        if (target.equals(newApSsid)) {
            isSSIDCorrect = false;
        } else if (target.equals(newApPass)) {
            isPasswordCorrect = false;
        }
        handleValidation();
    }

    /**
     * For example, a valid name with the switch off gives true and true, so Connect is enabled and
     * white; an invalid name then flips it back to disabled and grey.
     */
    private void handleValidation() {
        // Skips the update once unbind has nulled connectButton, for callbacks that arrive after
        // the view is gone.
        if (connectButton != null) {
            if (isSSIDCorrect && isPasswordCorrect) {
                enableConnectButton();
            } else {
                disableConnectButton();
            }
        }
    }

    private void enableConnectButton() {
        connectButton.setEnabled(true);
        connectButton.setTextColor(getResources().getColor(R.color.white));
    }
}
