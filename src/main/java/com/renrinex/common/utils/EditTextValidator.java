package com.renrinex.common.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinex.LeeoApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This is helper class to validate EditText inputs. It allows the developer to attach
 * several rules to an EditText and then decide what type of validation an inner class
 * should handle and in which way.
 */
public class EditTextValidator {
    private static final int INVALID_RESOURCE_ID = 0;

    /**
     * For a given EditText creates an {@link com.renrinex.common.utils.EditTextValidator.Validator} object which will help
     * validating it.
     *
     * @param editText The EditText for which a validator will be created
     * @param observer Notified when the EditText becomes valid or invalid
     * @return The validator object which will do the job of validating
     */
    public static Validator attachValidators(final EditText editText, ValidatorObserver observer) {
        // The validator is both the focus listener and the text watcher, which is what lets
        // getValidator find it again through getOnFocusChangeListener.
        final ValidatorImpl validator = new ValidatorImpl(editText, observer);

        editText.setOnFocusChangeListener(validator);
        editText.addTextChangedListener(validator);

        // When the field stops being visible its text is emptied and its error cleared, so a
        // hidden field never keeps showing an error.
        validator.layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int visibility = editText.getVisibility();
                View errorView = validator.getErrorView();
                // Only while there is text or an error to clear; otherwise each pass would toggle
                // the error view again and ask for yet another layout.
                if (visibility != View.VISIBLE && (editText.length() > 0
                        || errorView != null && errorView.getVisibility() == View.VISIBLE)) {
                    // Clearing the text itself fires the text watcher and can run validation,
                    // which is why the error is cleared after it.
                    editText.setText(null);
                    clearError(editText, validator.background, validator.color, validator.hintColor, errorView);
                }
            }
        };

        editText.getViewTreeObserver().addOnGlobalLayoutListener(validator.layoutChangeListener);

        return validator;
    }

    /**
     * Only the validator's own styling is used; the background, color and errorView arguments are
     * ignored.
     */
    public static void setError(EditText target, int background, int color, View errorView, String message) {
        Validator validator = getValidator(target);
        if (validator != null) {
            validator.setError(message);
        }
    }

    /**
     * Does nothing if no validator is attached; the style and view arguments are ignored.
     */
    public static void clearError(EditText target, int background, int color, int hintColor, View errorView) {
        Validator validator = getValidator(target);
        if (validator != null) {
            validator.clearError();
        }
    }

    public static Validator getValidator(EditText target) {
        Validator ret = null;

        // Any other focus listener, or none, gives null, so setting a different focus listener
        // detaches the validator from these lookups.
        View.OnFocusChangeListener listeners = target.getOnFocusChangeListener();
        if (listeners instanceof Validator) {
            ret = (Validator) listeners;
        }

        return ret;
    }

    public static Object saveValidationState(EditText... targets) {
        ValidationState validationState = new ValidationState();
        // Fields without an attached validator are skipped and leave no entry in the saved state.
        for (EditText editText : targets) {
            ValidatorState state = new ValidatorState();
            Validator validator = getValidator(editText);
            if (validator != null) {
                state.targetId = editText.getId();
                state.isValid = validator.isTargetValid();
                state.message = validator.getErrorMessage();
                validationState.states.add(state);
            }
        }
        return validationState;
    }

    /**
     * Anything other than a ValidationState is ignored; views are matched only by id under the
     * given parent.
     */
    public static void loadValidationState(Object storableObj, View parent) {
        if (storableObj instanceof ValidationState) {
            ValidationState state = (ValidationState) storableObj;
            for (ValidatorState targetState : state.states) {
                View targetView = parent.findViewById(targetState.targetId);
                if (targetView != null && targetView instanceof EditText) {
                    // The view is assumed to still carry a validator; a view restored with that id
                    // but none attached would throw here.
                    Validator validator = getValidator((EditText) targetView);
                    if (targetState.isValid) {
                        validator.clearError();
                    } else {
                        validator.setError(targetState.message);
                    }
                }
            }
        }
    }

    /**
     * Holds the saved validation state of multiple EditTexts, so that it
     * can be loaded back by finding each EditText by id among the children
     * of a parent view.
     *
     * The ValidatorState is internally used to store information about the
     * identity and result from the validation of an EditText.
     */
    public static class ValidationState implements Serializable {
        public ArrayList<ValidatorState> states = new ArrayList<>();
    }

    /**
     * Keeps the current validity and message for one EditText and restyles it; style values of 0
     * mean "leave unchanged".
     */
    private static class ValidatorImpl implements Validator, View.OnFocusChangeListener, TextWatcher {
        private final EditText target;
        private final ValidatorObserver observer;
        private List<Rule> rules;
        private View errorView = null;
        private boolean isValid = true;
        private String message;
        /**
         * INVALID_RESOURCE_ID until setErrorStyle is called, so setError and clearError leave the
         * style unchanged.
         */
        private int background = INVALID_RESOURCE_ID;
        private int color = INVALID_RESOURCE_ID;
        private int errorBackground = INVALID_RESOURCE_ID;
        private int errorColor = INVALID_RESOURCE_ID;
        private int hintColor = INVALID_RESOURCE_ID;

        ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener;

        public ValidatorImpl(EditText target, ValidatorObserver observer) {
            this.target = target;
            this.observer = observer;
            rules = new ArrayList<>();
        }

        @Override
        public Validator addRule(Rule rule) {
            rules.add(rule);
            return this;
        }

        @Override
        public void setErrorView(View errorView) {
            this.errorView = errorView;
        }

        public View getErrorView() {
            return errorView;
        }

        @Override
        public void setErrorStyle(int background, int color, int hintColor, int errorBackground, int errorColor) {
            this.background = background;
            this.color = color;
            this.hintColor = hintColor;
            this.errorBackground = errorBackground;
            this.errorColor = errorColor;
        }

        @Override
        public void setError(String message) {
            isValid = false;
            this.message = message;
            // A null message keeps the old error text but still marks the field invalid and shows
            // the error view.
            if (message != null && errorView instanceof TextView) {
                ((TextView) errorView).setText(message);
            }
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if ((errorBackground != INVALID_RESOURCE_ID)) {
                target.setBackground(LeeoApp.getAppContext().getResources().getDrawable(errorBackground));
            }
            if (errorColor != INVALID_RESOURCE_ID) {
                int color = LeeoApp.getAppContext().getResources().getColor(errorColor);
                target.setTextColor(color);
                target.setHintTextColor(color);
            }
        }

        @Override
        public void clearError() {
            isValid = true;
            // Cleared to an empty string, so getErrorMessage returns "" after a clear.
            message = "";
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (background != INVALID_RESOURCE_ID) {
                target.setBackground(LeeoApp.getAppContext().getResources().getDrawable(background));
            }
            if (color != INVALID_RESOURCE_ID) {
                target.setTextColor(LeeoApp.getAppContext().getResources().getColor(color));
            }
            if (hintColor != INVALID_RESOURCE_ID) {
                target.setHintTextColor(LeeoApp.getAppContext().getResources().getColor(hintColor));
            }
        }

        @Override
        public String getErrorMessage() {
            return TextUtils.isEmpty(message) ? "" : message;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain the error styling is removed but the previous validity is put back, so
            // hiding the error does not mark the field valid.
            boolean currentState = isValid;
            if (!target.hasFocus()) {
                validate();
            } else {
                clearError();
                isValid = currentState;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Every edit first hides any error; afterTextChanged then re-validates the new text.
            clearError();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validate();
        }

        private void validate() {
            // Rules see the text with leading and trailing whitespace trimmed.
            String text = target.getText().toString().trim();
            List<Rule> failedRules = new ArrayList<>();
            for (int r = 0; r < rules.size(); r++) {
                Rule rule = rules.get(r);
                if (!rule.evaluate(text)) {
                    failedRules.add(rule);
                }
            }
            if (failedRules.size() > 0) {
                // Only the first failing rule, in the order added, decides the strategy and
                // message; the observer still gets every failing rule.
                Rule rule = failedRules.get(0);
                Strategy strategy = rule.getStrategy();
                int errorMsg = rule.getMsgResource();
                isValid = false;
                observer.editTextIsInvalid(target, failedRules);

                // If the focus must be lost for the error to be shown
                if (strategy.isSet(Strategy.FOCUS_LOST) && !target.hasFocus()) {
                    setError(target.getContext().getString(errorMsg));
                } else if (strategy.isSet(Strategy.TEXT_CHANGED)) {
                    setError(target.getContext().getString(errorMsg));
                }

            } else {
                // With no rules the field is always valid.
                isValid = true;
                observer.editTextIsValid(target);
                clearError();
            }
        }

        /** Remove all the observers */
        @Override
        public void remove() {
            // The layout listener is removed here; the text and focus listeners are detached as
            // well.
            target.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeListener);
            target.setOnFocusChangeListener(null);
            target.removeTextChangedListener(this);
        }

        @Override
        public boolean isTargetValid() {
            return isValid;
        }
    }

    /** Holds the target view id and the saved validation result */
    public static class ValidatorState implements Serializable {
        public int targetId;
        public boolean isValid;
        public String message;
    }

    /**
     * Validates based on String.matches(). If the text matches the pattern
     * we return what is requested, if check fails the opposite is returned.
     *
     * RULE: String.matches()
     */
    public static class RegexRule extends Rule {
        private final String pattern;
        private final boolean positive;

        /**
         * What is passed here as parameters is what routines below the field will
         * provide or the field logic will require.
         *
         * @param strategy    tells the {@link com.renrinex.common.utils.EditTextValidator.ValidatorImpl} if the error must be shown
         *                    as soon as focus is lost or is the text changes.
         * @param message     the string resource id of the error message.
         * @param pattern     the {@link java.util.regex.Pattern} that should describe the desired format. It should NOT start from ^ and end with $ as the
         *                    {@link java.lang.String#matches(String)} routine implies.
         * @param findPattern a boolean to tell the {@link com.renrinex.common.utils.EditTextValidator.RegexRule} to expect the text to match the pattern or fail when it fails to match the pattern
         */
        public RegexRule(int message, Strategy strategy, String pattern, boolean findPattern) {
            super(message, strategy);
            this.pattern = pattern;
            positive = findPattern;
        }

        @Override
        public boolean evaluate(String input) {
            // String.matches must match the whole input, as if the pattern had ^ and $ added.
            boolean res = input.matches(pattern);
            // Acts as XOR-not: the result is true when the match result equals positive.
            return (res && positive) || (!res && !positive);
        }
    }

    /**
     * Provides a method for validation by a list of provided Strings.
     * Pass a list of strings to indicate the valid or invalid values
     * for the {@link com.renrinex.common.utils.EditTextValidator.IsInListRule}.
     *
     * RULE: {@link java.util.List#contains(Object)}
     */
    public static class IsInListRule extends Rule {
        private final List<String> list;
        private final boolean positive;

        /**
         * What is passed here as parameters is what routines below the field will
         * provide or the field logic will require.
         *
         * @param strategy tells the {@link com.renrinex.common.utils.EditTextValidator.ValidatorImpl} if the error must be shown
         *                 as soon as focus is lost or is the text changes.
         * @param message  the string resource id of the error message.
         * @param vals     a {@link java.util.List} of {@link java.lang.String} values to serve as a pattern to strict the user input to be among them
         * @param onlyIn   a boolean to tell the {@link com.renrinex.common.utils.EditTextValidator.IsInListRule} to accept only listed values or reject them.
         */
        public IsInListRule(int message, Strategy strategy, List<String> vals, boolean onlyIn) {
            super(message, strategy);
            this.list = vals;
            positive = onlyIn;
        }

        @Override
        public boolean evaluate(String text) {
            // A null list counts as "not contained", so it rejects everything when onlyIn is true
            // and accepts everything when it is false.
            boolean validityTest = (list != null && list.contains(text));
            return (validityTest && positive) || (!validityTest && !positive);
        }
    }

    public enum Strategy {
        FOCUS_LOST(0x01),
        TEXT_CHANGED(0x02),
        /**
         * The combined flag is 0x03, so isSet returns true for both single flags.
         */
        FOCUS_LOST_AND_TEXT_CHANGED(FOCUS_LOST.flag + TEXT_CHANGED.flag);

        private final int flag;

        private Strategy(int code) {
            flag = code;
        }

        public boolean isSet(Strategy strategy) {
            // True if the two flag masks share any bit; for example FOCUS_LOST.isSet(TEXT_CHANGED)
            // gives 0x01 & 0x02 = 0, which is false.
            return (flag & strategy.flag)
                    > 0;
        }
    }

    public interface ValidatorObserver {
        void editTextIsValid(EditText target);

        void editTextIsInvalid(EditText target, List<Rule> failedRules);
    }

    public interface Validator {
        Validator addRule(Rule rule);

        void setErrorView(View view);

        void setErrorStyle(int background, int color, int hintColor, int errorBackground, int errorColor);

        void setError(String message);

        void clearError();

        String getErrorMessage();

        void remove();

        /**
         * Get the state of an edit text
         * @return true if valid, false otherwise
         */
        boolean isTargetValid();
    }
}
