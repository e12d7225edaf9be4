/*
 * Drives a RecyclerView that lists a mixed sequence of Location and Device objects followed by one
 * footer row. getItemViewType picks one of three row types from the position and the element's
 * runtime class, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands off
 * to a fill method. Each fill method sets the row's texts and wires click and bounce-touch
 * listeners that report to the shared LocationListListener. Device rows are also bound to the
 * swipe item manager so they can be swiped open, and swipeData closes every open swipe before
 * replacing the list.
 */
package com.renrinex.menu.menuMain.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.ui.BounceTouchEffectMedium;

import java.util.List;
import java.util.regex.Matcher;

public class LocationListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private static final int FOOTER_COUNT = 1;
    /**
     * View type codes produced by getItemViewType and switched on when creating and binding rows;
     * any code other than these falls to the device branch.
     */
    private static final int LOCATION_VIEW = 0;
    private static final int DEVICE_VIEW = 1;
    private static final int FOOTER_VIEW = 2;
    /**
     * Returned by getProperlyFormattedVersion when the version is null or empty, or contains no
     * match for the version pattern.
     */
    private static final String DEFAULT_SOFT_VERSION = "";

    private final Context context;
    /**
     * Records which swipe rows are open; only device rows are bound to it, in onBindViewHolder.
     */
    private SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    /**
     * One touch-effect instance of each size is shared by all rows instead of being created on
     * each bind.
     */
    private final BounceTouchEffectBig bounceTouchEffectBig;
    private final BounceTouchEffectMedium bounceTouchEffectMedium;
    /**
     * Any element that is not a Location is cast to Device when bound, so the list must hold only
     * Location and Device objects.
     */
    private List<Object> data;
    /**
     * May be null; every click handler checks it before calling.
     */
    private final LocationListListener listener;

    public LocationListAdapter(final Context context, final List<Object> data, final LocationListListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.bounceTouchEffectBig = new BounceTouchEffectBig();
        this.bounceTouchEffectMedium = new BounceTouchEffectMedium();
    }

    /**
     * Open swipe rows are closed before the list is replaced, so no row stays swiped open across
     * the data change; the whole list is then redrawn.
     */
    public void swipeData(final List<Object> items) {
        mItemManger.closeAllItems();
        this.data = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: with 3 items the count is 4 and position 3 is the footer.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // Position data.size() is the footer; otherwise the element's class decides, e.g. for
        // [Location, Device] positions 0, 1 and 2 give LOCATION_VIEW, DEVICE_VIEW and FOOTER_VIEW.
        return position == data.size() ? FOOTER_VIEW :
                (data.get(position) instanceof Location ? LOCATION_VIEW : DEVICE_VIEW);
    }

    @Override
    public int getSwipeLayoutResourceId(final int position) {
        // Every row reports the same swipe layout id, which the swipe manager looks up inside the
        // row view; only device rows are bound to the manager.
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder;
        switch (viewType) {
            case LOCATION_VIEW:
                // Inflated with attachToRoot false because the RecyclerView attaches the row
                // itself.
                final View viewUsersListRow = LayoutInflater.from(context).inflate(R.layout.device_menu_row_residence_layout, parent, false);
                recyclerViewHolder = new LocationViewHolder(viewUsersListRow);
                break;
            case FOOTER_VIEW:
                final View viewFooter = LayoutInflater.from(context).inflate(R.layout.menu_main_residence_list_footer_layout, parent, false);
                recyclerViewHolder = new FooterViewHolder(viewFooter);
                break;
            case DEVICE_VIEW:
            default:
                final View viewUsersListDevice = LayoutInflater.from(context).inflate(R.layout.device_menu_row_device_layout, parent, false);
                recyclerViewHolder = new DeviceViewHolder(viewUsersListDevice);
                break;
        }

        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's own type rather than recomputing it from the position, so each
        // cast matches the holder made in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case LOCATION_VIEW:
                fillLocationViewHolder((LocationViewHolder) holder, (Location) data.get(position));
                break;
            case FOOTER_VIEW:
                fillFooterViewHolder((FooterViewHolder) holder);
                break;
            case DEVICE_VIEW:
            default:
                // Swipe state is bound before filling, so a recycled row opens or closes to match
                // what the manager recorded for this position.
                mItemManger.bindView(holder.itemView, position);
                fillDeviceViewHolder((DeviceViewHolder) holder, (Device) data.get(position));
                break;
        }
    }

    private void fillLocationViewHolder(final LocationViewHolder locationViewHolder, final Location item) {
        locationViewHolder.itemMainText.setText(item.getName());
        locationViewHolder.itemView.setOnTouchListener(bounceTouchEffectMedium);
        // Listeners are set again on every bind so the handler captures the item now at this
        // position, not one from an earlier bind of the recycled view.
        locationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onLocationClick(item);
                }
            }
        });
    }

    private void fillDeviceViewHolder(final DeviceViewHolder deviceViewHolder, final Device item) {
        // The version text comes from getProperlyFormattedVersion; the name fills both the main
        // text and the text under it.
        deviceViewHolder.itemUnderSubText.setText(getProperlyFormattedVersion(item.getSoftwareVersion()));
        deviceViewHolder.itemMainText.setText(item.getName());
        deviceViewHolder.itemUnderMainText.setText(item.getName());
        // Tapping the upper container selects the device; the edit and delete icons have their own
        // handlers below.
        deviceViewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onDeviceSelect(item);
                }
            }
        });
        deviceViewHolder.editButton.setOnTouchListener(bounceTouchEffectBig);
        deviceViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onDeviceEditClick(item);
                }
            }
        });
        deviceViewHolder.deleteButton.setOnTouchListener(bounceTouchEffectBig);
        deviceViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onDeviceDeleteClick(item);
                }
            }
        });
    }

    /**
     * Finds the first substring matching Device.VERSION_PATTERN and inserts it into the
     * device_version_formatter string resource. find() is used, so the match may sit anywhere in
     * the input rather than having to span all of it. Null or empty input, or input with no match,
     * gives DEFAULT_SOFT_VERSION.
     */
    private String getProperlyFormattedVersion(final String softwareVersion) {
        String formattedVersion;

        if (TextUtils.isEmpty(softwareVersion)) {
            formattedVersion = DEFAULT_SOFT_VERSION;
        } else {
            final Matcher mather = Device.VERSION_PATTERN.matcher(softwareVersion);

            if (mather.find()) {
                formattedVersion = context.getString(R.string.device_version_formatter, mather.group());
            } else {
                formattedVersion = DEFAULT_SOFT_VERSION;
            }
        }

        return formattedVersion;
    }

    /**
     * Footer rows carry no data; only the bounce effect and the footer callback are attached.
     */
    private void fillFooterViewHolder(final FooterViewHolder locationViewHolder) {
        locationViewHolder.itemView.setOnTouchListener(bounceTouchEffectMedium);
        locationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onFooterClick();
                }
            }
        });
    }

    /**
     * Holds the single text view of a location row.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView itemMainText;

        public LocationViewHolder(View view) {
            super(view);
            itemMainText = (TextView) view.findViewById(R.id.device_menu_row_text);
        }
    }

    /**
     * Caches a device row's views once per inflation, so binding does not call findViewById.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        View viewContainer;
        TextView itemMainText;
        TextView itemUnderMainText;
        TextView itemUnderSubText;
        ImageView editButton;
        ImageView deleteButton;

        public DeviceViewHolder(View view) {
            super(view);

            viewContainer = view.findViewById(R.id.device_menu_row_upper_view);
            itemMainText = (TextView) view.findViewById(R.id.device_menu_row_text);
            itemUnderMainText = (TextView) view.findViewById(R.id.device_menu_row_under_main_text);
            itemUnderSubText = (TextView) view.findViewById(R.id.device_menu_row_under_sub_text);
            editButton = (ImageView) view.findViewById(R.id.device_menu_row_edit_icon);
            deleteButton = (ImageView) view.findViewById(R.id.device_menu_row_delete_icon);
        }
    }

    /**
     * Keeps no view references; the footer layout is used as inflated.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row-tap callbacks; the adapter passes the bound Location or Device, so the receiver needs no
     * position lookup.
     */
    public interface LocationListListener {
        void onDeviceDeleteClick(final Device device);
        void onDeviceEditClick(final Device device);
        void onDeviceSelect(final Device device);
        void onLocationClick(final Location location);
        void onFooterClick();
    }
}
