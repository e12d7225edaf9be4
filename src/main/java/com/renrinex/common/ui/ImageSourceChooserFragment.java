/*
 * Shows a full-screen, transparent dialog offering camera, file system or cancel. Each button
 * first removes the fragment, then reports the choice to an observer if one is set. The static
 * show creates the fragment, attaches the observer and shows it under IMAGE_CHOOSER_TAG.
 * onCreateDialog installs the layout, shows the dialog and only then wires the buttons.
 */
package com.renrinex.common.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renrinex.R;

public class ImageSourceChooserFragment extends DialogFragment{

    /**
     * Tag under which show adds the dialog to the FragmentManager.
     */
    public static final String IMAGE_CHOOSER_TAG = "IMAGE_SOURCE_CHOOSER_TAG";

    public interface ImageSourceChooserObserver {
        void cameraSelected();
        void filesystemSelected();
        void cancelled();
    }

    /**
     * May be null; every click handler checks before calling it.
     */
    private ImageSourceChooserObserver observer;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_image_source_chooser);
        Window window = dialog.getWindow();
        // Fills the screen with no dim and a transparent window background, so only the layout's
        // own drawing is visible.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Must follow setContentView, because the buttons are looked up through the window's
        // installed layout.
        attachListeners(window);
        return dialog;
    }

    public void setObserver(ImageSourceChooserObserver observer) {
        this.observer = observer;
    }

    private void attachListeners(Window window) {
        View takePicture = window.findViewById(R.id.take_photo_button);
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                if (observer != null) {
                    observer.cameraSelected();
                }
            }
        });

        View fromFilesystem = window.findViewById(R.id.choose_button);
        fromFilesystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                if (observer != null) {
                    observer.filesystemSelected();
                }
            }
        });

        View cancel = window.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                if (observer != null) {
                    observer.cancelled();
                }
            }
        });
    }

    /**
     * The transaction commit is scheduled rather than immediate, so the observer callback that
     * follows runs before removal completes.
     */
    private void goBack() {
        getFragmentManager().beginTransaction().remove(this).commit();

    }

    public static void show(ImageSourceChooserObserver observer, FragmentManager fragmentManager) {
        ImageSourceChooserFragment dialog = new ImageSourceChooserFragment();
        dialog.setObserver(observer);
        dialog.show(fragmentManager, IMAGE_CHOOSER_TAG);
    }
}
