/*
 * Shows the terms page in a web view with a close button. onCreateView binds the close button,
 * builds a WebViewContent over the inflated view and makes close trigger the activity's back
 * action. onViewCreated starts the page load, and onDestroyView unbinds the views.
 */
package com.renrinex.authentication.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;

public class TermsAndConditionsFragment extends Fragment {
    /**
     * Created in onCreateView, which runs before onViewCreated uses it to start loading.
     */
    private WebViewContent webViewContent;
    @Bind(R.id.clone_button)
    TextView closeButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions_layout, container, false);
        ButterKnife.bind(this,view);
        // Must come after the inflate, because WebViewContent looks up its own views in this view.
        prepareActions(view);
        setListeners();
        return view;
    }

    private void setListeners() {
        // The touch listener only adds the bounce effect, and the separate click listener performs
        // the close.
        closeButton.setOnTouchListener(new BounceTouchEffectBig());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late tap does nothing.
                if (isAdded()) {
                    FragmentActivity activity = getActivity();
                    activity.onBackPressed();
                }
            }
        });
    }

    private void prepareActions(View view) {
        webViewContent = new WebViewContent(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webViewContent.loadWebPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
