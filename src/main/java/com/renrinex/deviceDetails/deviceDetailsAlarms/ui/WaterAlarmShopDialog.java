/*
 * Shows a blurred, see-through dialog with two buttons. One opens the water alarm shop address in
 * whatever app handles a view intent; the other only closes. Both buttons dismiss the dialog, so
 * it never stays open behind the opened page.
 */
package com.renrinex.deviceDetails.deviceDetailsAlarms.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.Constants;
import com.renrinex.common.utils.DialogUtils;

/**
 * Offered when the water alarm is switched on: opens the shop page for water detectors in a
 * browser, or just closes.
 */
public class WaterAlarmShopDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The blur style is set here, in onCreateDialog, because the view from onCreateView is
        // placed into whatever Dialog this method returns.
        Dialog dialog = new Dialog(getActivity(), R.style.BlurDialogStyle);
        DialogUtils.setupDialogTransparentBackground(dialog, DialogUtils.DEFAULT_COLOR, DialogUtils.DEFAULT_BACKGROUND_TRANSPARENCY);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        View rootView = inflater.inflate(R.layout.water_alarm_shop_dialog_layout, container, false);
        rootView.findViewById(R.id.water_alarm_shop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.Common.AMAZON_WATER_ALARM_URL)));
                // Dismissed after startActivity, so the dialog is already gone when the user comes
                // back from the browser.
                dismiss();
            }
        });
        rootView.findViewById(R.id.water_alarm_shop_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
