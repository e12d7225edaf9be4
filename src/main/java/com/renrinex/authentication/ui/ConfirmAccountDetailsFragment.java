/*
 * Last sign-up step: it shows the collected name, phone number and email, and submits them when
 * Next is pressed. Instances are built through createFragment, which puts the AuthParams into the
 * arguments that AuthDataFragment reads in onCreate. By the time onCreateView runs, authParams is
 * available to fill the read-only fields. Next hands the same object to AccountActions, which
 * drives the activity's loading indicator and moves on once registration succeeds.
 */
package com.renrinex.authentication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.authentication.AccountActions;
import com.renrinex.common.models.AuthParams;

public class ConfirmAccountDetailsFragment extends AuthDataFragment {

    @Bind(R.id.back_button)
    Button backButton;
    @Bind(R.id.full_name_edit_text)
    TextView nameField;
    @Bind(R.id.mobile_phone_edit_text)
    TextView phoneNumber;
    @Bind(R.id.email_edit_text)
    TextView emailField;
    @Bind(R.id.next_button)
    Button nextButton;

    private AccountActions accountActions;

    /**
     * Build the fragment through this method rather than the constructor, so onCreate finds its
     * arguments.
     */
    public static Fragment createFragment(AuthParams authData) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_AUTH_DATA, authData);

        Fragment fragment = new ConfirmAccountDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_details_layout, container, false);
        // Binding must come before fillData, which writes into the bound fields.
        ButterKnife.bind(this, view);

        fillData(authParams);
        // A new AccountActions is made for each new view, always tied to this fragment.
        accountActions = new AccountActions(this);
        return view;
    }

    private void fillData(AuthParams authParams) {
        nameField.setText(authParams.getName());
        phoneNumber.setText(authParams.getPhoneNumber());
        emailField.setText(authParams.getEmail());
    }

    @OnClick(R.id.back_button)
    public void onBackClick() {
        // Goes back through the activity's back handling, which pops the back-stack entry added
        // when this fragment was shown.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.next_button)
    public void onNextClick() {
        // Submits the same AuthParams object that is displayed, so any change to these fields
        // would not be sent.
        accountActions.createAccount(authParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
