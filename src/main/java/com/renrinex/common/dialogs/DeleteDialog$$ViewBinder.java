/*
 * Wires DeleteDialog to its inflated layout. bind finds the icon and text views by id, stores them
 * in the target's package-visible fields, and routes delete-button clicks to target.onClick;
 * unbind clears the two fields.
 */
package com.renrinex.common.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.renrinex.common.ui.LeeoTextView;

public class DeleteDialog$$ViewBinder<T extends com.renrinex.common.dialogs.DeleteDialog> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source; the string names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.delete_dialog_icon, "field 'deleteDialogIcon'");
    target.deleteDialogIcon = finder.castView(view, R.id.delete_dialog_icon, "field 'deleteDialogIcon'");
    view = finder.findRequiredView(source, R.id.delete_dialog_text, "field 'deleteDialogText'");
    target.deleteDialogText = finder.castView(view, R.id.delete_dialog_text, "field 'deleteDialogText'");
    view = finder.findRequiredView(source, R.id.delete_dialog_button, "method 'onClick'");
    // The debouncing listener drops further clicks that arrive before the current one has been
    // handled.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.deleteDialogIcon = null;
    target.deleteDialogText = null;
  }
}
