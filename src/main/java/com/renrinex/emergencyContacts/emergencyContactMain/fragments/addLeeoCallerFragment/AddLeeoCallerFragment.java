/*
 * Shows a button that requests WRITE_EXTERNAL_STORAGE and READ_CONTACTS together through the host
 * BaseActivity's requestForPermissions observable. If the permissions are granted, the host
 * EmergencyContactsActivity's addLeeoVcard is called; if they are refused, an alert dialog
 * explains why. Each step first checks isAdded, so nothing reaches the activity after the fragment
 * has been detached. The host must be both a BaseActivity and an EmergencyContactsActivity,
 * because the code casts to each.
 */
package com.renrinex.emergencyContacts.emergencyContactMain.fragments.addLeeoCallerFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.debug.L;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.EmergencyContactsActivity;

import rx.Observer;

public class AddLeeoCallerFragment extends Fragment {

    /**
     * Bound in onCreateView; it stays null until the view has been created.
     */
    private Button addCallerButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves it to the fragment manager to attach the view to the container.
        View rootView = inflater
                .inflate(R.layout.fragment_add_leeo_caller_id_layout,
                        container, false);
        findViews(rootView);
        attachListeners();
        return rootView;
    }

    private void findViews(View rootView) {
        addCallerButton = (Button) rootView.findViewById(R.id.add_leeo_caller_id_button);
    }

    private void attachListeners() {
        addCallerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });
    }

    private void checkPermissions() {
        // When the fragment is detached, getActivity would have no host to cast, so the request is
        // skipped.
        if (isAdded()) {
            BaseActivity activity = (BaseActivity) getActivity();
            // Both permissions go in one request, and the result arrives as a single Boolean in
            // onNext.
            activity.requestForPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_CONTACTS"})
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged: no dialog is shown and the vcard is not
                            // added.
                            L.e("error whilerequesting for permission");
                        }

                        @Override
                        public void onNext(Boolean granted) {
                            // A false result shows the dialog and the vcard is not added; the user
                            // has to tap the button again to retry.
                            if (granted) {
                                addLeeoVcard();
                            } else {
                                showPermissionRejectDialog();
                            }
                        }
                    });
        }
    }

    private void addLeeoVcard() {
        // Checked again because the permission result can arrive after the fragment has been
        // detached.
        if (isAdded()) {
            ((EmergencyContactsActivity) getActivity()).addLeeoVcard();
        }
    }

    private void showPermissionRejectDialog() {
        if (isAdded()) {
            // The dialog's only button dismisses it and offers no way to retry the request.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.permission_reject_title)
                    .setMessage(R.string.permission_reject_contact_storage_msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

}
