/*
 * Renders one emergency contact row. The constructor inflates the item layout into this view,
 * binds its fields, then fills in the name, phone status and photo from the contact. While
 * attached to a window it subscribes to photo changes and reloads the photo on each one,
 * unsubscribing on detach. Callers can add a click listener that receives the same contact and can
 * toggle the bottom separator, and subclasses show a position number through setPositionNumber.
 */
package com.renrinex.emergencyContacts.emergencyContactMain.ui;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.renrinex.R;
import com.renrinex.common.dao.ETagDAO;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.ui.LeeoTextView;
import com.renrinex.common.utils.ImageUtils;

import net.grobas.view.PolygonImageView;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Class which represent emergency contact information in list
 */
public class EmergencyContactItemView extends RelativeLayout {

    /**
     * Glide first shows a copy at 40% of full size while the full image loads.
     */
    private static final float CONTACT_THUMBNAIL_SCALE = 0.4f;
    /**
     * Alpha applied to the row content for contacts that are declined or not yet confirmed.
     */
    private static final float UNCONFIRMED_CONTACT_ALPHA = 0.6f;
    /**
     * Position values at or below this hide the number label.
     */
    private final static int INVALID_POSITION_NUM = -1;

    @SuppressWarnings("unused") //Used by ButterKnife
    @Bind(R.id.emergency_contacts_item_num)
    LeeoTextView itemNum;

    @SuppressWarnings("unused") //Used by ButterKnife
    @Bind(R.id.emergency_contacts_item_image)
    PolygonImageView itemImage;

    @SuppressWarnings("unused") //Used by ButterKnife
    @Bind(R.id.emergency_contacts_item_contact_name)
    LeeoTextView itemContactName;

    @SuppressWarnings("unused") //Used by ButterKnife
    @Bind(R.id.emergency_contacts_item_contact_phone)
    LeeoTextView itemContactPhone;

    @SuppressWarnings("unused") //Used by ButterKnife
    @Bind(R.id.alpha_change_container)
    LinearLayout alphaChangeContainer;

    @SuppressWarnings("unused") //Used by ButterKnife
    @Bind(R.id.separator)
    View separator;

    /**
     * Kept so the click and photo-change callbacks act on the contact the row was built for.
     */
    private final Contact contact;

    public EmergencyContactItemView(final Context context, final Contact contact) {
        super(context);
        this.contact = contact;
        // initView must run first, since fillView writes into the fields that binding fills.
        initView();
        fillView(contact);
    }

    public void attachListener(@NonNull final OnItemClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onItemClick(contact);
            }
        });
    }

    public void showSeparator(final boolean show) {
        final int visibility = show ? VISIBLE : GONE;
        separator.setVisibility(visibility);
    }

    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view and returns this view, so the
        // touch effect and the binding apply to the whole row.
        final View rootView = inflater.inflate(R.layout.emergency_contact_item_layout, this);
        rootView.setOnTouchListener(new BounceTouchEffectBig());
        ButterKnife.bind(this, rootView);
    }

    private void fillView(final Contact contact) {
        // A null contact leaves the row as inflated, with no name, phone or photo set.
        if (contact != null) {
            loadImage(contact);
            setName(contact);
            setPhone(contact);
        }
    }

    /**
     * Non-null only between attach and detach; null means no subscription is active.
     */
    private Subscription imageChangeSubscription;

    @SuppressWarnings("unused")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any earlier subscription is dropped first, so a repeated attach never leaves two
        // observers reloading the image.
        unsubscribeFromImageChange();
        imageChangeSubscription = ImageUtils.createPhotoChangeObserver(getContext())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        loadImage(contact);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @SuppressWarnings("unused")
    @Override
    protected void onDetachedFromWindow() {
        unsubscribeFromImageChange();
        super.onDetachedFromWindow();
    }

    private void unsubscribeFromImageChange() {
        if (imageChangeSubscription != null) {
            imageChangeSubscription.unsubscribe();
            imageChangeSubscription = null;
        }
    }

    protected void setPositionNumber(int positionNumber) {
        // Shows a one-based number, so position 0 shows "1" and position 4 shows "5"; -1 hides the
        // label.
        if (positionNumber > INVALID_POSITION_NUM) {
            itemNum.setVisibility(VISIBLE);
            itemNum.setText(String.valueOf(positionNumber + 1));
        } else {
            itemNum.setVisibility(GONE);
        }
    }

    protected void setName(Contact contact) {
        itemContactName.setText(contact.getName());
    }

    protected void setPhone(Contact contact) {

        // A confirmed contact shows the phone number; declined and pending contacts both dim the
        // row to 0.6 alpha and show a status string instead of the number.
        if (contact.isConfirmed()) {
            itemContactPhone.setText(contact.getPhone());
        } else if (contact.isDeclined()) {
            alphaChangeContainer.setAlpha(UNCONFIRMED_CONTACT_ALPHA);
            itemContactPhone.setText(R.string.emergency_contact_declined);
        } else {
            alphaChangeContainer.setAlpha(UNCONFIRMED_CONTACT_ALPHA);
            itemContactPhone.setText(R.string.emergency_contact_not_confirmed);
        }
    }

    protected void loadImage(Contact contact) {
        ETagDAO eTagDAO = new ETagDAO();
        // The photo path comes from the ETag stored under the contact's unique id; with no entry
        // nothing is loaded, and the image view keeps what it already shows.
        ETag eTag = eTagDAO.getItem(contact.getUniqueId());
        if (eTag != null) {
            Glide.with(getContext())
                    .load(eTag.getFilePath())
                    .dontAnimate()
                    .thumbnail(CONTACT_THUMBNAIL_SCALE)
                    .placeholder(R.drawable.svg_default_profile)
                    .error(R.drawable.svg_default_profile)
                    .into(itemImage);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Contact contact);
    }
}
