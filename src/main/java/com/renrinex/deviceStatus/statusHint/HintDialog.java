/*
 * Shows a help dialog with no title and no dimming that fills the screen minus a small margin,
 * built from a layout whose close button and paged content are wired by two component objects.
 * onCreateDialog supplies a bare styled Dialog, onCreateView inflates the layout and creates the
 * components, and onStart sizes the window. show opens it under a fixed tag.
 */
package com.renrinex.deviceStatus.statusHint;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renrinex.R;
import com.renrinex.deviceStatus.statusHint.components.HintDialogContentComponent;
import com.renrinex.deviceStatus.statusHint.components.HintDialogHeaderComponent;

public class HintDialog extends DialogFragment {
    /**
     * Margin in dp, converted to pixels by screen density before use.
     */
    private static final int DEFAULT_DIALOG_PADDING = 15;
    private static final String DIALOG_TAG = "HINT_DIALOG_TAG";

    private HintDialogHeaderComponent headerComponent;
    private HintDialogContentComponent contentComponent;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.hint_dialog_layout, container);

        initComponents(rootView);

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog emptyDialog = new Dialog(getActivity(), R.style.HintDialogStyle);
        clearDefaultFlags(emptyDialog);
        return emptyDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on each start, so the size and padding are applied again whenever the dialog
        // comes back to the foreground.
        setDialogSize();
    }

    private void clearDefaultFlags(final Dialog dialog) {
        // requestWindowFeature only works before content is set, which is why it is done here,
        // while the dialog is still empty.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void setDialogSize() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final float currentDensity = getResources().getDisplayMetrics().density;
            // For example, at density 2.0 the padding is (int) (15 × 2.0) = 30 pixels on every
            // side.
            final int padding = (int) (DEFAULT_DIALOG_PADDING * currentDensity);
            final Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.getDecorView().setPadding(padding, padding, padding, padding);
        }
    }

    public void show(final FragmentManager fragmentManager) {
        // A fixed tag lets the FragmentManager find this dialog by tag.
        super.show(fragmentManager, DIALOG_TAG);
    }

    private void initComponents(final View rootView) {
        headerComponent = new HintDialogHeaderComponent(this, rootView);
        // The hint pages are fragments nested inside this dialog fragment, so they take its child
        // fragment manager.
        contentComponent = new HintDialogContentComponent(getChildFragmentManager(), rootView);
    }
}
