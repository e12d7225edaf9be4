/*
 * Builds a horizontal LinearLayout of equally weighted TextView toggles from the android:entries
 * array, and each toggle's click handler captures its own index. setCheckedTogglePosition restyles
 * every child so only the checked one gets the filled active background and white text. A click on
 * an unchecked toggle restyles first and then tells the listener. Clicks on the already checked
 * toggle do nothing.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.R;

/**
 * A row of positions, one of them checked. The labels come from the layout's android:entries
 * (a string array), one position per entry.
 */
public class ToggleSwitch extends LinearLayout {
    private static final float LABEL_PADDING_DP = 8f;

    private final int activeColor;
    /**
     * Stays -1 only until the constructor's call below sets it to 0.
     */
    private int checkedPosition = -1;
    private OnToggleSwitchChangeListener listener;

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        activeColor = getResources().getColor(R.color.leeo_blue);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = array.getTextArray(0);
        array.recycle();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                // Width 0 with weight 1 gives each label an equal share of the row.
                addView(createToggle(labels[i], i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        // Position 0 is checked even when there are no entries and so no children.
        setCheckedTogglePosition(0);
    }

    private TextView createToggle(CharSequence label, final int position) {
        TextView toggle = new TextView(getContext());
        int padding = (int) (LABEL_PADDING_DP * getResources().getDisplayMetrics().density);
        toggle.setPadding(padding, padding, padding, padding);
        toggle.setGravity(Gravity.CENTER);
        toggle.setText(label);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != checkedPosition) {
                    setCheckedTogglePosition(position);
                    if (listener != null) {
                        listener.onToggleSwitchChangeListener(position);
                    }
                }
            }
        });
        return toggle;
    }

    /**
     * Marks the position as checked without notifying the listener.
     */
    public void setCheckedTogglePosition(int position) {
        // A position outside 0..childCount-1 is still stored as checked, and it leaves every
        // toggle unchecked.
        checkedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is taken as a TextView, because the constructor adds only TextViews.
            TextView toggle = (TextView) getChildAt(i);
            boolean checked = i == position;
            toggle.setBackgroundColor(checked ? activeColor : Color.TRANSPARENT);
            toggle.setTextColor(checked ? Color.WHITE : activeColor);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position);
    }
}
