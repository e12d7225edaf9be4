/*
 * Binds the three views of the add-device-name fragment onto its package-visible fields and clears
 * them again. bind finds each view by id as a required view and casts it to the field's type,
 * using the quoted field name in any failure message. unbind sets all three fields back to null so
 * the fragment stops holding those views.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.renrinex.R;

public class DCAddDeviceNameFragment$$ViewBinder<T extends DCAddDeviceNameFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dc_device_name_edit_text, "field 'deviceNameEditText'");
    target.deviceNameEditText = finder.castView(view, R.id.dc_device_name_edit_text, "field 'deviceNameEditText'");
    view = finder.findRequiredView(source, R.id.dc_residence_name_edit_text, "field 'residenceNameEditText'");
    target.residenceNameEditText = finder.castView(view, R.id.dc_residence_name_edit_text, "field 'residenceNameEditText'");
    view = finder.findRequiredView(source, R.id.dc_continue_button, "field 'continueButton'");
    target.continueButton = finder.castView(view, R.id.dc_continue_button, "field 'continueButton'");
  }

  @Override public void unbind(T target) {
    target.deviceNameEditText = null;
    target.residenceNameEditText = null;
    target.continueButton = null;
  }
}
