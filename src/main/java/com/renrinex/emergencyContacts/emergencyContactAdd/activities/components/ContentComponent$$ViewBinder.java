/*
 * Connects a ContentComponent to its layout: bind looks up each required view by resource id in
 * the source, casts it to the type of the matching field and stores it on the target, and wires
 * the avatar image and the add-contact button to the target's click handlers. unbind reverses the
 * field assignments, so bind must run first and no bound field may be used after unbind.
 */
package com.renrinex.emergencyContacts.emergencyContactAdd.activities.components;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent; the description
        // string is what that error reports, naming both the field and the click method tied to
        // this view.
        view = finder.findRequiredView(source, R.id.add_emergency_contacts_avatar_image, "field 'avatarImage' and method 'startImagePickDialog'");
        target.avatarImage = finder.castView(view, R.id.add_emergency_contacts_avatar_image, "field 'avatarImage'");
        // The debouncing listener drops further clicks that arrive before the previous one has
        // been handled, so a quick double tap opens the image source chooser only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startImagePickDialog();
      }
    });
        view = finder.findRequiredView(source, R.id.add_emergency_contacts_name_text_field, "field 'nameTextField'");
        target.nameTextField = finder.castView(view, R.id.add_emergency_contacts_name_text_field, "field 'nameTextField'");
        view = finder.findRequiredView(source, R.id.name_error, "field 'nameErrorLabel'");
        target.nameErrorLabel = finder.castView(view, R.id.name_error, "field 'nameErrorLabel'");
        view = finder.findRequiredView(source, R.id.add_emergency_contacts_email_text_field, "field 'emailTextField'");
        target.emailTextField = finder.castView(view, R.id.add_emergency_contacts_email_text_field, "field 'emailTextField'");
        view = finder.findRequiredView(source, R.id.email_error, "field 'emailErrorLabel'");
        target.emailErrorLabel = finder.castView(view, R.id.email_error, "field 'emailErrorLabel'");
        view = finder.findRequiredView(source, R.id.add_emergency_contacts_number_text_field, "field 'numberTextField'");
        target.numberTextField = finder.castView(view, R.id.add_emergency_contacts_number_text_field, "field 'numberTextField'");
        view = finder.findRequiredView(source, R.id.phone_error, "field 'phoneErrorLabel'");
        target.phoneErrorLabel = finder.castView(view, R.id.phone_error, "field 'phoneErrorLabel'");
        view = finder.findRequiredView(source, R.id.add_emergency_contacts_add_contact_button, "field 'addContactButton' and method 'onAddContactClick'");
        target.addContactButton = finder.castView(view, R.id.add_emergency_contacts_add_contact_button, "field 'addContactButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The clicked view is passed through unchanged; onAddContactClick does not use it.
        target.onAddContactClick(p0);
      }
    });
        view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
        target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
    }

    @Override public void unbind(T target) {
        // Nulling every bound field drops the target's references to the layout's views; any later
        // dereference of one of these fields fails with NullPointerException.
        target.avatarImage = null;
        target.nameTextField = null;
        target.nameErrorLabel = null;
        target.emailTextField = null;
        target.emailErrorLabel = null;
        target.numberTextField = null;
        target.phoneErrorLabel = null;
        target.addContactButton = null;
        target.loadingIndicator = null;
    }
}
