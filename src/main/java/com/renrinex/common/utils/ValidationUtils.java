/*
 * Builds ready-made input validators for sign-up and profile fields. Each method attaches a
 * validator to the EditText through EditTextValidator.attachValidators and adds rules in order,
 * each with an error string resource and a strategy for when it is checked. Each method then
 * applies one shared set of normal and error drawable and color resources and binds the TextView
 * that displays the message. The validator is returned so the caller can keep it or add further
 * rules.
 */
package com.renrinex.common.utils;

import android.support.annotation.StringRes;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.renrinex.R;
import com.renrinex.common.debug.L;

public class ValidationUtils {
    /**
     * Uses one "^$" rule with the caller's message, checked both on focus loss and on each text
     * change.
     */
    public static EditTextValidator.Validator attachNonEmptyValidator(EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer, @StringRes int errorStringID) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(editText, observer);
        validator.addRule(new EditTextValidator.RegexRule(errorStringID, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED, "^$", false));
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorText);
        return validator;
    }

    /**
     * Same as attachNonEmptyValidator, except the empty check runs only on text changes, not when
     * focus leaves the field.
     */
    public static EditTextValidator.Validator attachNonEmptyValidatorOnTextChange(EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer, @StringRes int errorStringID) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(editText, observer);
        validator.addRule(new EditTextValidator.RegexRule(errorStringID, EditTextValidator.Strategy.TEXT_CHANGED, "^$", false));
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorText);
        return validator;
    }

    /**
     * In these rules, patterns passed with false describe input to reject, and the pattern passed
     * with true elsewhere describes the accepted form.
     */
    public static EditTextValidator.Validator attachFullNameValidator(EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(editText, observer);
        // Rejects empty text first.
        validator.addRule(new EditTextValidator.RegexRule(R.string.name_missing, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED, "^$", false));
        // Rejects text whose first run of non-space characters is 51 or longer.
        validator.addRule(new EditTextValidator.RegexRule(R.string.first_name_too_long, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED, "^\\S{51,}.*$", false));
        // A single word with no whitespace, such as "Ann", means the last name is missing.
        validator.addRule(new EditTextValidator.RegexRule(R.string.last_name_missing, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED, "^\\S+$", false));
        // Matches exactly two words whose second word has 51 or more characters. Names with three
        // or more words are not caught by this rule.
        validator.addRule(new EditTextValidator.RegexRule(R.string.last_name_too_long, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED, "^\\S+\\s+\\S{51,}$", false));
        // Caps the whole entry at 100 characters, spaces included.
        validator.addRule(new EditTextValidator.RegexRule(R.string.name_too_long, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED, "^.{101,}$", false));
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorText);
        return validator;
    }

    /**
     * Defaults to checking on both focus loss and text change.
     */
    public static EditTextValidator.Validator attachPhoneNumberValidator(final EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer) {
        return attachPhoneNumberValidator(editText, errorText, observer, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED);
    }

    public static EditTextValidator.Validator attachPhoneNumberValidator(final EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer, EditTextValidator.Strategy strategy) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(editText, observer);
        // The empty check comes before the parse rule, so blank input gets the "missing" message.
        validator.addRule(new EditTextValidator.RegexRule(R.string.phone_number_missing, strategy, "^$", false));
        // Custom rule: evaluate returns true only when libphonenumber parses the text and judges
        // it a valid number.
        validator.addRule(new Rule(R.string.phone_number_invalid, strategy) {
            @Override
            public boolean evaluate(String string) {
                try {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    // "US" is the default region, so numbers without a leading + are read as US
                    // numbers, while "+44 …" is read as international.
                    Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(string, "US");
                    if (phoneNumberUtil.isValidNumber(numberProto)) {
                        return true;
                    }
                } catch (NumberParseException e) {
                    // A parse failure is logged and falls through to return false, which marks the
                    // field invalid.
                    L.e("error when parsing phone number " + string);
                }
                return false;
            }
        });
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorText);
        return validator;
    }

    public static EditTextValidator.Validator attachEmailValidator(EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(editText, observer);
        // Every email rule uses FOCUS_LOST, so nothing is flagged while the user is still typing.
        validator.addRule(new EditTextValidator.RegexRule(R.string.email_missing, EditTextValidator.Strategy.FOCUS_LOST, "^$", false));
        validator.addRule(new EditTextValidator.RegexRule(R.string.email_invalid, EditTextValidator.Strategy.FOCUS_LOST, "^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w{2,}([-.]\\w+)*$", true));
        // Flags 129 or more consecutive non-space characters, allowing surrounding whitespace.
        validator.addRule(new EditTextValidator.RegexRule(R.string.email_too_long, EditTextValidator.Strategy.FOCUS_LOST, "^\\s*\\S{129,}\\s*", false));
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorText);
        return validator;
    }

    public static EditTextValidator.Validator attachPasswordValidator(EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(editText, observer);
        // All password rules also run only on focus loss.
        validator.addRule(new EditTextValidator.RegexRule(R.string.password_missing, EditTextValidator.Strategy.FOCUS_LOST, "^$", false));
        // Describes lengths of 1 to 7 characters. Together with the next rule, this leaves 8 to
        // 128 characters free of length errors.
        validator.addRule(new EditTextValidator.RegexRule(R.string.password_too_short, EditTextValidator.Strategy.FOCUS_LOST, ".{1,7}", false));
        validator.addRule(new EditTextValidator.RegexRule(R.string.password_too_long, EditTextValidator.Strategy.FOCUS_LOST, ".{129,}", false));
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorText);
        return validator;
    }

    public static EditTextValidator.Validator attacheZIPCodeValidator(EditText editText, TextView errorText, EditTextValidator.ValidatorObserver observer) {
        EditTextValidator.Validator validator = EditTextValidator.attachValidators(editText, observer);
        // Describes exactly five digits, such as "94107". A ZIP+4 entry like "94107-1234" does not
        // fit this pattern.
        validator.addRule(new EditTextValidator.RegexRule(R.string.postal_code_error, EditTextValidator.Strategy.FOCUS_LOST_AND_TEXT_CHANGED, "\\d{5}", true));
        validator.setErrorStyle(R.drawable.rounded_grey_border, R.color.slate_grey, R.color.light_grey, R.drawable.rounded_red_border, R.color.leeo_red);
        validator.setErrorView(errorText);
        return validator;
    }
}
