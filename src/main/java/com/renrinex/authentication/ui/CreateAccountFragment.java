/*
 * Runs the account creation form, which collects a full name, phone number, email and password
 * plus a terms switch. The validators attached in onResume report each field through
 * editTextIsValid or editTextIsInvalid. Those callbacks, along with the switch handler, set five
 * flags, and handleValidation enables Next only when every flag is true. onPause snapshots the
 * validation state and removes the validators, and onResume reattaches them and loads that
 * snapshot. Next packs the field text into AuthParams and opens the confirmation screen through
 * the host, which has to be an AuthenticationActivity.
 */
package com.renrinex.authentication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.renrinex.R;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.models.AuthParams;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.ui.SwitchButton;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.Utils;
import com.renrinex.common.utils.ValidationUtils;

import java.io.Serializable;
import java.util.List;

public class CreateAccountFragment extends Fragment implements EditTextValidator.ValidatorObserver {

  public static final String SPACE_SEPARATOR = " ";
  public static final String KEY_FULL_NAME = "FULL_NAME";
  public static final String KEY_PHONE_NUMBER = "PHONE_NUMBER";
  public static final String KEY_EMAIL = "EMAIL";
  public static final String KEY_VALIDATION_STATE = "KEY_VALIDATION_STATE";


  /* Boolean variable are used for the validation for the next step */
  private boolean isFullNameCorrect = false;
  private boolean isPhoneNumberValid = false;
  private boolean isEmailCorrect = false;
  private boolean isPasswordCorrect = false;
  /**
   * None of these five flags is written to the bundle, so after a restore they start false until
   * the validators or the switch report again.
   */
  private boolean areTermsAccepted = false;

  @Bind(R.id.username) EditText fullName;
  @Bind(R.id.email) EditText email;
  @Bind(R.id.password) EditText password;
  @Bind(R.id.mobile_phone) EditText mobilePhone;
  @Bind(R.id.username_error) TextView fullNameError;
  @Bind(R.id.mobile_phone_error) TextView mobilePhoneError;
  @Bind(R.id.email_error) TextView emailError;
  @Bind(R.id.password_error) TextView passwordError;
  @Bind(R.id.back_button) Button backButton;
  @Bind(R.id.tos_labels_text) TextView tosLabel;
  @Bind(R.id.terms_and_conditions_agreement_text_view)TextView termsAndConditions;
  @Bind(R.id.terms_accepted_switch_button)SwitchButton agreeToTermsButton;
  @Bind(R.id.next_button) Button nextButton;

  private View rootView;


  // Saved validation state of the EditTexts
  private Object validationState;

