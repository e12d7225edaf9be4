/*
 * Connects a BottomButtonsComponent to its layout. bind looks up the add and exit buttons by id,
 * stores them in the component's package-visible fields and routes their clicks to onAddClick and
 * onExitClick. unbind clears both fields. ButterKnife.bind and ButterKnife.unbind on the component
 * reach these two methods.
 */
package com.renrinex.emergencyContacts.emergencyContactFromTest.components;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class BottomButtonsComponent$$ViewBinder<T extends BottomButtonsComponent>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is absent from the layout, and the string names the
        // field and the method for its error message.
        view = finder.findRequiredView(source, R.id.emergency_contacts_add, "field 'addButton' and method 'onAddClick'");
        target.addButton = finder.castView(view, R.id.emergency_contacts_add, "field 'addButton'");
        // The debouncing listener ignores a repeat tap that arrives in quick succession, so one
        // burst of taps does not open several add screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddClick();
            }
        });
        view = finder.findRequiredView(source, R.id.emergency_contacts_exit, "field 'exitButton' and method 'onExitClick'");
        target.exitButton = finder.castView(view, R.id.emergency_contacts_exit, "field 'exitButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExitClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.addButton = null;
        target.exitButton = null;
    }
}
