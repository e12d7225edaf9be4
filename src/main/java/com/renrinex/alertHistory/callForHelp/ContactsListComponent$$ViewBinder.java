/*
 * Finds the contacts container by id, casts it to LinearLayout and stores it in the component's
 * field. ButterKnife fails if the view is missing or is of another type. unbind sets the field
 * back to null.
 */
package com.renrinex.alertHistory.callForHelp;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renrinex.R;

public class ContactsListComponent$$ViewBinder<T extends com.renrinex.alertHistory.callForHelp.ContactsListComponent> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.call_for_help_contacts_container, "field 'callForHelpContactsContainer'");
    target.callForHelpContactsContainer = (LinearLayout) finder.castView(view, R.id.call_for_help_contacts_container, "field 'callForHelpContactsContainer'");
  }

  @Override
  public void unbind(T target) {
    target.callForHelpContactsContainer = null;
  }
}
