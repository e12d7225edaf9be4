package com.renrinex.common.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * Email TextEdit which will disable white characters recording
 */
public class LeeoEmailEditText extends LeeoEditText{

    private static final String FORBIDDEN_WHITE_CHAR = " ";

    public LeeoEmailEditText(Context context) {
        this(context, null);
    }

    public LeeoEmailEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LeeoEmailEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // We don't want user to have any spate charts in our edit text, if he do want then just remove them
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && source.subSequence(start, end).toString().contains(FORBIDDEN_WHITE_CHAR)) {
                    return source.subSequence(start, end).toString().replace(FORBIDDEN_WHITE_CHAR, "");
                }
                return null;
            }
        };

        // Replaces any filters set from XML, such as a maxLength limit.
        setFilters(new InputFilter[] { filter });
    }
}
