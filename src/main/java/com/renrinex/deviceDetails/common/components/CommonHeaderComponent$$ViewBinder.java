/*
 * Connects CommonHeaderComponent's three view fields to views found by id in the given source, and
 * sends back-button clicks to onBackClick; unbind clears those fields again.
 */
package com.renrinex.deviceDetails.common.components;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class CommonHeaderComponent$$ViewBinder<T extends CommonHeaderComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with the given description in its message, if the layout lacks this
    // id, so all three views must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.device_details_header_back_button, "field 'backButton' and method 'onBackClick'");
    target.backButton = finder.castView(view, R.id.device_details_header_back_button, "field 'backButton'");
    // DebouncingOnClickListener drops repeat clicks that arrive before the main thread has handled
    // the previous one, so a burst of rapid taps calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.device_details_header_device_name, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.device_details_header_device_name, "field 'deviceName'");
    view = finder.findRequiredView(source, R.id.device_details_name, "field 'detailsName'");
    target.detailsName = finder.castView(view, R.id.device_details_name, "field 'detailsName'");
  }

  @Override public void unbind(T target) {
    target.backButton = null;
    target.deviceName = null;
    target.detailsName = null;
  }
}
