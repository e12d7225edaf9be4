/*
 * Binds a list of access points to rows of a list view, recycling row views through a holder
 * stored in each row's tag. Each row shows the network name, a lock icon only for secure networks,
 * and strength icons tinted by comparing the signal strength with two thresholds. swapData
 * replaces the whole list and redraws.
 */
package com.renrinex.discoverAndConnect.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;

import java.util.List;

public class AccessPointListAdapter extends BaseAdapter {

    private Context context;
    private List<AccessPoint> data;

    private int enableColor;
    private int disableColor;

    /**
     * Evaluates to 45, and the comparison is strict: the high icon is tinted only for strengths
     * above 45.
     */
    private static final int MIN_HIGH_STRENGTH = -55 + 100;
    /**
     * Medium threshold, also strict. A strength of 30 tints the medium icon but not the high one,
     * and a strength of exactly 22 tints neither.
     */
    private static final int MIN_MED_STRENGTH = 22;

    public AccessPointListAdapter(Context context, List<AccessPoint> data) {
        this.context = context;
        this.data = data;


        init();
    }

    /**
     * Resolves both tint colors once at construction, so every bind reuses them instead of looking
     * them up again.
     */
    private void init() {
        enableColor = context.getResources().getColor(R.color.leeo_blue);
        disableColor = context.getResources().getColor(R.color.light_grey);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AccessPoint getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever swapData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row gets a new holder attached to its tag. A recycled row reuses the holder
        // found there, which avoids repeating the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.access_point_list_row_layout,
                    parent,
                    false);
            holder = initViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillViewWithData(holder, position);

        return convertView;
    }

    public void swapData(List<AccessPoint> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private ViewHolder initViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.apName = (TextView) convertView.findViewById(R.id.ap_name_text_view);
        holder.apSecureIcon = (TextView) convertView.findViewById(R.id.ap_secure_icon);
        holder.apStrengthLowIcon = (TextView) convertView.findViewById(R.id.ap_network_strength_low);
        holder.apStrengthMedIcon = (TextView) convertView.findViewById(R.id.ap_network_strength_med);
        holder.apStrengthHighIcon = (TextView) convertView.findViewById(R.id.ap_network_strength_high);

        // getView reads this tag back when the row is recycled, so it must be set before the
        // holder is returned.
        convertView.setTag(holder);

        return holder;
    }

    private void fillViewWithData(ViewHolder holder, int itemPosition) {
        AccessPoint item = data.get(itemPosition);

        holder.apName.setText(item.getSsid());
        // INVISIBLE rather than GONE keeps the icon's space in the row layout for open networks.
        holder.apSecureIcon.setVisibility(item.isSecure() ? View.VISIBLE : View.INVISIBLE);

        //Set AP strength icons
        holder.apStrengthMedIcon.setTextColor(item.getSignalStrength() > MIN_MED_STRENGTH ?
                enableColor : disableColor);
        holder.apStrengthHighIcon.setTextColor(item.getSignalStrength() > MIN_HIGH_STRENGTH ?
                enableColor : disableColor);
    }

    static class ViewHolder {
        TextView apName;
        TextView apSecureIcon;

        TextView apStrengthLowIcon;
        TextView apStrengthMedIcon;
        TextView apStrengthHighIcon;

    }
}
