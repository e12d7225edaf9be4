/*
 * Connects a ContentComponent's four view fields (picker, palette layout, light icon button,
 * loading indicator) to views found by id in a source, and clears them again on unbind.
 */
package com.renrinex.deviceDetails.deviceDetailsColor.components;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.ColorPicker;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field uses findRequiredView, which fails with the quoted field name if the id is absent;
   * castView then gives the view the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.color_picker, "field 'colorPicker'");
    target.colorPicker = finder.castView(view, R.id.color_picker, "field 'colorPicker'");
    view = finder.findRequiredView(source, R.id.color_palette_layout, "field 'colorPalette'");
    target.colorPalette = finder.castView(view, R.id.color_palette_layout, "field 'colorPalette'");
    view = finder.findRequiredView(source, R.id.device_details_light_icon, "field 'colorButton'");
    target.colorButton = finder.castView(view, R.id.device_details_light_icon, "field 'colorButton'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * Nulls every bound field so the component stops referencing the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.colorPicker = null;
    target.colorPalette = null;
    target.colorButton = null;
    target.loadingIndicator = null;
  }
}
