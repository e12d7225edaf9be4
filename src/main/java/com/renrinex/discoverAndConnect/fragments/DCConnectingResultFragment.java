/*
 * Shows the outcome of a connection attempt as an icon and a message, reports that outcome to the
 * host activity, and bounces the icon. The mode passed to getInstance is stored in the arguments,
 * read in onCreate and applied in onCreateView through fillData. The icon plays a
 * scale-up-then-down animation on every resume and whenever the root view is tapped.
 */
package com.renrinex.discoverAndConnect.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;

public class DCConnectingResultFragment extends Fragment {

    private static final String KEY_FRAGMENT_MODE = "KEY_FRAGMENT_MODE";
    private static final String ANIMATOR_PROPERTY_SCALE_X = "scaleX";
    private static final String ANIMATOR_PROPERTY_SCALE_Y = "scaleY";

    /**
     * Duration in ms of each phase, so a full up-and-down bounce takes 1200 ms.
     */
    private static final int SCALE_ANIMATION_DURATION = 600;

    /**
     * 1.0 is the normal size the icon returns to.
     */
    private static final float SCALE_DOWN_SCALE = 1.0F;
    /**
     * At the peak of the bounce the icon is drawn at 140% of its size.
     */
    private static final float SCALE_UP_SCALE = 1.4F;

    private TextView resultIcon;
    private TextView resultText;

    /**
     * A value of 1 means connected; any other value is shown as a failure.
     */
    private int mode;


    public static Fragment getInstance(int mode) {
        final Bundle arguments = new Bundle();
        arguments.putInt(KEY_FRAGMENT_MODE, mode);
        final Fragment fragment = new DCConnectingResultFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by getInstance; a missing key yields 0, which is displayed as a
        // failure.
        mode = getArguments().getInt(KEY_FRAGMENT_MODE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dc_connecting_result_layout, container, false);

        // Tapping anywhere on the screen replays the bounce.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scaleView(resultIcon);
            }
        });

        initViews(rootView);
        // fillData also reports the mode to the activity, so that report happens every time
        // onCreateView runs.
        fillData(mode);

        return rootView;
    }


    private void initViews(View rootView) {
        resultIcon = (TextView) rootView.findViewById(R.id.dc_connecting_result_icon);
        resultText = (TextView) rootView.findViewById(R.id.dc_connecting_result_text);
    }

    private void fillData(int connectResultMode) {
        // Only mode 1 selects the success branch; every other value, including 0, falls through to
        // the failure branch.
        switch (connectResultMode) {

            // connected
            case 1:
                resultIcon.setText(R.string.checkmark_icon);
                final int greenColor = getResources().getColor(R.color.leeo_green);
                resultIcon.setTextColor(greenColor);
                resultText.setText(R.string.dc_connecting_result_success);
                break;

            default:
                resultIcon.setText(R.string.close_icon);
                final int redColor = getResources().getColor(R.color.leeo_red);
                resultIcon.setTextColor(redColor);
                resultText.setText(R.string.dc_connecting_result_fail);
                break;

        }

        final DiscoverAndConnectActivity activity = (DiscoverAndConnectActivity) getActivity();
        // The activity receives the same mode that was used for the display, after the views are
        // filled.
        activity.onConnectingResult(connectResultMode);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Plays the bounce each time the screen becomes visible again.
        scaleView(resultIcon);
    }

    private void scaleView(View v) {
        // Scale down animation
        final ObjectAnimator scaleDownXAnimation = ObjectAnimator.ofFloat(v, ANIMATOR_PROPERTY_SCALE_X, SCALE_DOWN_SCALE);
        scaleDownXAnimation.setDuration(SCALE_ANIMATION_DURATION);

        final ObjectAnimator scaleDownYAnimation = ObjectAnimator.ofFloat(v, ANIMATOR_PROPERTY_SCALE_Y, SCALE_DOWN_SCALE);
        scaleDownYAnimation.setDuration(SCALE_ANIMATION_DURATION);

        // Scale up animation per axis
        final ObjectAnimator scaleUpXAnimation = ObjectAnimator.ofFloat(v, ANIMATOR_PROPERTY_SCALE_X, SCALE_UP_SCALE);
        scaleUpXAnimation.setDuration(SCALE_ANIMATION_DURATION);
        scaleUpXAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        final ObjectAnimator scaleUpYAnimation = ObjectAnimator.ofFloat(v, ANIMATOR_PROPERTY_SCALE_Y, SCALE_UP_SCALE);
        scaleUpYAnimation.setDuration(SCALE_ANIMATION_DURATION);

        // Scale up, then back down
        final AnimatorSet bouncer = new AnimatorSet();
        // X and Y scale up together so the icon keeps its proportions; only the X scale-up uses
        // the accelerate-decelerate interpolator.
        bouncer.play(scaleUpXAnimation).with(scaleUpYAnimation);
        // The down phase is chained after scaleUpXAnimation; because both up animators share the
        // 600 ms duration, the Y one has ended too by then.
        bouncer.play(scaleDownXAnimation).with(scaleDownYAnimation).after(scaleUpXAnimation);
        bouncer.start();

    }

}
