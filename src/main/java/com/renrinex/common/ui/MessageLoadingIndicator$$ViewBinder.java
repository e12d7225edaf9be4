/*
 * Wires the four views of a MessageLoadingIndicator into its public fields and clears them again.
 * bind looks up each id in the source through the finder and casts the icon and text to their
 * widget types; unbind nulls every field so the indicator no longer holds any of these views.
 */
package com.renrinex.common.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

public class MessageLoadingIndicator$$ViewBinder<T extends MessageLoadingIndicator> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup passes a field description, which the finder uses to name the field when a
        // required view is not found.
        view = finder.findRequiredView(source, R.id.loading_indicator_progress, "field 'loadingSpinner'");
        target.loadingSpinner = view;
        view = finder.findRequiredView(source, R.id.loading_indicator_message_icon, "field 'messageIcon'");
        target.messageIcon = finder.<ImageView>castView(view, R.id.loading_indicator_message_icon, "field 'messageIcon'");
        view = finder.findRequiredView(source, R.id.loading_indicator_message_text, "field 'messageText'");
        target.messageText = finder.<TextView>castView(view, R.id.loading_indicator_message_text, "field 'messageText'");
        view = finder.findRequiredView(source, R.id.click_target, "field 'clickTarget'");
        target.clickTarget = view;
    }

    @Override
    public void unbind(T target) {
        target.loadingSpinner = null;
        target.messageIcon = null;
        target.messageText = null;
        target.clickTarget = null;
    }
}