  public static final int MIN_TEXT_SIZE = 12;
  public static final int MAX_TEXT_SIZE = 16;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // rootView is kept because onResume later passes it to loadValidationState.
    rootView = inflater.inflate(R.layout.fragment_create_account_layout, container, false);
    // Binding must come before setupColorsOnTOSLink and attachListeners, because both dereference
    // termsAndConditions.
    ButterKnife.bind(this, rootView);
    setupColorsOnTOSLink();
    attachListeners();
    return rootView;
  }

  /**
   * Builds the label as the line2 string, a space, then the line3 string, and gives each part a
   * foreground color span over its whole length: slate_grey for the first and leeo_blue for the
   * second.
   */
  private void setupColorsOnTOSLink() {
    SpannableStringBuilder tosLine = new SpannableStringBuilder();
    SpannableString stringToColorBlack = new SpannableString(getString(R.string.agreement_to_terms_and_conditions_line2));
    stringToColorBlack.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.slate_grey)), 0, stringToColorBlack.length(), 0);
    tosLine.append(stringToColorBlack);
    tosLine.append(SPACE_SEPARATOR);
    SpannableString stringToColorBlue = new SpannableString(getString(R.string.agreement_to_terms_and_conditions_line3));
    stringToColorBlue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.leeo_blue)), 0, stringToColorBlue.length(), 0);
    tosLine.append(stringToColorBlue);
    termsAndConditions.setText(tosLine, TextView.BufferType.SPANNABLE);
  }

  private void attachListeners(){
    // This touch listener sits alongside the click listener from the binder, and the click only
    // fires if this listener doesn't consume the event.
    termsAndConditions.setOnTouchListener(new BounceTouchEffectMedium());
  }

  /**
   * Each field validator reports back to this fragment as its ValidatorObserver. Every call here
   * in onResume pairs with the removal in saveValidationState during onPause.
   */
  private void attachValidators() {
    ValidationUtils.attachFullNameValidator(fullName, fullNameError, this);
    ValidationUtils.attachEmailValidator(email, emailError, this);
    ValidationUtils.attachPasswordValidator(password, passwordError, this);
    ValidationUtils.attachPhoneNumberValidator(mobilePhone,mobilePhoneError,this);
  }

  @OnClick(R.id.back_button)
  public void onBackClick(){
    getActivity().onBackPressed();
  }

  @OnClick(R.id.terms_and_conditions_agreement_text_view)
  public void onTermsAndConditionAgreementClick() {
    // The cast requires the host activity to be an AuthenticationActivity, and it throws
    // otherwise.
    TermsAndConditionsFragment termsAndConditionsFragment = new TermsAndConditionsFragment();
    ((AuthenticationActivity) getActivity()).showFragment(termsAndConditionsFragment);
  }

  @OnCheckedChanged(R.id.terms_accepted_switch_button)
  public void onTermsAcceptedCheckedChanged(CompoundButton switchButton, boolean isChecked) {
    // The switch state is stored and then re-evaluated, so turning the switch off disables Next at
    // once.
    areTermsAccepted = isChecked;
    handleValidation();
  }

  @OnTouch(R.id.mobile_phone)
  public boolean onMobilePhoneTouch(View view, MotionEvent motionEvent) {
    // True when the touch is released on the right compound drawable
    final boolean didTouchRightDrawable =
        motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getRawX() >= (mobilePhone.getRight() - mobilePhone.getCompoundDrawables()[2].getBounds().width());

    // A release counts when its raw x is at or past the field's right edge minus the width of the
    // right compound drawable (index 2). For example, with a right edge of 1000 and a width of 60,
    // rawX 950 opens the dialog and rawX 930 doesn't. Returning true consumes that release. Any
    // other touch returns false so the EditText still gets focus and its cursor.
    if(didTouchRightDrawable) {
      PhoneExplanationDialog.show(getFragmentManager());
      hideKeyboard();
      return true;
    }
    return false;
  }

  @OnClick(R.id.next_button)
  public void onNextClick() {
    // Reads the current text of all four fields at click time. Next is only enabled when every
    // flag is true, so this runs only after all four fields were last reported valid and the terms
    // were accepted.
    AuthParams authParams = new AuthParams();
    authParams.setName(fullName.getText().toString());
    authParams.setPhoneNumber(mobilePhone.getText().toString());
    authParams.setEmail(email.getText().toString());
    authParams.setPassword(password.getText().toString());
    ((AuthenticationActivity)getActivity()).showFragment(ConfirmAccountDetailsFragment.createFragment(authParams));
  }


  /**
   * The null check matters because this runs from onPause and from touch handling, when the
   * fragment may no longer have an activity.
   */
  private void hideKeyboard() {
    FragmentActivity activity = getActivity();
    if(activity != null) {
      Utils.hideKeyboard(activity);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Only the name, phone and email text come back from the bundle. The password field starts
    // empty after a restore.
    if(savedInstanceState != null) {
      restoreState(savedInstanceState);
    }
  }

  private void restoreState(Bundle savedInstanceState){
    if (savedInstanceState != null) {
      fullName.setText(savedInstanceState.getString(KEY_FULL_NAME));
      mobilePhone.setText(savedInstanceState.getString(KEY_PHONE_NUMBER));
      email.setText(savedInstanceState.getString(KEY_EMAIL));
      // The restored snapshot isn't applied here. It waits until onResume hands it to
      // loadValidationState together with rootView.
      validationState = savedInstanceState.getSerializable(KEY_VALIDATION_STATE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString(KEY_FULL_NAME, this.fullName.getText().toString());
    outState.putString(KEY_PHONE_NUMBER,this.mobilePhone.getText().toString());
    outState.putString(KEY_EMAIL, this.email.getText().toString());
    // The cast assumes the object returned by EditTextValidator.saveValidationState is
    // Serializable. A null value passes the cast.
    outState.putSerializable(KEY_VALIDATION_STATE, (Serializable) validationState);
    super.onSaveInstanceState(outState);
  }

  // ********************************  HANDLE VALIDATIONS *********************************************

  @Override
  public void editTextIsValid(EditText target) {
    // The target is matched against the four bound fields. A target that matches none of them
    // leaves the flags unchanged, but Next is still re-evaluated.
    if(target.equals(fullName)) {
      isFullNameCorrect = true;
    }else if(target.equals(mobilePhone)) {
      isPhoneNumberValid = true;
    }else if (target.equals(email)) {
      isEmailCorrect = true;
    }else if (target.equals(password)) {
      isPasswordCorrect = true;
    }

    handleValidation();
  }

  @Override
  public void editTextIsInvalid(EditText target, List<Rule> failedRules) {
    if(target.equals(fullName)) {
      isFullNameCorrect = false;
    }else if(target.equals(mobilePhone)) {
      isPhoneNumberValid = false;
    }else if (target.equals(email)) {
      isEmailCorrect = false;
    }else if (target.equals(password)) {
      isPasswordCorrect = false;
    }
    handleValidation();
  }


  private void handleValidation() {
    // All five flags must be true. For example, four valid fields with the switch off keeps Next
    // disabled.
    if(isFullNameCorrect && isPhoneNumberValid && isEmailCorrect && isPasswordCorrect && areTermsAccepted) {
      nextButton.setEnabled(true);
    }else {
      nextButton.setEnabled(false);
    }
  }

  /**
   * Takes the snapshot first and then removes each field's validator, and onResume relies on this
   * pairing to reattach validators and restore the same state.
   */
  private void saveValidationState(){
    this.validationState = EditTextValidator.saveValidationState(fullName, mobilePhone, email, password);
    // Remove Validators from EditTexts
    EditTextValidator.getValidator(fullName).remove();
    EditTextValidator.getValidator(mobilePhone).remove();
    EditTextValidator.getValidator(email).remove();
    EditTextValidator.getValidator(password).remove();
  }

  @Override
  public void onPause() {
    // Hides the keyboard and saves the validation state before super.onPause.
    hideKeyboard();
    saveValidationState();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // After this call the bound view fields are null.
    ButterKnife.unbind(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Validators are attached before loadValidationState, so they exist when the saved state is
    // loaded into the views under rootView.
    this.attachValidators();
    // Load Validation State
    EditTextValidator.loadValidationState(this.validationState, rootView);
  }
}
