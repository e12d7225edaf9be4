/*
 * Drives the hint dialog's paged content: a ViewPager of hint fragments, next and previous
 * buttons, and a "current / total" page indicator. The constructor order matters, because views
 * are looked up first, then the adapter is built, then it is attached and the labels are filled,
 * and only then are listeners attached that use both. The current label follows every page
 * selection, from a swipe or a button alike. The total label is set once from the adapter count.
 */
package com.renrinex.deviceStatus.statusHint.components;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.deviceStatus.statusHint.hintPages.HintContentFragment;
import com.renrinex.deviceStatus.statusHint.hintPages.HintFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class HintDialogContentComponent {
    /**
     * Converts the pager's zero-based index to the one-based page number shown.
     */
    private static final int CORRECT_INDEX_VALUE = 1;
    /**
     * Appended to the current number and prepended to the total, so page 1 of 3 yields "1 " and "
     * 3".
     */
    private static final String PAGE_INDICATOR_SEPARATOR = " ";

    private ViewPager viewPager;
    private TextView nextButton;
    private TextView prevButton;
    private TextView currentPositionLabel;
    private TextView maxPositionLabel;
    /**
     * Created in initData and must exist before fillData attaches it.
     */
    private HintFragmentAdapter adapter;

    public HintDialogContentComponent(final FragmentManager fragmentManager, final View rootView) {
        initViews(rootView);
        initData(fragmentManager);
        fillData();
        attachListeners();
    }

    private void initViews(final View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.hint_dialog_content_fragment_container);
        nextButton = (TextView) rootView.findViewById(R.id.hint_dialog_next_button);
        prevButton = (TextView) rootView.findViewById(R.id.hint_dialog_prev_button);
        currentPositionLabel = (TextView) rootView.findViewById(R.id.hint_dialog_current_page);
        maxPositionLabel = (TextView) rootView.findViewById(R.id.hint_dialog_max_page);
    }

    private void initData(final FragmentManager fragmentManager) {
        // TODO create and provide right data.
        List<HintContentFragment> dummyData = new ArrayList<>();
        dummyData.add(new HintContentFragment());
        dummyData.add(new HintContentFragment());
        dummyData.add(new HintContentFragment());
        dummyData.add(new HintContentFragment());
        adapter = new HintFragmentAdapter(fragmentManager, dummyData);
    }

    private void fillData() {
        viewPager.setAdapter(adapter);
        // Evaluation runs left to right, so the ints are added before concatenation: item 0 gives
        // 0 + 1 = 1, then "1 ".
        String currentPositionLabelText = viewPager.getCurrentItem() + CORRECT_INDEX_VALUE + PAGE_INDICATOR_SEPARATOR;
        String maxPositionLabelText = PAGE_INDICATOR_SEPARATOR + adapter.getCount();
        currentPositionLabel.setText(currentPositionLabelText);
        maxPositionLabel.setText(maxPositionLabelText);
    }

    private void attachListeners() {
        // A single touch effect instance is shared by both buttons.
        final BounceTouchEffectBig touchEffectBig = new BounceTouchEffectBig();
        nextButton.setOnTouchListener(touchEffectBig);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, nextPosition equals the count, so the click does nothing.
                final int nextPosition = viewPager.getCurrentItem() + CORRECT_INDEX_VALUE;
                // Compares with adapter.getCount() rather than the number of attached child views,
                // which a ViewPager keeps limited to pages near the current one.
                if (adapter.getCount() > nextPosition) {
                    viewPager.setCurrentItem(nextPosition, true);
                }
            }
        });
        prevButton.setOnTouchListener(touchEffectBig);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page this gives -1, so the check below leaves the pager where it
                // is.
                final int nextPosition = viewPager.getCurrentItem() - CORRECT_INDEX_VALUE;
                if (nextPosition >= 0) {
                    viewPager.setCurrentItem(nextPosition, true);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int newPosition) {
                // The same arithmetic as fillData, so selecting position 2 shows "3 "; the total
                // label is not touched.
                currentPositionLabel.setText(newPosition + CORRECT_INDEX_VALUE + PAGE_INDICATOR_SEPARATOR);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
