/*
 * Builds and shows an AlertDialog from string resource ids, with up to two optional buttons that
 * each run an optional Runnable on click. A button id of 0 leaves that button out.
 */
package com.renrinex.common.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

public class AlertDialogPresenter {


    public static void show(Context context, @StringRes int title, @StringRes int message,
                            @StringRes int buttonTextResId, @StringRes int button2TextResId,
                            final Runnable button1Action, final Runnable button2Action) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title)
                .setMessage(message);
        if (buttonTextResId != 0) {
            alertDialog.setPositiveButton(buttonTextResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A null action still leaves a working button, since AlertDialog dismisses the
                    // dialog after any button click.
                    if (button1Action != null) {
                        button1Action.run();
                    }
                }
            });
        }

        if (button2TextResId != 0) {
            alertDialog.setNegativeButton(button2TextResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (button2Action != null) {
                        button2Action.run();
                    }
                }
            });
        }
        alertDialog.show();
    }

    public static void show(Context context, @StringRes int title, @StringRes int message) {
        // Both button ids are 0, so the dialog has only a title and message and is closed by back
        // or an outside touch.
        show(context, title, message, 0, 0, null, null);
    }
}
