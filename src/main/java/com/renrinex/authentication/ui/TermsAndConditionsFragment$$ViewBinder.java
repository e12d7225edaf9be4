/*
 * Binds the terms fragment's close button. bind looks up the required view with id clone_button
 * and casts it into the target's closeButton field, and unbind clears that field.
 */
package com.renrinex.authentication.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

public class TermsAndConditionsFragment$$ViewBinder<T extends TermsAndConditionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clone_button, "field 'closeButton'");
    target.closeButton = finder.castView(view, R.id.clone_button, "field 'closeButton'");
  }

  @Override public void unbind(T target) {
    target.closeButton = null;
  }
}
