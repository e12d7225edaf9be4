/*
 * Lets the user request a password reset for an email address. createFragment stores a prefilled
 * email in the arguments, and onCreateView binds the views, attaches an email validator and copies
 * that email into the field. Validator callbacks set isEmailCorrect, which decides whether submit
 * is enabled. Submit shows the parent activity's loading indicator, hides the keyboard and starts
 * a reset request on a new thread; its completion or error arrives on the main thread and becomes
 * a success or failure message. The host activity must be an AuthenticationActivity, because every
 * indicator call casts to it.
 */
package com.renrinex.authentication.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.renrinex.common.debug.L;
import com.renrinex.common.rest.RestUserHelper;
import com.renrinex.common.ui.LeeoRoundedButton;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.Utils;
import com.renrinex.common.utils.ValidationUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotPassword extends Fragment implements EditTextValidator.ValidatorObserver {
    /**
     * Arguments key under which createFragment stores the email and readEmailArgument reads it
     * back.
     */
    private static final String KEY_EMAIL = "KEY_EMAIL";
    @Bind(R.id.email_edit_text)
    EditText emailEditText;
    @Bind(R.id.email_error_label)
    TextView emailError;
    @Bind(R.id.submit_button)
    LeeoRoundedButton submitButton;
    /**
     * Kept so that onDestroy can unsubscribe from a request that is still running.
     */
    private Subscription subscription;
    /**
     * Holds the validator's last verdict on the email field, and handleValidation copies it into
     * the submit button's enabled state.
     */
    private boolean isEmailCorrect = false;

    /**
     * The parameter is the email to prefill, despite its name. A null or empty value leaves the
     * field with its layout text.
     */
    public static Fragment createFragment(String pass) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_EMAIL,pass);
        Fragment fragment = new ForgotPassword();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        ButterKnife.bind(this, view);
        // Runs after ButterKnife.bind, because both calls use the bound email field.
        setValidators();
        readEmailArgument(getArguments());
        return view;
    }

    private void readEmailArgument(Bundle arguments) {
        // Arguments are null when the fragment was not built through createFragment, and then the
        // field is left untouched.
        if (null!=arguments){
            String emailFromArguments = arguments.getString(KEY_EMAIL);
            if (!TextUtils.isEmpty(emailFromArguments)){
                emailEditText.setText(emailFromArguments);
            }
        }
    }

    private void setValidators() {
        ValidationUtils.attachEmailValidator(emailEditText,emailError,this);
    }

    @OnClick(R.id.root_view)
    public void onCLearFocusClick(){
        emailEditText.clearFocus();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.showKeyboard(emailEditText);
    }

    @OnClick({R.id.cancel_button , R.id.submit_button})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_button:
                getActivity().onBackPressed();
                break;
            case R.id.submit_button:
                // The indicator goes up before the request starts, so each result callback finds
                // it showing and can stop it.
                showLoadingIndicator();
                hideKeyboard();
                requestForgotPassword();
                break;
        }
    }

    private void showLoadingIndicator() {
        // getString and getActivity need an attached fragment. When the fragment is detached or
        // the activity is finishing, no indicator is shown.
        if (isAdded()) {
            String indicatorMessage = getString(R.string.verifying_email_address);
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            if (!parentActivity.isFinishing()) {
                parentActivity.showLoadingIndicator(indicatorMessage);
            }
        }
    }

    private void hideKeyboard() {
        Utils.hideKeyboard(this);
    }

    private void requestForgotPassword() {
        // The request runs on a fresh thread, and its callbacks are moved to the main thread so
        // they can touch views. The email is read once, at tap time.
        subscription = new RestUserHelper().forgotPassword(getEmail())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        stopLoadingIndicatorWithSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("Error during requesting about forgot password",e);
                        // Network failures are IOExceptions, UnknownHostException included, and
                        // they show the no-internet message. Any other error shows the
                        // verification-failed message.
                        if ((e instanceof UnknownHostException) || (e instanceof IOException)){
                            stopLoadingIndicatorWithFailed(R.string.internet_unavailable);
                        }else {
                            stopLoadingIndicatorWithFailed(R.string.verifying_email_address_failed);
                        }
                    }

                    // The stream carries Void, so only completion and error matter.
                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    @NonNull
    private String getEmail() {
        return emailEditText.getText().toString().trim();
    }

    private void stopLoadingIndicatorWithSuccess() {
        if (isAdded()) {
            // The success text is formatted with the email read again from the field when the
            // request completes.
            String indicatorMessage = getString(R.string.verifying_email_address_successful, getEmail());
            final AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            if (!parentActivity.isFinishing()) {
                // When the success display finishes, the runnable hides the indicator and goes
                // back, closing this screen.
                parentActivity.stopLoadingWithSuccess(indicatorMessage, new Runnable() {
                    @Override
                    public void run() {
                        parentActivity.hideLoadingIndicator();
                        parentActivity.onBackPressed();
                    }
                });
            }
        }
    }

    private void stopLoadingIndicatorWithFailed(int msg) {
        if (isAdded()) {
            String indicatorMessage = getString(msg);
            AuthenticationActivity parentActivity = (AuthenticationActivity) getActivity();
            if (!parentActivity.isFinishing()) {
                parentActivity.stopLoadingWithFail(indicatorMessage);
            }
        }
    }

    @Override
    public void editTextIsValid(EditText target) {
        // Only the email field changes the flag. Any other target still re-runs handleValidation,
        // which has no effect in that case.
        if (target.equals(emailEditText)){
            isEmailCorrect = true;
        }
        handleValidation();
    }

    @Override
    public void editTextIsInvalid(EditText target, List<Rule> failedRules) {
        if (target.equals(emailEditText)){
            isEmailCorrect = false;
        }
        handleValidation();
    }

    private void handleValidation() {
        if (isEmailCorrect){
            submitButton.setEnabled(true);
        }else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops a result that arrives later from being delivered to this destroyed
        // fragment.
        ButterKnife.unbind(this);
        if (null != subscription) subscription.unsubscribe();
        super.onDestroy();
    }
}
