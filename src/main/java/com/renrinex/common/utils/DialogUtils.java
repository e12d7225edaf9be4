package com.renrinex.common.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DialogUtils {
    /**
     * Default background is semi transparent which shows the gray background
     */
    public static int DEFAULT_BACKGROUND_TRANSPARENCY = 170;
    public static int DEFAULT_COLOR = Color.BLACK;

    /**
     * Sets the background transparency and causes the dialog to dismiss when touched outside it.
     * @param dialog - the dialog to set up
     * @param color - the color of the background
     * @param transparency - the transparency of the background
     */
    public static void setupDialogTransparentBackground(Dialog dialog, int color, int transparency) {
        Drawable d = new ColorDrawable(color);
        // Alpha runs from 0 (fully transparent) to 255 (opaque); the default of 170 keeps about
        // two thirds of the color.
        d.setAlpha(transparency);
        dialog.getWindow().setBackgroundDrawable(d);
        // Touching outside the dialog cancels it, whatever color or transparency is passed.
        dialog.setCanceledOnTouchOutside(true);
    }
}
