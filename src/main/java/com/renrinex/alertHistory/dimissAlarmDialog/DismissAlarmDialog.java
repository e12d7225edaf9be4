/*
 * Instances come from getDialogInstance, which puts the alarm uuid into the fragment arguments.
 * onCreateDialog supplies a blur-styled dialog with a transparent background, and onCreateView
 * fills it with three buttons. Yes and No call dismissAlarm with true or false; it forwards the
 * uuid and the answer to the host activity and then closes the dialog. Cancel only closes it.
 */
package com.renrinex.alertHistory.dimissAlarmDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.common.utils.DialogUtils;

/**
 * Asks whether a detected alarm was real and hands the answer to AlertHistoryActivity, which
 * dismisses the alarm with it. Cancel closes the dialog and leaves the alarm as it is.
 */
public class DismissAlarmDialog extends DialogFragment {

    private static final String TAG = "DismissAlarmDialog";
    private static final String KEY_ALARM_UUID = "KEY_ALARM_UUID";

    /**
     * Arguments are used instead of fields because the framework recreates fragments through the
     * no-argument constructor and restores only their arguments, so the uuid survives rotation.
     */
    public static DismissAlarmDialog getDialogInstance(String alarmUuid) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_ALARM_UUID, alarmUuid);
        DismissAlarmDialog dialog = new DismissAlarmDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the blur style is used; its content comes from onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.BlurDialogStyle);
        DialogUtils.setupDialogTransparentBackground(dialog, DialogUtils.DEFAULT_COLOR, DialogUtils.DEFAULT_BACKGROUND_TRANSPARENCY);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dismiss_alarm_dialog_layout, container, false);
        rootView.findViewById(R.id.dismiss_alarm_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlarm(true);
            }
        });
        rootView.findViewById(R.id.dismiss_alarm_no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlarm(false);
            }
        });
        rootView.findViewById(R.id.dismiss_alarm_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    private void dismissAlarm(boolean confirmed) {
        // If the dialog is detached, no answer is delivered, but it is still dismissed. The host
        // must be an AlertHistoryActivity or the cast throws.
        if (isAdded()) {
            ((AlertHistoryActivity) getActivity()).dismissAlarm(getArguments().getString(KEY_ALARM_UUID), confirmed);
        }
        dismiss();
    }

    /**
     * Adds the dialog under the fixed TAG, so callers need not supply a tag.
     */
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }
}
