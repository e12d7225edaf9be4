/*
 * Backs the drag-sort list with a list of contacts that can be edited, drawing each row with a
 * photo, a name and either the phone number or a status text. getView inflates a row or reuses a
 * recycled one, keeping its subviews in a ViewHolder stored as the row's tag, and fillViewWithData
 * fills it for the position. The constructor keeps the list it is given, so remove, insert and
 * deleteItem change the owner's list directly. remove and insert leave notifyDataSetChanged to the
 * caller, while deleteItem notifies only when it actually removed something. Delete clicks go to
 * the listener.
 */
package com.renrinex.emergencyContacts.emergencyContactReOrder.activities;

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
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.rest.RestContactHelper;
import com.renrinex.common.ui.BounceTouchEffectBig;

import java.util.List;

public class EmergencyDragNDropAdapter extends BaseAdapter {
    /**
     * Confirmed rows are fully opaque, and declined or unconfirmed rows are dimmed to 0.6.
     */
    private static final float CONTACT_ALPHA = 1.0f;
    private static final float UNCONFIRMED_CONTACT_ALPHA = 0.6f;
    /**
     * Glide shows a version at 40% of full size while the full image loads.
     */
    private static final float CONTACT_THUMBNAIL_SCALE = 0.4f;
    private final Context context;
    private final RestContactHelper contactRestApi;
    private final EmergencyDragListListener listener;
    private final List<Contact> data;

    public interface EmergencyDragListListener {
        void onDeleteButtonClick(final Contact contact);
    }

    public EmergencyDragNDropAdapter(final Context context, final EmergencyDragListListener listener, final List<Contact> data) {
        super();
        this.context = context;
        this.listener = listener;
        this.data = data;
        contactRestApi = new RestContactHelper();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Contact getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so it changes when a row moves.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View itemView = convertView;
        // A new row gets a holder made and attached to it. A recycled row already carries the
        // holder that initViewHolder set as its tag.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.emergency_contact_drag_item_layout, parent, false);
            holder = initViewHolder(itemView);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        fillViewWithData(holder, position);
        return itemView;
    }

    private ViewHolder initViewHolder(final View convertView) {
        final ViewHolder holder = new ViewHolder();
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.emergency_contact_drag_item_delete_button);
        holder.contactPhoto = (ImageView) convertView.findViewById(R.id.emergency_contacts_item_image);
        holder.contactName = (TextView) convertView.findViewById(R.id.emergency_contacts_item_contact_name);
        holder.contactPhone = (TextView) convertView.findViewById(R.id.emergency_contacts_item_contact_phone);
        holder.contactInfoContainer = convertView.findViewById(R.id.contact_info_container);
        convertView.setTag(holder);
        return holder;
    }

    private void fillViewWithData(final ViewHolder holder, final int itemPosition) {
        final Contact contact = data.get(itemPosition);
        loadImage(contact, holder.contactPhoto);
        holder.contactName.setText(contact.getName());
        // Confirmation is checked first, so the declined flag is read only for unconfirmed
        // contacts. Declined and not-yet-confirmed contacts are both dimmed and differ only in the
        // status text shown in place of the phone number.
        if (contact.isConfirmed()) {
            holder.contactInfoContainer.setAlpha(CONTACT_ALPHA);
            holder.contactPhone.setText(contact.getPhone());
        } else {
            if (contact.isDeclined()) {
                holder.contactInfoContainer.setAlpha(UNCONFIRMED_CONTACT_ALPHA);
                holder.contactPhone.setText(R.string.emergency_contact_declined);
            } else {
                holder.contactInfoContainer.setAlpha(UNCONFIRMED_CONTACT_ALPHA);
                holder.contactPhone.setText(R.string.emergency_contact_not_confirmed);
            }
        }
        // A new touch effect and click listener are set on every bind, replacing those of a
        // recycled row, so a click deletes the contact now shown rather than one bound earlier.
        holder.deleteButton.setOnTouchListener(new BounceTouchEffectBig());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no listener, delete clicks do nothing.
                if (listener != null) {
                    listener.onDeleteButtonClick(contact);
                }
            }
        });
    }

    /**
     * With no cached image entry any pending load is cleared and the default profile image is
     * shown.
     */
    private void loadImage(final Contact contact, final ImageView contactPhoto) {
        // The photo path comes from the ETag record looked up by the contact's unique id.
        final ETagDAO eTagDAO = new ETagDAO();
        final ETag itemResult = eTagDAO.getItem(contact.getUniqueId());
        if (itemResult != null) {
            Glide.with(context)
                    .load(itemResult.getFilePath())
                    .dontAnimate()
                    .thumbnail(CONTACT_THUMBNAIL_SCALE)
                    .placeholder(R.drawable.svg_default_profile)
                    .error(R.drawable.svg_default_profile)
                    .into(contactPhoto);
        } else {
            // Clearing cancels any Glide request still pending on a recycled view, so an earlier
            // contact's photo cannot land on this row later.
            Glide.clear(contactPhoto);
            contactPhoto.setImageResource(R.drawable.svg_default_profile);
        }
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged.
     */
    public void remove(final Contact item) {
        data.remove(item);
    }

    public void deleteItem(final Contact contact) {
        // List.remove matches by equals and removes only the first match. The list is refreshed
        // only when something was removed.
        if (contact != null && data.remove(contact)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index to and shifts later items down, so to must lie in 0..size. Does not notify.
     */
    public void insert(final Contact item, final int to) {
        data.add(to, item);
    }

    static class ViewHolder {
        View contactInfoContainer;
        TextView contactName;
        TextView contactPhone;
        ImageView contactPhoto;
        ImageView deleteButton;
    }
}
