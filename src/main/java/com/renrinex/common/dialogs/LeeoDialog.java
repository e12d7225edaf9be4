/*
 * DialogFragment configured through the nested Builder, which writes straight into a fresh
 * instance's private fields and returns it from build. When the view is created, the layout chosen
 * by DialogType is inflated. The title is then set on the fragment's Dialog, or the title feature
 * is removed, the message label is filled, and up to two buttons are created and added to the
 * layout's button container. For the title, the message and each button, a non-empty String wins
 * over a resource id, and a resource id of 0 means unset. The static helpers instead show plain
 * AlertDialogs through AlertDialogPresenter.
 */
package com.renrinex.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renrinex.R;

/**
 * Dialog centric class for creating simple dialogs. Will utilize Builder class for proper
 * initialization, since dialog fragments does not allow parameterized construction.
 * <p/>
 * Example of instantiating a simple dialog.
 * <p/>
 * new LeeoDialog.Builder()
 * .setTitle("Title")
 * .setMessage("Message")
 * .addPositiveButton("Button 1 title", listener)
 * .addNegativeButton("Button 2 title", listener)
 * .build().show(fragmentManager, "Tag");
 */
public class LeeoDialog extends DialogFragment {
    private static final String DIALOG_FRAGMENT_CANCEL_CHANGES_TAG = "DIALOG_FRAGMENT_CANCEL_CHANGES_TAG";
    /**
     * Resource ids count as set only when greater than this, so 0 or a negative id means unset.
     */
    private static final int NO_RESOURCE_ID = 0;
    /**
     * With a width of 0, weight 1 on each button splits the container's width evenly between them.
     */
    private static final float DEFAULT_WEIGHT = 1f;
    /**
     * All configuration below is written only by Builder and read when the view is created.
     */
    private int titleResource;
    private String titleString;
    private String messageString;
    private int msgResource;
    private String positiveText;
    private int positiveTextResource;
    private DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private int negativeTextResource;
    private DialogInterface.OnClickListener negativeListener;
    private DialogType type = DialogType.DEFAULT;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chosen layout must contain the dialog_text_message and dialog_button_container views
        // that setMessage and setButtons cast and use.
        View rootView = inflater.inflate(type.getViewResourceID(), container, false);
        // The Dialog already exists because onCreateDialog runs before onCreateView. Its content
        // is not set yet, which requestWindowFeature in setTitle needs.
        setTitle(getDialog());
        setMessage(rootView);
        setButtons(rootView);
        return rootView;
    }

    private void setTitle(Dialog dialog) {
        // A non-empty string wins regardless of call order: titleString "Hi" with a titleResource
        // also set shows "Hi", and neither set removes the title bar.
        if (!TextUtils.isEmpty(titleString)) {
            dialog.setTitle(titleString);
        } else if (titleResource > NO_RESOURCE_ID) {
            dialog.setTitle(titleResource);
        } else {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void setMessage(View rootView) {
        TextView messageLabel = (TextView) rootView.findViewById(R.id.dialog_text_message);
        // With neither value set, the label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(messageString)) {
            messageLabel.setText(messageString);
        } else if (msgResource > NO_RESOURCE_ID) {
            messageLabel.setText(msgResource);
        }
    }

    private void setButtons(View rootView) {
        LinearLayout buttonContainer = (LinearLayout) rootView.findViewById(R.id.dialog_button_container);

        Button positiveButton = createButton(positiveText, positiveTextResource, positiveListener, DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = createButton(negativeText, negativeTextResource, negativeListener, DialogInterface.BUTTON_NEGATIVE);

        // A positive button alone fills the whole container; with no buttons the empty container
        // is hidden with GONE so it takes no space.
        if (positiveButton == null && negativeButton == null) {
            buttonContainer.setVisibility(View.GONE);
        } else {
            if (positiveButton != null) {
                buttonContainer.addView(positiveButton);
            }
            if (negativeButton != null) {
                buttonContainer.addView(negativeButton);
            }
        }
    }

    private Button createButton(String buttonText, int buttonTextResource, final DialogInterface.OnClickListener listener
            , final int buttonType) {
        Button button = null;
        // A button is built when it has text from either source, even with a null listener; clicks
        // never dismiss the dialog on their own.
        if (!TextUtils.isEmpty(buttonText) || buttonTextResource > NO_RESOURCE_ID) {
            // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout
            // container honours the weight.
            TableRow.LayoutParams params = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, DEFAULT_WEIGHT);

            button = new Button(getContext());
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getDialog() is read at click time; buttonType is BUTTON_POSITIVE (-1) or
                        // BUTTON_NEGATIVE (-2).
                        listener.onClick(getDialog(), buttonType);
                    }
                }
            });

            if (!TextUtils.isEmpty(buttonText)) {
                button.setText(buttonText);
            } else if (buttonTextResource > NO_RESOURCE_ID) {
                button.setText(buttonTextResource);
            }
        }

        return button;
    }

    /**
     * Each Builder wraps one instance: build returns that same object every time, and setters
     * called after build still change it.
     */
    public static class Builder {
        public final static String ERROR_TAG = "ERROR_TAG";
        private final LeeoDialog dialog;

        public Builder() {
            this.dialog = new LeeoDialog();
        }

        public Builder setTitle(String title) {
            this.dialog.titleString = title;
            return this;
        }

        public Builder setTitle(int titleResourceId) {
            this.dialog.titleResource = titleResourceId;
            return this;
        }

        public Builder setCancelable(boolean show) {
            this.dialog.setCancelable(show);
            return this;
        }

        public Builder setType(DialogType type) {
            this.dialog.type = type;
            return this;
        }

        public Builder setMessage(String msg) {
            this.dialog.messageString = msg;
            return this;
        }

        public Builder setMessage(int msgResourceId) {
            this.dialog.msgResource = msgResourceId;
            return this;
        }

        /**
         * The String and resource variants write different text fields but share one listener
         * field, so the last call's listener is used, while a non-empty String still wins for the
         * text.
         */
        public Builder addPositiveButton(int textResourceId, DialogInterface.OnClickListener positiveListener) {
            this.dialog.positiveTextResource = textResourceId;
            this.dialog.positiveListener = positiveListener;
            return this;
        }

        public Builder addPositiveButton(String text,
                                         DialogInterface.OnClickListener positiveListener) {
            this.dialog.positiveText = text;
            this.dialog.positiveListener = positiveListener;
            return this;
        }

        public Builder addNegativeButton(int textResourceId, DialogInterface.OnClickListener negativeListener) {
            this.dialog.negativeTextResource = textResourceId;
            this.dialog.negativeListener = negativeListener;
            return this;
        }

        public Builder addNegativeButton(String text, DialogInterface.OnClickListener negativeListener) {
            this.dialog.negativeText = text;
            this.dialog.negativeListener = negativeListener;
            return this;
        }

        public LeeoDialog build() {
            return this.dialog;
        }

        /**
         * Shows the wrapped dialog without a separate build call.
         */
        public void show(FragmentManager fragmentManager, String tag) {
            this.dialog.show(fragmentManager, tag);
        }
    }

    public static void showErrorDialog(@NonNull Context ctx, @StringRes int title, @StringRes int message, @StringRes int buttonText) {
        // One positive button with no action, so it only dismisses the dialog.
        AlertDialogPresenter.show(ctx, title, message, buttonText, 0, null, null);
    }

    public static void showErrorDialogWithAction(@NonNull Context ctx, @StringRes int title, @StringRes int message, @StringRes int buttonText, Runnable action) {
        AlertDialogPresenter.show(ctx, title, message, buttonText, 0, action, null);
    }

    public static void showDiscardChangesDialog(@NonNull Context ctx, @NonNull Runnable action) {
        // R.string.cancel goes to the positive slot with no action, and R.string.ok goes to the
        // negative slot, which runs action.
        AlertDialogPresenter.show(ctx, R.string.are_you_sure, R.string.changes_not_saved, R.string.cancel, R.string.ok, null, action);
    }

    /**
     * ALERT, ERROR and DEFAULT share one layout; INFO inflates the delete dialog layout.
     */
    public enum DialogType {
        ALERT(R.layout.dialog_default_layout),
        INFO(R.layout.delete_dialog_layout),
        ERROR(R.layout.dialog_default_layout),
        DEFAULT(R.layout.dialog_default_layout);

        private final int viewResourceID;

        DialogType(int viewResourceID) {
            this.viewResourceID = viewResourceID;
        }

        public int getViewResourceID() {
            return viewResourceID;
        }
    }
}
