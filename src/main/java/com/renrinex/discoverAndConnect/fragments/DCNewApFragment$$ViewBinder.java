/*
 * Wires the new-network form into a DCNewApFragment. bind finds each view by id, casts it into the
 * matching target field, and makes the two header buttons forward clicks to onBackButtonClick and
 * onConnectButtonClick; unbind nulls all seven fields. The fragment's bound fields are usable only
 * between these two calls.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.renrinex.common.ui.LeeoEditText;
import com.renrinex.common.ui.LeeoRoundedButton;
import com.renrinex.common.ui.LeeoTextView;
import com.renrinex.common.ui.SwitchButton;

public class DCNewApFragment$$ViewBinder<T extends com.renrinex.discoverAndConnect.fragments.DCNewApFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The header's cancel and additional buttons serve here as Back and Connect; each required
    // lookup fails with the quoted description if its id is missing from the layout.
    view = finder.findRequiredView(source, R.id.dc_header_cancel_button, "field 'cancelButton' and method 'onBackButtonClick'");
    target.cancelButton = finder.castView(view, R.id.dc_header_cancel_button, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onBackButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.dc_header_additional_button, "field 'connectButton' and method 'onConnectButtonClick'");
    target.connectButton = finder.castView(view, R.id.dc_header_additional_button, "field 'connectButton'");
    // A disabled view receives no clicks, so the fragment's disableConnectButton also blocks this
    // path; rapid repeat taps are debounced.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onConnectButtonClick();
      }
    });
    // The two input fields and their error labels are cast to the custom widget types declared on
    // the target fields.
    view = finder.findRequiredView(source, R.id.new_ap_ssid, "field 'newApSsid'");
    target.newApSsid = finder.castView(view, R.id.new_ap_ssid, "field 'newApSsid'");
    view = finder.findRequiredView(source, R.id.new_ap_pass, "field 'newApPass'");
    target.newApPass = finder.castView(view, R.id.new_ap_pass, "field 'newApPass'");
    view = finder.findRequiredView(source, R.id.new_ap_ssid_error, "field 'newApSsidError'");
    target.newApSsidError = finder.castView(view, R.id.new_ap_ssid_error, "field 'newApSsidError'");
    view = finder.findRequiredView(source, R.id.new_ap_pass_error, "field 'newApPassError'");
    target.newApPassError = finder.castView(view, R.id.new_ap_pass_error, "field 'newApPassError'");
    view = finder.findRequiredView(source, R.id.new_ap_secure_switch, "field 'secureSwitch'");
    target.secureSwitch = finder.castView(view, R.id.new_ap_secure_switch, "field 'secureSwitch'");
  }

  @Override
  public void unbind(T target) {
    // After this, connectButton is null, which is the condition the fragment's handleValidation
    // checks before touching it.
    target.cancelButton = null;
    target.connectButton = null;
    target.newApSsid = null;
    target.newApPass = null;
    target.newApSsidError = null;
    target.newApPassError = null;
    target.secureSwitch = null;
  }
}
