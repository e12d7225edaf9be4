/*
 * Connects the device status view pager to its activity: it owns the adapter of per-device
 * fragments, receives the pager's movement callbacks and turns them into activity calls. While a
 * page is dragged, the background position and the moisture alpha are interpolated between the
 * current and next device. The header and bottom bar switch over at half a page, and the
 * background snaps to its final value when the page settles. A circle indicator is shown only when
 * there is more than one device. The constructor order matters: the pager must be found before the
 * adapter is set, and the indicator is attached last, once the pager has its adapter.
 */
package com.renrinex.deviceStatus.components;

import android.animation.FloatEvaluator;
import android.view.View;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.ui.CircleIndicator;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.deviceStatus.fragments.DeviceFragmentBase;
import com.renrinex.deviceStatus.fragments.DeviceStatusContentDescriber;
import com.renrinex.deviceStatus.fragments.DeviceUIFragment;
import com.renrinex.deviceStatus.pages.DeviceFragmentAdapter;
import com.renrinex.deviceStatus.pages.DeviceStatusViewPager;

public class ContentComponent implements DeviceStatusViewPager.PageMoveListener
{

	private CircleIndicator indicator;
	/**
	 * User-controlled flag; while it is false, refreshPageIndicator leaves the indicator alone.
	 */
	private boolean pageIndicatorIsShown = true;
	private DeviceStatusViewPager viewPager;
	private DeviceFragmentAdapter adapter;
	/**
	 * The activity supplies the device list and receives every background, header, bottom bar and
	 * device update.
	 */
	private final DeviceStatusActivity componentHolder;
	private final FloatEvaluator floatEvaluator;
	private final DeviceStatusContentDescriber contentDescriber;

	public ContentComponent (DeviceStatusActivity componentHolder, View rootView)
	{
		this.componentHolder = componentHolder;
		this.floatEvaluator = new FloatEvaluator();
		this.contentDescriber = DeviceStatusContentDescriber.getInstance();

		initViews(rootView);
		setAdapter();
		initPageIndicator(rootView);
	}

	public void updateDeviceStatus (Device deviceStatus)
	{
		// The update reaches only the currently visible fragment, and only if it is a
		// DeviceUIFragment; otherwise it is dropped.
		DeviceFragmentBase currentItem = adapter.getCurrentVisibleFragment();
		if (currentItem instanceof DeviceUIFragment && currentItem.isVisible())
		{
			((DeviceUIFragment) currentItem).onDeviceChange(deviceStatus);
		}
	}

	@Override public void onPageMove (float positionOffset, int actualIndex, int offsetIndex)
	{
		int devicesListSize = componentHolder.getDeviceListSize();
		// Both indices are checked against the device count before getDevice runs; for example,
		// with 3 devices an offsetIndex of 3 skips the update.
		boolean actualIndexIsInBounds = devicesListSize > actualIndex;
		boolean offsetIndexIsInBounds = devicesListSize > offsetIndex;
		boolean boundsAreValid = actualIndexIsInBounds && offsetIndexIsInBounds;

		if (boundsAreValid)
		{
			Device currentDevice = componentHolder.getDevice(actualIndex);
			Device nextDevice = componentHolder.getDevice(offsetIndex);
			if (currentDevice != null && nextDevice != null)
			{
				// Despite its name, shouldShowMoistImg returns a float that is used as an alpha
				// value.
				float currentDeviceHumidAlpha = contentDescriber.shouldShowMoistImg(currentDevice);
				float nextDeviceHumidAlpha = contentDescriber.shouldShowMoistImg(nextDevice);

				float currentPositionTemperature = componentHolder.getBackgroundPositionForTemperature(currentDevice.getLastTemperature());
				float nextPositionTemperature = componentHolder.getBackgroundPositionForTemperature(nextDevice.getLastTemperature());

				// FloatEvaluator returns start + offset × (end − start); an offset of 0.25 between
				// positions 0.2 and 0.6 gives 0.3.
				componentHolder.onBackgroundPositionChange(floatEvaluator.evaluate(positionOffset, currentPositionTemperature, nextPositionTemperature));
				componentHolder.showMoistureGraphic(floatEvaluator.evaluate(positionOffset, currentDeviceHumidAlpha, nextDeviceHumidAlpha));
			}
		}
	}

