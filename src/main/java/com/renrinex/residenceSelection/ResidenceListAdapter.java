/*
 * Feeds a ListView with one row per Location, showing the location's name and an icon. getView
 * reuses a recycled row when there is one and reads its ViewHolder from the view's tag; otherwise
 * it inflates a new row and caches that row's child views. fillViewWithData then binds the item at
 * that position. The icon comes from a file path stored in an ETag record keyed by the location's
 * unique id, and tapping a row passes that Location to the listener given at construction.
 */
package com.renrinex.residenceSelection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrinex.R;
import com.renrinex.common.dao.ETagDAO;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.rest.RestLocationHelper;

import java.util.List;

/**
 * Adapter used to display list of residences.
 */

public class ResidenceListAdapter extends BaseAdapter {

  private static final float RESIDENCE_THUMBNAIL_SCALE = 0.4f;

  private Context context;
  /**
   * Backing list, replaced as a whole by swapData; counts, lookups and binding all read it
   * directly.
   */
  private List<Location> data;
  private final OnResidenceClickListener listener;
  private final RestLocationHelper restLocationHelper;
  private final ETagDAO etagDAO;
  private final String token;

  public interface OnResidenceClickListener {
    void onResidenceClick(Location item);
  }

  /**
   * The listener may be null, in which case row taps do nothing. A current user must already
   * exist, since its authentication token is read here.
   */
  public ResidenceListAdapter(Context context, List<Location> data, OnResidenceClickListener listener) {
    this.context = context;
    this.data = data;
    this.listener = listener;
    restLocationHelper = new RestLocationHelper();
    this.token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
    etagDAO = new ETagDAO();
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Location getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are just positions, so they change whenever the list is swapped or reordered.
    return position;
  }

  @Override
  public View getView(int position, View convertView, final ViewGroup parent) {

    ViewHolder viewHolder;
    View view = convertView;

    // A null convertView means no row is available for reuse. The holder is built once per
    // inflated row and stored as the row's tag, which is why the else branch can cast the tag
    // back.
    if (view == null) {
      view = LayoutInflater.from(context).
          inflate(R.layout.residence_list_item_layout, parent, false);
      viewHolder = initViewHolder(view);

    } else {
      viewHolder = (ViewHolder) view.getTag();

    }

    fillViewWithData(viewHolder, position);

    return view;
  }

  /**
   * Replaces the list reference and asks the attached ListView to redraw from it.
   */
  public void swapData(List<Location> data) {
    this.data = data;
    notifyDataSetChanged();
  }

  private ViewHolder initViewHolder(View convertView) {
    ViewHolder holder = new ViewHolder();
    holder.rootView = convertView.findViewById(R.id.residence_list_item);
    holder.itemText = (TextView) convertView.findViewById(R.id.residence_list_item_text);
    holder.itemIcon = (ImageView) convertView.findViewById(R.id.residence_list_item_icon);
    convertView.setTag(holder);
    return holder;
  }

  static class ViewHolder {
    View rootView;
    TextView itemText;
    ImageView itemIcon;
  }

  private void fillViewWithData(ViewHolder holder, final int itemPosition) {

    final Location item = data.get(itemPosition);

    loadImage(item, holder.itemIcon);
    holder.itemText.setText(item.getName());

    // A new listener is set on every bind and captures this position's item, so a recycled row
    // reports the Location it shows now rather than the one it first showed.
    holder.rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notifyLocationClick(item);
      }
    });
  }

  private void loadImage(Location item, ImageView itemIcon) {
    // With no stored ETag the icon falls back to the default location image.
    ETag itemETag = etagDAO.getItem(item.getUniqueId());
    if(itemETag != null) {
      Glide.with(context)
          .load(itemETag.getFilePath())
          .error(R.drawable.svg_default_location)
          .into(itemIcon);
    } else {
      // Clears any Glide load still pending for this reused ImageView, so an image requested for
      // an earlier item cannot replace the default after it is set.
      Glide.clear(itemIcon);
      itemIcon.setImageResource(R.drawable.svg_default_location);
    }
  }

  private void notifyLocationClick(Location item) {
    if(listener != null) {
      listener.onResidenceClick(item);
    }
  }
}
