/*
 * Connects the dialog's two buttons, found by id in the inflated view, to callForHelpDefault and
 * onCancelButtonClick through ButterKnife. findRequiredView fails if either id is missing from the
 * layout. The debouncing listener drops clicks that arrive in quick succession.
 */
package com.renrinex.alertHistory.callForHelp;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class CallForHelpDialog$$ViewBinder<T extends com.renrinex.alertHistory.callForHelp.CallForHelpDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.call_for_help_option_default, "method 'callForHelpDefault'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callForHelpDefault();
      }
    });
    view = finder.findRequiredView(source, R.id.call_for_help_cancel, "method 'onCancelButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClick();
      }
    });
  }

  /**
   * Nothing needs clearing here, because only listeners were set and no fields were assigned.
   */
  @Override
  public void unbind(T target) {
  }
}
