/*
 * Collects an email login and a password and signs the user in. Email and password validators
 * report through editTextIsValid and editTextIsInvalid, which set two flags, and the next button
 * is enabled only when both are true. A tap on next shows the parent AuthenticationActivity's
 * loading indicator and passes both strings to the UserHelper singleton. Its callback becomes a
 * success message followed by OOBEActivity.startOrRedirect, or a failure message. The validation
 * state is saved on pause and reapplied on resume, and the keyboard is hidden on pause.
 */
package com.renrinex.authentication.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.ui.LeeoEmailEditText;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.Utils;
import com.renrinex.common.utils.ValidationUtils;
import com.renrinex.oobe.OOBEActivity;

import java.util.List;

public class LoginFragment extends Fragment implements EditTextValidator.ValidatorObserver {
    @Bind(R.id.login_edit_text)
    LeeoEmailEditText loginEditText;
    @Bind(R.id.login_error)
    TextView loginErrorLabel;
    @Bind(R.id.password_edit_text)
    EditText passwordEditText;
    @Bind(R.id.password_error)
    TextView passwordErrorLabel;
    @Bind(R.id.next_button)
    TextView nextButton;
    /**
     * Both start false, so each field must be reported valid before handleValidation enables next.
     */
    private boolean isLoginCorrect;
    private boolean isPasswordCorrect;
    private View rootView;
    /**
     * Opaque snapshot taken in onPause and handed back in onResume. It is null until the first
     * pause.
     */
    private Object validationState;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept so that onResume can reapply the saved state to the same view tree.
        rootView = inflater.inflate(R.layout.fragment_login_layout, container, false);
        bindViews(rootView);
        // Gets savedInstanceState so the error labels are hidden only on a fresh creation.
        setValidators(savedInstanceState);
        return rootView;
    }

    private void bindViews(@NonNull View rootView) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginEditText.requestFocus();
        Utils.showKeyboard(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        validationState = EditTextValidator.saveValidationState(loginEditText, passwordEditText);
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        EditTextValidator.loadValidationState(validationState, rootView);
    }

    private void setValidators(@Nullable Bundle savedInstanceState) {
        ValidationUtils.attachEmailValidator(loginEditText, loginErrorLabel, LoginFragment.this);
        ValidationUtils.attachPasswordValidator(passwordEditText, passwordErrorLabel, this);
        // With no saved state the labels start hidden, so no errors show before the user types. On
        // recreation their visibility is left alone.
        if (savedInstanceState == null) {
            passwordErrorLabel.setVisibility(View.GONE);
            loginErrorLabel.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.next_button)
    public void onClick() {
        showLoadingIndicator();
        login();
    }

    private void showLoadingIndicator() {
        if (isAdded()) {
            String progressString = getString(R.string.logging_in);
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            parentActivity.showLoadingIndicator(progressString);
        }
    }

    private void login() {
        // The strings are sent untrimmed, unlike the email in ForgotPassword.
        String login = loginEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        hideKeyboard();
        // The helper answers through AuthCallback: onSuccess with no data, or onFail with a
        // message that is shown as it is.
        UserHelper.getInstance().login(login, password, new UserHelper.AuthCallback() {
            @Override
            public void onSuccess() {
                showSuccessMessage();
            }

            @Override
            public void onFail(String failMsg) {
                showFailMessage(failMsg);
            }
        });
    }

    private void hideKeyboard() {
        Utils.hideKeyboard(this);
    }

    private void showSuccessMessage() {
        // If the fragment is no longer attached when the callback fires, nothing is shown and no
        // navigation happens.
        if (isAdded()) {
            String successString = getString(R.string.success);
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            // The runnable runs after the success display, and only then does the flow move on
            // through OOBEActivity.
            parentActivity.stopLoadingWithSuccess(successString, new Runnable() {
                @Override
                public void run() {
                    OOBEActivity.startOrRedirect(getActivity());
                }
            });
        }
    }

    private void showFailMessage(@NonNull String failMsg) {
        if (isAdded()) {
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            parentActivity.stopLoadingWithFail(failMsg);
        }
    }

    @OnClick(R.id.forgot_password)
    public void onForgotPasswordClick() {
        // The raw field text prefills the forgot-password screen. An empty field leaves that
        // screen's field blank, because readEmailArgument skips empty values.
        String emailFromField = loginEditText.getText().toString();
        ((AuthenticationActivity) getActivity()).showForgotPasswordFragment(ForgotPassword.createFragment(emailFromField));
    }

    @Override
    public void editTextIsValid(EditText target) {
        // An edit text matches at most one flag. Other targets only re-run handleValidation.
        if (target.equals(loginEditText)) {
            isLoginCorrect = true;
        } else if (target.equals(passwordEditText)) {
            isPasswordCorrect = true;
        }
        handleValidation();
    }

    @Override
    public void editTextIsInvalid(EditText target, List<Rule> failedRules) {
        if (target.equals(loginEditText)) {
            isLoginCorrect = false;
        } else if (target.equals(passwordEditText)) {
            isPasswordCorrect = false;
        }
        handleValidation();
    }

    private void handleValidation() {
        // For example, a valid login with an invalid password disables next, and only both valid
        // enables it.
        if (isLoginCorrect && isPasswordCorrect) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @OnClick(R.id.cancel_button)
    public void onCancelButtonClick() {
        // isAdded guards getActivity, which returns null once the fragment is detached.
        if (isAdded()) {
            hideKeyboard();
            Activity activity = getActivity();
            activity.onBackPressed();
        }
    }

    @OnClick(R.id.need_help_link)
    public void onContactButtonClick() {
        if (isAdded()) {
            hideKeyboard();
            // The contact intent is built from resources and started directly from this fragment.
            Intent contactUsIntent = Utils.createContactUsEmailIntent(getResources());
            startActivity(contactUsIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The views are unbound here, in onDestroy, after super.
        unbindViews();
    }

    private void unbindViews() {
        ButterKnife.unbind(this);
    }
}
