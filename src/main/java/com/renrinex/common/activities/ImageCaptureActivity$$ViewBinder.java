/*
 * Generated ButterKnife binder for ImageCaptureActivity. bind looks up the crop view by id and
 * stores it in the activity's field, then attaches debounced click listeners that forward the save
 * and cancel buttons to the activity's handlers. findRequiredView throws if an id is absent from
 * the layout. unbind only nulls the stored view field; the listeners stay on the views.
 */
package com.renrinex.common.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class ImageCaptureActivity$$ViewBinder<T extends ImageCaptureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.crop_image_container, "field 'cropImageContainer'");
    target.cropImageContainer = finder.castView(view, R.id.crop_image_container, "field 'cropImageContainer'");
    view = finder.findRequiredView(source, R.id.crop_save_button, "method 'onCropButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCropButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.crop_cancel_button, "method 'onCancelButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.cropImageContainer = null;
  }
}
