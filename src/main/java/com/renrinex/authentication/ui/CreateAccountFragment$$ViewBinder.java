/*
 * Connects CreateAccountFragment to the views in its inflated layout. bind looks up each required
 * view by id in source through the Finder and casts it into the matching target field. For five of
 * those views it also attaches a listener that forwards the event to a method on target. unbind
 * clears all thirteen fields but leaves the listeners on the views. bind has to run before the
 * fragment uses any of these fields. The description strings name the field or method when a
 * required view is missing.
 */
package com.renrinex.authentication.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class CreateAccountFragment$$ViewBinder<T extends com.renrinex.authentication.ui.CreateAccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder and target are final so the anonymous listeners can capture them, and each listener
   * calls into target when the event happens, not during bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup, so a listener must be attached right after its lookup,
    // before the next findRequiredView overwrites the variable.
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'fullName'");
    target.fullName = finder.castView(view, R.id.username, "field 'fullName'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.mobile_phone, "field 'mobilePhone' and method 'onMobilePhoneTouch'");
    target.mobilePhone = finder.castView(view, R.id.mobile_phone, "field 'mobilePhone'");
    // The touch listener returns whatever onMobilePhoneTouch returns, so a true result consumes
    // the event and the EditText's own touch handling skips it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onMobilePhoneTouch(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.username_error, "field 'fullNameError'");
    target.fullNameError = finder.castView(view, R.id.username_error, "field 'fullNameError'");
    view = finder.findRequiredView(source, R.id.mobile_phone_error, "field 'mobilePhoneError'");
    target.mobilePhoneError = finder.castView(view, R.id.mobile_phone_error, "field 'mobilePhoneError'");
    view = finder.findRequiredView(source, R.id.email_error, "field 'emailError'");
    target.emailError = finder.castView(view, R.id.email_error, "field 'emailError'");
    view = finder.findRequiredView(source, R.id.password_error, "field 'passwordError'");
    target.passwordError = finder.castView(view, R.id.password_error, "field 'passwordError'");
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackClick'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    // The debouncing listener drops rapid repeat clicks, so a quick double tap doesn't call
    // onBackClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tos_labels_text, "field 'tosLabel'");
    target.tosLabel = finder.castView(view, R.id.tos_labels_text, "field 'tosLabel'");
    view = finder.findRequiredView(source, R.id.terms_and_conditions_agreement_text_view, "field 'termsAndConditions' and method 'onTermsAndConditionAgreementClick'");
    target.termsAndConditions = finder.castView(view, R.id.terms_and_conditions_agreement_text_view, "field 'termsAndConditions'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTermsAndConditionAgreementClick();
        }
      });
    // This view is cast once to the declared field type and once more to CompoundButton to attach
    // the checked listener, so the layout id must refer to a view that satisfies both casts.
    view = finder.findRequiredView(source, R.id.terms_accepted_switch_button, "field 'agreeToTermsButton' and method 'onTermsAcceptedCheckedChanged'");
    target.agreeToTermsButton = finder.castView(view, R.id.terms_accepted_switch_button, "field 'agreeToTermsButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onTermsAcceptedCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = finder.castView(view, R.id.next_button, "field 'nextButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNextClick();
        }
      });
  }

  /**
   * Only the field references are cleared, and the listeners set in bind keep target reachable
   * through the variables they captured.
   */
  @Override public void unbind(T target) {
    target.fullName = null;
    target.email = null;
    target.password = null;
    target.mobilePhone = null;
    target.fullNameError = null;
    target.mobilePhoneError = null;
    target.emailError = null;
    target.passwordError = null;
    target.backButton = null;
    target.tosLabel = null;
    target.termsAndConditions = null;
    target.agreeToTermsButton = null;
    target.nextButton = null;
  }
}
