/*
 * Connects EmergencyContactsListFragment's annotated fields to views in its inflated layout and
 * routes the add button's click to the fragment. bind must run after the layout exists, and unbind
 * clears the same three fields so the fragment stops holding those views.
 */
package com.renrinex.emergencyContacts.emergencyContactMain.fragments.emergencyContactsListFragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class EmergencyContactsListFragment$$ViewBinder<T extends EmergencyContactsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the description text names the field in the error raised when
    // the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.emergency_contacts_list_text, "field 'emergencyContactsText'");
    target.emergencyContactsText = finder.castView(view, R.id.emergency_contacts_list_text, "field 'emergencyContactsText'");
    view = finder.findRequiredView(source, R.id.emergency_contacts_list_container, "field 'emergencyContactsList'");
    target.emergencyContactsList = finder.castView(view, R.id.emergency_contacts_list_container, "field 'emergencyContactsList'");
    view = finder.findRequiredView(source, R.id.emergency_contacts_list_add_contact_button, "field 'addButton' and method 'onAddContactClick'");
    target.addButton = finder.castView(view, R.id.emergency_contacts_list_add_contact_button, "field 'addButton'");
    // The debouncing listener ignores a tap that arrives before the previous one has been handled,
    // so a quick double tap does not call onAddContactClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddContactClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.emergencyContactsText = null;
    target.emergencyContactsList = null;
    target.addButton = null;
  }
}
