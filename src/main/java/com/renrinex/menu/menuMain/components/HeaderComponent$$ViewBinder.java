/*
 * ButterKnife binder for HeaderComponent. It stores the close button in the target's field and
 * attaches a debouncing click listener that calls onCloseButtonClick, which is therefore not
 * private.
 */
package com.renrinex.menu.menuMain.components;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class HeaderComponent$$ViewBinder<T extends HeaderComponent> implements ButterKnife.ViewBinder<T> {

  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.menu_header_clone_button, "field 'closeButton' and method 'onCloseButtonClick'");
    target.closeButton = (TextView) finder.castView(view, R.id.menu_header_clone_button, "field 'closeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field is cleared; the click listener stays attached to the view.
    target.closeButton = null;
  }
}
