/*
 * Shows a form for changing the signed-in user's password. Three edit texts are checked as the
 * user types, and each validator reports back through editTextIsValid or editTextIsInvalid. Those
 * callbacks record one flag per field and enable save only when all three flags are set and the
 * new password equals its confirmation. Saving sends the old and new password, with the user's
 * token and id, through UserHelper.changePassword, observed on the main thread. Success pops back.
 * A failure mapped to the incorrect-password message is also shown under the current-password
 * field.
 */
package com.renrinex.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.Utils;
import com.renrinex.common.utils.ValidationUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ChangePasswordFragment extends Fragment implements EditTextValidator.ValidatorObserver {

    @Bind(R.id.current_password_edit_text)
    EditText currentPasswordEditText;

    @Bind(R.id.new_password_edit_text)
    EditText newPasswordEditText;

    @Bind(R.id.new_password_check_edit_text)
    EditText newPasswordCheckEditText;

    @Bind(R.id.back_button)
    TextView goBackTextView;

    @Bind(R.id.save_button)
    Button saveButton;

    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;

    /**
     * Flags start false, so save stays disabled until every field has been reported valid at least
     * once.
     */
    private boolean isCurrentPasswordValid = false;
    private boolean isNewPasswordValid = false;
    private boolean isNewPasswordCheckValid = false;

    /**
     * Kept so a server response saying the current password is wrong can be shown as this field's
     * error.
     */
    private EditTextValidator.Validator currentPasswordValidator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        bindViews(view);

        // Must follow bindViews, because the validators are attached to the bound edit text
        // fields.
        attachValidators(view);

        saveButton.setEnabled(false);


        return view;
    }

    private void bindViews(View root) {
        ButterKnife.bind(this, root);
    }

    private void attachValidators(View root) {

        currentPasswordValidator = ValidationUtils.attachPasswordValidator(currentPasswordEditText,
                (TextView) root.findViewById(R.id.current_password_error_text_view), this);

        ValidationUtils.attachPasswordValidator(newPasswordEditText,
                (TextView) root.findViewById(R.id.new_password_error_text_view), this);

        // The confirmation field gets its own rule instead of the password rules, since it only
        // has to match the new password.
        EditTextValidator.Validator newPasswordCheckValidator = EditTextValidator.attachValidators(newPasswordCheckEditText, this);
        newPasswordCheckValidator.addRule(new Rule(R.string.passwords_do_not_match, EditTextValidator.Strategy.TEXT_CHANGED) {
            @Override
            public boolean evaluate(String newPasswordCheck) {
                String newPassword = newPasswordEditText.getText().toString();
                // While the field has focus, a prefix of the new password passes, so no mismatch
                // appears mid-typing. For example, with new password "abc12", a focused "abc"
                // passes but the same text fails once focus leaves, while "abc12" passes either
                // way. An empty confirmation also passes while focused.
                return (newPassword.startsWith(newPasswordCheck) && newPasswordCheckEditText.hasFocus()) || newPassword.equals(newPasswordCheck);
            }
        });
        newPasswordCheckValidator.setErrorView(root.findViewById(R.id.new_password_check_error_text_view));
        newPasswordCheckValidator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey,
                R.drawable.rounded_red_border, R.color.leeo_red);
    }

    /**
     * Shows a server-side error as the current-password validator's error.
     */
    private void showIncorrectPassword(String errorMsg) {
        currentPasswordValidator.setError(errorMsg);
    }

    @OnClick(R.id.back_button)
    public void onCancelClick() {
        // The tap can arrive after detach, when getActivity would have no activity to press back
        // on.
        if (isAdded()) {
            Utils.hideKeyboard(this);
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.save_button)
    public void onSaveButtonClick() {

        Utils.hideKeyboard(this);
        UserHelper userHelper = UserHelper.getInstance();
        String oldPassword = currentPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        // Token and id come from the current user at tap time, not from the form.
        String token = userHelper.getCurrentUser().getAuthenticationToken();
        String userId = userHelper.getCurrentUser().getUniqueID();
        Observable<Void> obs = userHelper.changePassword(token, userId, oldPassword, newPassword);

        // Both callbacks then run on the main thread, where the loading indicator and edit texts
        // may be touched.
        obs = obs.observeOn(AndroidSchedulers.mainThread());

        loadingIndicator.startLoading(R.string.updating_password);
        obs.subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The request can finish after the fragment is detached, so both callbacks check
                // isAdded before touching views.
                if (isAdded()) {
                    loadingIndicator.onSuccess(R.string.updating_password_success);
                    getActivity().onBackPressed();
                }
            }
        }, new RestError<Throwable>() {
            @Override
            public void onError(Throwable throwable) {
                if (!isAdded()) {
                    return;
                }
                // ErrorMessageWrapper turns the throwable into a string resource id and is given
                // the incorrect-password message as its second argument. Only when that id comes
                // back is the message also placed under the current-password field.
                int errorMsg = ErrorMessageWrapper.getErrorMessage(throwable, R.string.updating_password_failed_incorrect);
                loadingIndicator.onFail(errorMsg);
                if (errorMsg == R.string.updating_password_failed_incorrect) {
                    showIncorrectPassword(getString(errorMsg));
                }
            }
        });
    }

    @Override
    public void editTextIsValid(EditText target) {
        setTargetValidity(target, true);
        handleValidation();
        // Setting the confirmation to its own text fires its TEXT_CHANGED rule again, so the match
        // is rechecked against the new password that just changed.
        if (target.equals(newPasswordEditText) && !TextUtils.isEmpty(newPasswordCheckEditText.getText())) {
            newPasswordCheckEditText.setText(newPasswordCheckEditText.getText());
        }
    }

    @Override
    public void editTextIsInvalid(EditText target, List<Rule> failedRules) {
        setTargetValidity(target, false);
        handleValidation();
    }

    private void setTargetValidity(EditText target, boolean validity) {
        if (target.equals(currentPasswordEditText)) {
            isCurrentPasswordValid = validity;
        } else if (target.equals(newPasswordEditText)) {
            isNewPasswordValid = validity;
        } else if (target.equals(newPasswordCheckEditText)) {
            isNewPasswordCheckValid = validity;
        } else {
            // An unexpected target only logs and leaves all three flags as they were.
            L.e("unknown validation target");
        }
    }

    private void handleValidation() {
        // Validators can fire after detach; the guard stops the button from being touched then.
        if (isAdded()) {
            // Equality is checked again because the confirmation flag can be true for a focused
            // prefix. For example, "abc" against "abc12" has the flag set but must not enable
            // save.
            if (isNewPasswordValid && isCurrentPasswordValid && isNewPasswordCheckValid &&
                    newPasswordEditText.getText().toString().equals(newPasswordCheckEditText.getText().toString())) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields through the ViewBinder's unbind.
        ButterKnife.unbind(this);
    }
}
