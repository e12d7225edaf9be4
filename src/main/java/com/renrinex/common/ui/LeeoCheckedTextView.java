/*
 * A CheckedTextView that sets its typeface from the text_view_font XML attribute. The shorter
 * constructors chain to the three-argument one, which calls initFont after super so the chosen
 * font replaces the one from the style.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.renrinex.R;

public class LeeoCheckedTextView  extends CheckedTextView {

    public LeeoCheckedTextView(Context context) {
        this(context, null);
    }

    public LeeoCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LeeoCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(attrs);
    }

    /**
     * Set specific font type that should be use with this TextView
     */
    private void initFont(AttributeSet attrs) {
        // Only views built from XML attributes get a custom font. If the attribute is absent it
        // reads as 6, and FontManager maps that number to a Typeface.
        if (attrs != null) {
            int[] textSizeAttr = new int[]{R.attr.text_view_font};
            TypedArray ta = getContext().obtainStyledAttributes(attrs, textSizeAttr);
            int fontType = ta.getInt(0, 6);
            ta.recycle();
            Typeface tf = FontManager.getManager(getContext()).getFont(fontType);
            setTypeface(tf);
        }
    }
}
