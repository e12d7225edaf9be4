/*
 * Drives the device status header: a menu button, an alert history button, and the device and
 * residence names. After the views are bound, the alert icon turns red whenever an active alarm or
 * alert exists. A content observer on the Alert URI re-checks this each time alert data changes,
 * and unbindViews must be called to unregister it and clear the bound views. showHeader slides the
 * header up, out of view, and back down.
 */
package com.renrinex.deviceStatus.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.content.ContentProvider;
import com.renrinex.R;
import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.dao.AlertDAO;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.menu.DeviceMenuActivity;

public class HeaderBarComponent
{

	/**
	 * Animation length in milliseconds.
	 */
	private static final int HIDE_HEADER_ANIMATION_DURATION = 400;

	private final Activity context;
	private final Resources resources;
	private final AlarmDAO alarmDAO;
	private final AlertDAO alertDAO;
	private ContentObserver alertsContentObserver;

	@Bind(R.id.device_status_header_left_menu)
	TextView menuButton;
	@Bind(R.id.device_status_header_right_menu)
	ImageView alertHistoryButton;
	@Bind(R.id.device_status_header_bar_layout)
	RelativeLayout headerContainer;
	@Bind(R.id.device_status_header_device_name)
	TextView deviceNameTextView;
	@Bind(R.id.device_status_header_residence_name)
	TextView residenceNameTextView;

	public HeaderBarComponent (Activity context, View fragmentLayout)
	{
		this.context = context;
		resources = context.getResources();
		alarmDAO = new AlarmDAO();
		alertDAO = new AlertDAO();

		// The views must be bound first, because the touch effects and the icon setup both read
		// the bound fields.
		bindViews(fragmentLayout);
		attachTouchEffects();
		setupViews();
		initObserver();
	}

	private void initObserver ()
	{
		// With no id, the URI covers the whole Alert table; registering with notifyForDescendants
		// set to true also reports changes to individual rows.
		Uri alertsUri = ContentProvider.createUri(Alert.class, null);

		// With a null handler, onChange is delivered on whichever thread dispatches the change, so
		// setupViews cannot assume the UI thread.
		alertsContentObserver = new ContentObserver(null)
		{
			@Override public void onChange (boolean selfChange, Uri uri)
			{
				setupViews();
			}
		};

		context.getContentResolver().registerContentObserver(alertsUri, true, alertsContentObserver);
	}

	public void setDeviceName (String deviceName)
	{
		this.deviceNameTextView.setText(deviceName);
	}

	public void setLocationName (Location location)
	{
		this.residenceNameTextView.setText(location.getName());
	}

	private void bindViews (View fragmentLayout)
	{
		ButterKnife.bind(this, fragmentLayout);
	}

	private void attachTouchEffects ()
	{
		BounceTouchEffectBig bounceTouchEffect = new BounceTouchEffectBig();
		menuButton.setOnTouchListener(bounceTouchEffect);
		alertHistoryButton.setOnTouchListener(bounceTouchEffect);
	}

	private void setupViews ()
	{
		// Once the activity is finishing, no queries are made and the icon is left unchanged.
		if (! context.isFinishing())
		{
			// Both queries run on the calling thread; only the image change is posted to the UI
			// thread.
			final Alarm alarm = alarmDAO.getFirstActiveAlarm();
			final Alert alerts = alertDAO.getFirstActiveAlert();

			context.runOnUiThread(new Runnable()
			{
				@Override public void run ()
				{
					// The field may already have been cleared by unbindViews before this runnable
					// runs.
					if (alertHistoryButton != null)
					{
						if (alarm == null && alerts == null)
						{
							// Grey icon only when there is no active alarm and no active alert;
							// either one alone makes it red.
							alertHistoryButton.setImageResource(R.drawable.alert_icon_exclamation);
						}
						else
						{
							alertHistoryButton.setImageResource(R.drawable.alert_icon_exclamation_red);
						}
					}
				}
			});
		}
	}

	@OnClick (R.id.device_status_header_left_menu)
	@SuppressWarnings ("unused")
	public void startMenuActivity ()
	{
		if (! context.isFinishing())
		{
			Intent startIntent = new Intent(context, DeviceMenuActivity.class);
			// The menu's result comes back to this activity's onActivityResult with request code
			// 7.
			context.startActivityForResult(startIntent, 7);
			context.overridePendingTransition(R.anim.left_slide_in, R.anim.transparent_background);
		}
	}

	@OnClick (R.id.device_status_header_right_menu)
	@SuppressWarnings ("unused")
	protected void startAlertHistoryActivity ()
	{
		if (! context.isFinishing())
		{
			Intent startIntent = new Intent(context, AlertHistoryActivity.class);
			context.startActivity(startIntent);
			context.overridePendingTransition(R.anim.right_slide_in, R.anim.transparent_background);
		}
	}

	public void unbindViews ()
	{
		// The observer is unregistered before the views are unbound, so later alert changes no
		// longer trigger setupViews.
		context.getContentResolver().unregisterContentObserver(alertsContentObserver);
		ButterKnife.unbind(this);
	}

	public void showHeader (boolean show)
	{
		float headerSize = resources.getDimension(R.dimen.device_status_header_size);
		float headerSizePixels = headerSize * resources.getDisplayMetrics().density;
		// A negative offset moves the header up past the top edge; a dimension of 48 at density
		// 2.0 gives −96.
		int y = show ? 0 : (int) - headerSizePixels;
		headerContainer.animate().translationY(y).setDuration(HIDE_HEADER_ANIMATION_DURATION)
				.setInterpolator(new LinearInterpolator())
				.start();
	}
}
