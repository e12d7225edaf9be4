/*
 * Shows a dialog over a blurred background, built on the blur dialog fragment library.
 * onCreateDialog supplies a dialog with the blur style and a transparent background. onCreateView
 * inflates the layout and makes a tap anywhere on its root view dismiss the dialog. The static
 * show adds a new instance under TAG.
 */
package com.renrinex.authentication.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.utils.DialogUtils;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public class PhoneExplanationDialog extends SupportBlurDialogFragment{
    /**
     * Tag under which show adds each instance to the fragment manager.
     */
    public static final String TAG = "PHONE_EXPLANATION_DIALOG";

    private View rootLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BlurDialogStyle);
        // The default color and transparency are applied to the dialog, and the blur itself comes
        // from the superclass.
        DialogUtils.setupDialogTransparentBackground(dialog, DialogUtils.DEFAULT_COLOR, DialogUtils.DEFAULT_BACKGROUND_TRANSPARENCY);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_phone_explanation_dialog, container, false);
        // The root view covers the whole layout, so a tap anywhere inside it closes the dialog.
        rootLayout = v.findViewById(R.id.root_view);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }


    public static void show(FragmentManager fragmentManager){
        PhoneExplanationDialog dialog = new PhoneExplanationDialog();
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onDestroyView() {
        // getDialog returns null when the fragment is not shown as a dialog, hence the check.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
