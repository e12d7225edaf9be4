/*
 * Wires the three detail buttons of the device status bottom bar to a shared bounce touch effect
 * and to click handling, which passes the clicked view's id to a DeviceStatusBottomBarActions. The
 * component can also slide the whole bar vertically in or out of view, and it can disable and dim
 * the buttons together.
 */
package com.renrinex.deviceStatus.components;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.deviceStatus.DeviceStatusBottomBarActions;

public class BottomBarComponent implements View.OnClickListener
{

	private static final float FULL_VISIBLE_ALPHA = 1.0f;
	private static final float SEMI_VISIBLE_ALPHA = 0.6f;
	/**
	 * Animation length in milliseconds, as ViewPropertyAnimator.setDuration expects.
	 */
	private static final int HIDE_BAR_ANIMATION_DURATION = 400;

	private LinearLayout bottomBarContainer;
	private LinearLayout soundDetailsButton;
	private LinearLayout lightDetailsButton;
	private LinearLayout climateDetailsButton;

	private DeviceStatusBottomBarActions deviceStatusBottomBarActions;
	private Resources resources;

	public BottomBarComponent (DeviceStatusActivity context, View rootView)
	{
		initViews(rootView);
		attachListeners();
		initBottomBarActions(context);
	}

	private void initBottomBarActions (DeviceStatusActivity context)
	{
		deviceStatusBottomBarActions = new DeviceStatusBottomBarActions(context);
		resources = context.getResources();
	}

	private void initViews (View rootView)
	{
		bottomBarContainer = (LinearLayout) rootView.findViewById(R.id.device_status_bottom_bar_layout);
		soundDetailsButton = (LinearLayout) rootView.findViewById(R.id.device_status_sound_details);
		lightDetailsButton = (LinearLayout) rootView.findViewById(R.id.device_status_light_details);
		climateDetailsButton = (LinearLayout) rootView.findViewById(R.id.device_status_climate_details);
	}

	private void attachListeners ()
	{
		// One BounceTouchEffectBig instance serves all three buttons; the touch listener and the
		// click listener run side by side on each button.
		BounceTouchEffectBig bounceTouchEffect = new BounceTouchEffectBig();
		soundDetailsButton.setOnTouchListener(bounceTouchEffect);
		soundDetailsButton.setOnClickListener(this);
		lightDetailsButton.setOnTouchListener(bounceTouchEffect);
		lightDetailsButton.setOnClickListener(this);
		climateDetailsButton.setOnTouchListener(bounceTouchEffect);
		climateDetailsButton.setOnClickListener(this);
	}

	@Override public void onClick (View v)
	{
		// The clicked view's id is forwarded unchanged, so DeviceStatusBottomBarActions picks the
		// detail to open from that id.
		deviceStatusBottomBarActions.onDetailSelect(v.getId());
	}

	public void showBottomBar (boolean show)
	{
		// The hidden offset is this dimension times the display density, truncated to int; for
		// example 56 at density 2.0 gives 112. Showing animates back to 0.
		float bottomBarSize = resources.getDimension(R.dimen.device_status_bottom_bar_size);
		float bottomBarSizePixels = bottomBarSize * resources.getDisplayMetrics().density;
		int bottomY = show ? 0 : (int) bottomBarSizePixels;
		// A positive translationY moves the bar down, past the bottom edge, and the linear
		// interpolator keeps the speed constant.
		bottomBarContainer.animate().translationY(bottomY).setDuration(HIDE_BAR_ANIMATION_DURATION)
				.setInterpolator(new LinearInterpolator())
				.start();
	}

	public void setBottomBarEnabled (boolean bottomBarEnable)
	{
		// Disabled buttons ignore clicks and are drawn at 0.6 alpha, so the bar stays visible but
		// looks inactive.
		float alpha = bottomBarEnable ? FULL_VISIBLE_ALPHA : SEMI_VISIBLE_ALPHA;
		soundDetailsButton.setEnabled(bottomBarEnable);
		soundDetailsButton.setAlpha(alpha);
		lightDetailsButton.setEnabled(bottomBarEnable);
		lightDetailsButton.setAlpha(alpha);
		climateDetailsButton.setEnabled(bottomBarEnable);
		climateDetailsButton.setAlpha(alpha);
	}

}
