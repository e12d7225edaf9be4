/*
 * Fills HeaderComponent's name label, Cancel button and Save button fields from the source, and
 * sends clicks on the two buttons to onCancelContactsClick and onSaveContactClick. Each click
 * listener is a DebouncingOnClickListener, which ignores a further click that comes before the
 * previous one has been handled, so a quick double tap on Save does not start two saves. A lookup
 * fails with a message naming the field, and the method where there is one, when the id is not
 * found. unbind nulls the three fields but leaves the click listeners on the views.
 */
package com.renrinex.emergencyContacts.emergencyContactReOrder.activities.components;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class HeaderComponent$$ViewBinder<T extends HeaderComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.emergency_contacts_header_residence_name, "field 'residenceNameLabel'");
    target.residenceNameLabel = (TextView) finder.castView(view, R.id.emergency_contacts_header_residence_name, "field 'residenceNameLabel'");
    view = (View) finder.findRequiredView(source, R.id.emergency_contacts_cancel_button, "field 'cancelButton' and method 'onCancelContactsClick'");
    target.cancelButton = (TextView) finder.castView(view, R.id.emergency_contacts_cancel_button, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelContactsClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.emergency_contacts_save_button, "field 'saveButton' and method 'onSaveContactClick'");
    target.saveButton = (TextView) finder.castView(view, R.id.emergency_contacts_save_button, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveContactClick(p0);
      }
    });
  }

  @Override public void unbind(final T target) {
    target.residenceNameLabel = null;
    target.cancelButton = null;
    target.saveButton = null;
  }
}
