/*
 * Fills ContentComponent's drag-sort list and loading indicator fields from the given source, and
 * clears them in unbind. findRequiredView fails when the id is not found, and the description
 * string names the field in the error. castView converts the found view to the field's type.
 */
package com.renrinex.emergencyContacts.emergencyContactReOrder.activities.components;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.mobeta.android.dslv.DragSortListView;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.emergency_contact_re_order_list, "field 'dragNDropList'");
    target.dragNDropList = (DragSortListView) finder.castView(view, R.id.emergency_contact_re_order_list, "field 'dragNDropList'");
    view = (View) finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = (MessageLoadingIndicator) finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * After unbind both fields are null, so component methods that touch these views must not run.
   */
  @Override public void unbind(final T target) {
    target.dragNDropList = null;
    target.loadingIndicator = null;
  }
}
