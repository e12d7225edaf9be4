/*
 * ButterKnife binder for HeaderComponent. It finds the back button and the main and sub text views
 * in the source view, casts them into the target's fields, and routes back-button clicks to
 * onBackClick. unbind clears the three fields.
 */
package com.renrinex.settings.common.components;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class HeaderComponent$$ViewBinder<T extends com.renrinex.settings.common.components.HeaderComponent> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method in the error ButterKnife raises when the
    // view is absent.
    view = finder.findRequiredView(source, R.id.device_details_header_back_button, "field 'closeButton' and method 'onBackClick'");
    target.closeButton = finder.castView(view, R.id.device_details_header_back_button, "field 'closeButton'");
    // DebouncingOnClickListener drops repeat clicks that arrive before the previous click's
    // handling is reset.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.device_settings_header_main_text, "field 'mainText'");
    target.mainText = finder.castView(view, R.id.device_settings_header_main_text, "field 'mainText'");
    view = finder.findRequiredView(source, R.id.device_settings_header_sub_text, "field 'subText'");
    target.subText = finder.castView(view, R.id.device_settings_header_sub_text, "field 'subText'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener stays attached to the view.
    target.closeButton = null;
    target.mainText = null;
    target.subText = null;
  }
}