	/**
	 * Sets the exact background position for the settled page, with no interpolation, so any drift
	 * from partial drags is removed.
	 */
	@Override public void onFullPageChange (int position)
	{
		Device device = componentHolder.getDevice(position);

		if (device != null)
		{
			float newBackgroundPosition = componentHolder.getBackgroundPositionForTemperature(device.getLastTemperature());
			componentHolder.onBackgroundPositionChange(newBackgroundPosition);
		}
	}

	/**
	 * Runs when a drag passes halfway, so the header, bottom bar and device switch before the page
	 * finishes moving.
	 */
	@Override public void onHalfPageChange (int index)
	{
		Device deviceStatus = componentHolder.getDevice(index);

		if (deviceStatus != null)
		{
			componentHolder.updateBottomBar(deviceStatus);
			componentHolder.updateHeader(deviceStatus);
			componentHolder.onDeviceChange(deviceStatus);
		}
	}

	/**
	 * Unlike a page change, this also pushes the device's temperature, because the data behind the
	 * same position may have changed.
	 */
	@Override public void onDataSetChange (int currentItemPosition)
	{
		Device deviceStatus = componentHolder.getDevice(currentItemPosition);

		if (deviceStatus != null)
		{
			componentHolder.updateBottomBar(deviceStatus);
			componentHolder.onDeviceChange(deviceStatus);
			componentHolder.onTemperatureChange(deviceStatus.getLastTemperature());
			componentHolder.updateHeader(deviceStatus);
		}
	}

	private void initViews (View rootView)
	{
		viewPager = (DeviceStatusViewPager) rootView.findViewById(R.id.device_status_fragment_container);
		viewPager.setListener(this);
		// Requests that no offscreen pages be kept around the current one.
		viewPager.setOffscreenPageLimit(0);
	}

	public void setAdapter ()
	{
		// The adapter uses the activity's support fragment manager and reads its devices from the
		// activity.
		adapter = new DeviceFragmentAdapter(componentHolder.getSupportFragmentManager(), componentHolder);
		viewPager.setAdapter(adapter);
	}

	private void initPageIndicator (View rootView)
	{
		indicator = (CircleIndicator) rootView.findViewById(R.id.device_status_page_indicator);
		refreshPageIndicator();
	}

	public void refresh ()
	{
		viewPager.notifyDataSetChanged();
	}

	public void showFragmentOnPosition (int devicePosition)
	{
		viewPager.setItemPosition(devicePosition);
		refresh();
	}

	/**
	 * The adapter is notified before the pager, and the indicator is refreshed last so that it
	 * sees the new device count.
	 */
	public void notifyDataSetChanged ()
	{
		adapter.notifyDataSetChanged();
		viewPager.notifyDataSetChanged();
		refreshPageIndicator();
	}

	public void refreshPageIndicator ()
	{
		if (pageIndicatorIsShown)
		{
			// A single device, or none, hides the indicator; with two or more it is shown and
			// reattached to the pager.
			if (componentHolder.getDeviceListSize() > 1)
			{
				indicator.setVisibility(View.VISIBLE);
				indicator.setViewPager(viewPager);
			}
			else
			{
				indicator.setVisibility(View.GONE);
			}
		}
	}

	public void showPageIndicator (boolean show)
	{
		// The flag is stored so that later refreshes respect it; unlike refreshPageIndicator, this
		// method does not reattach the pager.
		pageIndicatorIsShown = show;
		if (show && componentHolder.getDeviceListSize() > 1)
		{
			indicator.setVisibility(View.VISIBLE);
		}
		else
		{
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Content change callbacks; the activity methods that ContentComponent calls above have the
	 * same names and signatures.
	 */
	public interface OnContentChangeListener {
		void onTemperatureChange(float temperature);
		void onDeviceChange(Device device);
		void onBackgroundPositionChange(float position);
		void showMoistureGraphic(float alpha);
	}
}
