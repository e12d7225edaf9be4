/*
 * Binds EmergencyContactItemView's six annotated fields to views found by id inside the item
 * layout, and unbind sets each of them back to null. Every view is required, so a layout missing
 * any of these ids fails during bind with the named field in the message.
 */
package com.renrinex.emergencyContacts.emergencyContactMain.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinex.R;

public class EmergencyContactItemView$$ViewBinder<T extends EmergencyContactItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.emergency_contacts_item_num, "field 'itemNum'");
    target.itemNum = finder.castView(view, R.id.emergency_contacts_item_num, "field 'itemNum'");
    view = finder.findRequiredView(source, R.id.emergency_contacts_item_image, "field 'itemImage'");
    target.itemImage = finder.castView(view, R.id.emergency_contacts_item_image, "field 'itemImage'");
    view = finder.findRequiredView(source, R.id.emergency_contacts_item_contact_name, "field 'itemContactName'");
    target.itemContactName = finder.castView(view, R.id.emergency_contacts_item_contact_name, "field 'itemContactName'");
    view = finder.findRequiredView(source, R.id.emergency_contacts_item_contact_phone, "field 'itemContactPhone'");
    target.itemContactPhone = finder.castView(view, R.id.emergency_contacts_item_contact_phone, "field 'itemContactPhone'");
    view = finder.findRequiredView(source, R.id.alpha_change_container, "field 'alphaChangeContainer'");
    target.alphaChangeContainer = finder.castView(view, R.id.alpha_change_container, "field 'alphaChangeContainer'");
    view = finder.findRequiredView(source, R.id.separator, "field 'separator'");
    // The separator field is declared as a plain View, so it is assigned without a cast.
    target.separator = view;
  }

  /**
   * Clearing the fields drops the item's references to its views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.itemNum = null;
    target.itemImage = null;
    target.itemContactName = null;
    target.itemContactPhone = null;
    target.alphaChangeContainer = null;
    target.separator = null;
  }
}
