/*
 * Wires the credentials screen's views into a DCNetworkCredentialsFragment. bind looks up each
 * view by id in the source, casts it to the target field's type and stores it, and attaches a
 * click listener that forwards continue-button taps to the fragment; unbind clears the same six
 * fields. bind must run before the fragment touches any of these fields, and after unbind they are
 * null again.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class DCNetworkCredentialsFragment$$ViewBinder<T extends com.renrinex.discoverAndConnect.fragments.DCNetworkCredentialsFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when an id is absent from the layout, so
    // each of these ids must exist in the inflated view.
    view = finder.findRequiredView(source, R.id.ap_name_text_view, "field 'apName'");
    target.apName = finder.castView(view, R.id.ap_name_text_view, "field 'apName'");
    view = finder.findRequiredView(source, R.id.ap_secure_icon, "field 'apSecureIcon'");
    target.apSecureIcon = finder.castView(view, R.id.ap_secure_icon, "field 'apSecureIcon'");
    view = finder.findRequiredView(source, R.id.ap_network_strength_med, "field 'apStrengthMedIcon'");
    target.apStrengthMedIcon = finder.castView(view, R.id.ap_network_strength_med, "field 'apStrengthMedIcon'");
    view = finder.findRequiredView(source, R.id.ap_network_strength_high, "field 'apStrengthHighIcon'");
    target.apStrengthHighIcon = finder.castView(view, R.id.ap_network_strength_high, "field 'apStrengthHighIcon'");
    view = finder.findRequiredView(source, R.id.dc_network_password_edit_text, "field 'passwordTextField'");
    target.passwordTextField = finder.castView(view, R.id.dc_network_password_edit_text, "field 'passwordTextField'");
    view = finder.findRequiredView(source, R.id.dc_continue_button, "field 'continueButton' and method 'onContinueButtonCLick'");
    target.continueButton = finder.castView(view, R.id.dc_continue_button, "field 'continueButton'");
    // The listener goes on the found view itself, and the debouncing base class filters out rapid
    // repeat clicks so that one tap calls onContinueButtonCLick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onContinueButtonCLick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the fragment's references to a destroyed view; any code that runs
    // afterwards sees null.
    target.apName = null;
    target.apSecureIcon = null;
    target.apStrengthMedIcon = null;
    target.apStrengthHighIcon = null;
    target.passwordTextField = null;
    target.continueButton = null;
  }
}
