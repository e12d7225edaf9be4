/*
 * ButterKnife binder for ContentComponent. bind finds the list, the missing-residence text and the
 * loading indicator under source, casts each to its field type, and writes it into the target's
 * package-private fields. unbind sets those fields back to null.
 */
package com.renrinex.menu.menuMain.components;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {

  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an error naming the field when the id is absent, and castView
    // fails when the view has a different type.
    View view = (View) finder.findRequiredView(source, R.id.menu_main_content_device_list, "field 'deviceListView'");
    target.deviceListView = (RecyclerView) finder.castView(view, R.id.menu_main_content_device_list, "field 'deviceListView'");
    view = (View) finder.findRequiredView(source, R.id.menu_main_content_missing_residence_text, "field 'missingResidenceMessage'");
    target.missingResidenceMessage = (TextView) finder.castView(view, R.id.menu_main_content_missing_residence_text, "field 'missingResidenceMessage'");
    view = (View) finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = (MessageLoadingIndicator) finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  @Override
  public void unbind(T target) {
    // After this, any use of these fields on the target throws NullPointerException, so it must
    // run only once the views are no longer needed.
    target.deviceListView = null;
    target.missingResidenceMessage = null;
    target.loadingIndicator = null;
  }
}
