package com.renrinex.deviceStatus.statusHint.hintPages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.R;

/**
 * One page of the tips dialog; it shows the tip of its page index.
 */
public class HintContentFragment extends Fragment {

    private static final String KEY_PAGE_INDEX = "KEY_PAGE_INDEX";
    /**
     * The array order is the page order. An index past the end wraps through the modulo below, so
     * index 5 with 4 tips shows tip 1.
     */
    private static final int[] HINT_TEXTS = {R.string.hint_page_swipe, R.string.hint_page_details,
            R.string.hint_page_menu, R.string.hint_page_alert_history};

    /**
     * Only the first index given is kept, so a page re-added by the pager keeps its arguments.
     */
    void setPageIndex(int pageIndex) {
        if (getArguments() == null) {
            Bundle arguments = new Bundle();
            arguments.putInt(KEY_PAGE_INDEX, pageIndex);
            setArguments(arguments);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hint_content_layout, container, false);
        // If setPageIndex was never called there are no arguments, and the first tip is shown.
        int pageIndex = getArguments() == null ? 0 : getArguments().getInt(KEY_PAGE_INDEX);
        ((TextView) rootView.findViewById(R.id.hint_content_text)).setText(HINT_TEXTS[pageIndex % HINT_TEXTS.length]);
        return rootView;
    }
}
