/*
 * Connects a HeaderComponent to its views: bind looks up the save button, title and cancel button
 * in the source and routes both buttons' clicks to the component's handlers, while unbind clears
 * the two stored fields.
 */
package com.renrinex.emergencyContacts.emergencyContactAdd.activities.components;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class HeaderComponent$$ViewBinder<T extends HeaderComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not found, and the quoted text names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.emergency_contacts_save_button, "field 'saveButton' and method 'onSaveContactClick'");
    target.saveButton = view;
    // Debounced listener: rapid repeated clicks are dropped, so a double tap does not start two
    // saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveContactClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.emergency_contacts_title, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.emergency_contacts_title, "field 'headerTitle'");
    // The cancel button only gets a listener and is not stored, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.emergency_contacts_cancel_button, "method 'onCancelContactClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelContactClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.saveButton = null;
    target.headerTitle = null;
  }
}
