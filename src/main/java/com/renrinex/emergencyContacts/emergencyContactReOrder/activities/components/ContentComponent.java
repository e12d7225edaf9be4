/*
 * Drives the reorder list. loadContacts turns the location's ordered contact ids into Contact
 * objects, wraps them in a new adapter and sets it on the drag-sort list. Drops, swipe removals
 * and delete clicks each edit the adapter's list, then compare it with the location's stored
 * ordering and tell the activity whether Save should be enabled. saveReorderedState sends the new
 * order and the ids dropped from it through EmergencyContactActions. On completion it stores the
 * new ordering on the location and closes the screen. Updates on the "contacts" channel reload the
 * list while the activity is not finishing.
 */
package com.renrinex.emergencyContacts.emergencyContactReOrder.activities.components;

import android.support.annotation.NonNull;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.emergencyContacts.common.EmergencyContactActions;
import com.renrinex.emergencyContacts.emergencyContactReOrder.activities.EmergencyContactReOrderActivity;
import com.renrinex.emergencyContacts.emergencyContactReOrder.activities.EmergencyDragNDropAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ContentComponent implements EmergencyDragNDropAdapter.EmergencyDragListListener, UpdateContentListener {
    @Bind(R.id.emergency_contact_re_order_list)
    DragSortListView dragNDropList;
    @Bind(R.id.loading_indicator)
    MessageLoadingIndicator loadingIndicator;
    /**
     * Null until the first load delivers its adapter. The list callbacks, delete clicks and saves
     * all read it.
     */
    private EmergencyDragNDropAdapter adapter;
    private final EmergencyContactReOrderActivity activity;
    private ContactDAO contactDAO;
    private EmergencyContactActions emergencyContactActions;
    /**
     * Holds the latest load so that unsubscribe can cancel it. Each new load overwrites it.
     */
    private Subscription subscription;

    public ContentComponent(final EmergencyContactReOrderActivity activity, final View contentView) {
        this.activity = activity;
        ButterKnife.bind(this, contentView);
        initHelpers();
        setupListView();
    }

    private void initHelpers() {
        contactDAO = new ContactDAO();
        emergencyContactActions = new EmergencyContactActions(activity.getContentResolver());
    }

    private void setupListView() {
        dragNDropList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(final int from, final int to) {
                // Moves the item by removing it and inserting it again. For example, from 0 to 2
                // in [A,B,C] gives [B,C] after the removal and [B,C,A] after the insert.
                final Contact item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
                adapter.notifyDataSetChanged();
                notifyOrdersChange();
            }
        });
        // Swipe removal refreshes the list and updates the Save button state.
        dragNDropList.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(final int which) {
                adapter.remove(adapter.getItem(which));
                adapter.notifyDataSetChanged();
                notifyOrdersChange();
            }
        });
    }

    private void notifyOrdersChange() {
        // Runs after every edit, so Save follows the list state. Moving an item back to where it
        // was disables Save again.
        final boolean wasOrderChanged = wasOrderChanged();
        activity.onOrderChange(wasOrderChanged);
    }

    /**
     * A different size means contacts were removed. Otherwise the first position whose id differs
     * means the order changed. For example, saved [a,b,c] against shown [a,c,b] returns true at
     * position 1, and an identical list returns false.
     */
    private boolean wasOrderChanged() {
        final List<String> oldOrderList = activity.getLocation().getUniqueContactOrdering();
        if (oldOrderList.size() != adapter.getCount()) {
            return true;
        } else {
            for (int position = 0; position < adapter.getCount(); position++) {
                final String oldOrderUniqueId = oldOrderList.get(position);
                final Contact contact = adapter.getItem(position);
                if (!oldOrderUniqueId.equals(contact.getUniqueId())) {
                    return true;
                }
            }
            return false;
        }
    }

    public void loadContacts() {
        // getContactList runs on the calling thread, and the result is observed on the main
        // thread, so the adapter field and setAdapter change only on the UI thread. Each load
        // builds a new adapter, which replaces the previous one and any edits not yet saved.
        subscription = createDragNDropAdapter()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<EmergencyDragNDropAdapter>() {
                    @Override
                    public void call(final EmergencyDragNDropAdapter emergencyDragNDropAdapter) {
                        adapter = emergencyDragNDropAdapter;
                    }
                })
                .subscribe(new Action1<EmergencyDragNDropAdapter>() {
                    @Override
                    public void call(final EmergencyDragNDropAdapter emergencyDragNDropAdapter) {
                        dragNDropList.setAdapter(emergencyDragNDropAdapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // Load errors are only logged, and the list keeps whatever adapter it had.
                        throwable.printStackTrace();
                    }
                });
    }

    public void registerContactChange() {
        // Registers this instance for "contacts" updates. Unregistering must use the same type and
        // instance.
        UserChannelListener.registerListenerForType("contacts", this);
    }

    public void unRegisterContactChange() {
        UserChannelListener.unregisterListenerForType("contacts", this);
    }

    @Override
    public void onDeleteButtonClick(@NonNull final Contact contact) {
        adapter.deleteItem(contact);
        // Re-checks the order after the delete, so removing a contact enables Save.
        notifyOrdersChange();
    }

    public void saveReorderedState() {
        // The indicator starts before the request so the user sees progress until the success or
        // failure message replaces it.
        showLoadingIndicator();
        updateOrderOnBackend();
    }

    private void showLoadingIndicator() {
        loadingIndicator.startLoading(R.string.updating_contact);
    }

    private void updateOrderOnBackend() {
        final Location location = activity.getLocation();
        final List<String> oldOrderList = location.getUniqueContactOrdering();
        final List<String> newOrderList = getNewOrderedList();
        // What remains in the old list are the contacts removed from this location
        oldOrderList.removeAll(newOrderList);
        // The new order and the removed ids are sent together. For example, saved [a,b,c] and new
        // [c,a] send [c,a] with [b] removed.
        emergencyContactActions.saveLocationOrderState(location, newOrderList, oldOrderList).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                // The new ordering is written to the location and saved only here, so a failed
                // request leaves the stored ordering as it was.
                showSuccessMessage();
                location.setUniqueContactOrdering(newOrderList);
                location.save();
            }

            @Override
            public void onError(final Throwable e) {
                // Any IOException, including UnknownHostException, is reported as no internet.
                // Every other error gets the generic failure message.
                if (e instanceof UnknownHostException || e instanceof IOException) {
                    showFailMessage(R.string.internet_unavailable);
                } else {
                    showFailMessage(R.string.updating_contact_failed);
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(final Object o) {

            }
        });
    }

    private void showSuccessMessage() {
        loadingIndicator.onSuccess(R.string.editing_contacts_successful, new Runnable() {
            @Override
            public void run() {
                // The success callback can fire after the screen is already closing. It finishes
                // only if the activity is not already finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    private void showFailMessage(final int msg) {
        loadingIndicator.onFail(msg);
    }

    @NonNull
    private List<String> getNewOrderedList() {
        // Collects the ids in the adapter's current row order, in a list sized to the row count.
        final int newListSize = adapter.getCount();
        final ArrayList<String> resultList = new ArrayList<String>(newListSize);
        for (int index = 0; index < newListSize; index++) {
            final Contact item = adapter.getItem(index);
            final String uniqueId = item.getUniqueId();
            resultList.add(uniqueId);
        }
        return resultList;
    }

    @NonNull
    private Observable<EmergencyDragNDropAdapter> createDragNDropAdapter() {
        return getContactList().flatMap(new Func1<ArrayList<Contact>, Observable<EmergencyDragNDropAdapter>>() {
            @Override
            public Observable<EmergencyDragNDropAdapter> call(final ArrayList<Contact> contacts) {
                return Observable.just(new EmergencyDragNDropAdapter(activity, ContentComponent.this, contacts));
            }
        });
    }

    @NonNull
    private Observable<ArrayList<Contact>> getContactList() {
        // Contacts are looked up one by one, synchronously on the calling thread, and ids with no
        // stored contact are skipped. The result keeps the saved order without the missing ones. A
        // lookup error is only logged, and whatever was collected is still returned.
        final List<String> contactsUniqueIds = activity.getLocation().getUniqueContactOrdering();
        final ArrayList<Contact> contactsList = new ArrayList<Contact>(contactsUniqueIds.size());
        Observable.from(contactsUniqueIds).flatMap(new Func1<String, Observable<Contact>>() {
            @Override
            public Observable<Contact> call(final String id) {
                return Observable.just(contactDAO.getContactByUUID(id));
            }
        }).subscribe(new Action1<Contact>() {
            @Override
            public void call(final Contact contact) {
                if (contact != null) {
                    contactsList.add(contact);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        // The list is already filled when it is wrapped, because the subscription above completes
        // before this line without any scheduler.
        return Observable.just(contactsList);
    }

    public void unsubscribe() {
        // Does nothing when no load has started or the last one has already ended.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void onUpdate(final PubNubUpdate pubNubUpdate) {
        // Updates that arrive while the activity is finishing are ignored. Otherwise the list
        // reloads from the stored ordering, which drops any edits not yet saved.
        if (!activity.isFinishing()) {
            loadContacts();
        }
    }
}
