/*
 * Confirmation dialog fragment whose icon and message depend on type, with modelName filled into
 * the message string. Callers set type, modelName and the click listener through setters before
 * the view is created, because onViewCreated reads them once. Views are bound in onCreateView and
 * released in onDestroyView. The single button reports BUTTON_NEUTRAL to the listener; nothing
 * here dismisses the dialog, so the listener has to.
 */
package com.renrinex.common.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.ui.LeeoTextView;
import com.renrinex.common.utils.DialogUtils;

public class DeleteDialog extends DialogFragment {
    /**
     * Only DELETE_LOCATION_DIALOG is matched by the switches; 0 or any other value gets the device
     * icon and text.
     */
    public static final int DELETE_DEVICE_DIALOG = 0;
    public static final int DELETE_LOCATION_DIALOG = 1;
    private static final String TAG = DeleteDialog.class.getSimpleName();
    @Bind(R.id.delete_dialog_icon)
    ImageView deleteDialogIcon;
    @Bind(R.id.delete_dialog_text)
    LeeoTextView deleteDialogText;
    private int type;
    private String modelName;
    private DialogInterface.OnClickListener clickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BlurDialogStyle);
        dialog.setCancelable(false);
        DialogUtils.setupDialogTransparentBackground(dialog, DialogUtils.DEFAULT_COLOR, DialogUtils.DEFAULT_BACKGROUND_TRANSPARENCY);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.delete_dialog_layout, container, false);
        // Binding here, before onViewCreated runs, gives setDialogIcon and setDialogMsg non-null
        // views.
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogIcon();
        setDialogMsg();
    }

    private void setDialogIcon() {
        switch (type) {
            case DELETE_LOCATION_DIALOG:
                deleteDialogIcon.setImageResource(R.drawable.delete_residence);
                break;
            default:
                deleteDialogIcon.setImageResource(R.drawable.deleted_nightlight);
                break;
        }
    }

    private void setDialogMsg() {
        switch (type) {
            case DELETE_LOCATION_DIALOG:
                // modelName is the format argument of the string resource.
                deleteDialogText.setText(getString(R.string.delete_location_dialog_msg, modelName));
                break;
            default:
                deleteDialogText.setText(getString(R.string.delete_device_dialog_msg, modelName));
                break;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so the fragment keeps no references to a destroyed view
        // hierarchy.
        ButterKnife.unbind(this);
    }

    public void show(FragmentManager manager) {
        // The tag is always the class's simple name.
        super.show(manager, TAG);
    }

    @OnClick(R.id.delete_dialog_button)
    public void onClick() {
        if (clickListener != null) {
            // With no listener set, a click has no effect.
            clickListener.onClick(getDialog(), Dialog.BUTTON_NEUTRAL);
        }
    }
}
