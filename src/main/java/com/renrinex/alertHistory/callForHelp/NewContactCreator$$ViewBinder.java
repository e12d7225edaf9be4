/*
 * Connects NewContactCreator to its layout through ButterKnife. bind looks up the required
 * add-contact view, stores it in addContactButton and sends its clicks to onAddButtonClick. unbind
 * clears that field.
 */
package com.renrinex.alertHistory.callForHelp;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class NewContactCreator$$ViewBinder<T extends NewContactCreator> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.call_for_help_option_add, "field 'addContactButton' and method 'onAddButtonClick'");
        target.addContactButton = finder.castView(view, R.id.call_for_help_option_add, "field 'addContactButton'");
        // The debouncing listener drops clicks that come too close together, so a double tap does
        // not call onAddButtonClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddButtonClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.addContactButton = null;
    }
}
