/*
 * Fills the six view fields of ContentComponent by resource id when ButterKnife.bind runs, and
 * clears them on unbind. Each field is looked up as a required view and cast to the field's
 * declared type, so a missing id or a view of the wrong type fails at bind time rather than on
 * first use.
 */
package com.renrinex.menu.residenceSettings.components;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each id names the target field and goes into the error ButterKnife
   * raises if the lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
    view = finder.findRequiredView(source, R.id.residence_settings_address_button, "field 'residenceAddressButton'");
    target.residenceAddressButton = finder.castView(view, R.id.residence_settings_address_button, "field 'residenceAddressButton'");
    view = finder.findRequiredView(source, R.id.residence_settings_contact_button, "field 'residenceContactButton'");
    target.residenceContactButton = finder.castView(view, R.id.residence_settings_contact_button, "field 'residenceContactButton'");
    view = finder.findRequiredView(source, R.id.residence_settings_delete_button, "field 'residenceDeleteButton'");
    target.residenceDeleteButton = finder.castView(view, R.id.residence_settings_delete_button, "field 'residenceDeleteButton'");
    view = finder.findRequiredView(source, R.id.residence_settings_add_device, "field 'addDeviceButton'");
    target.addDeviceButton = finder.castView(view, R.id.residence_settings_add_device, "field 'addDeviceButton'");
    view = finder.findRequiredView(source, R.id.residence_settings_no_device_message, "field 'noDeviceMessage'");
    target.noDeviceMessage = finder.castView(view, R.id.residence_settings_no_device_message, "field 'noDeviceMessage'");
  }

  /**
   * Nulling every field drops the references to the view hierarchy; any later use of these fields
   * throws NullPointerException.
   */
  @Override public void unbind(final T target) {
    target.loadingIndicator = null;
    target.residenceAddressButton = null;
    target.residenceContactButton = null;
    target.residenceDeleteButton = null;
    target.addDeviceButton = null;
    target.noDeviceMessage = null;
  }
}
