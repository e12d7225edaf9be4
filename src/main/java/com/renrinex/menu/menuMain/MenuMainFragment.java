/*
 * Shows the main device menu by building header, content and bottom-bar components over one
 * inflated layout, then loading the current user's locations and each location's devices from the
 * local DAOs on a computation thread. The result is one flat list, delivered on the main thread to
 * both the content and header components. A reload runs on every resume and whenever the user
 * channel pushes an update of type "devices" or "locations". The fragment registers for those in
 * onViewCreated and unregisters in onDestroyView. At most one reload is kept in
 * refreshSubscription: each new reload cancels the previous one, and onPause cancels it and pauses
 * the content component's network work.
 */
package com.renrinex.menu.menuMain;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.MenuVisitedEvent;
import com.renrinex.menu.DeviceMenuActivity;
import com.renrinex.menu.menuMain.components.BottomBarComponent;
import com.renrinex.menu.menuMain.components.ContentComponent;
import com.renrinex.menu.menuMain.components.HeaderComponent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MenuMainFragment extends Fragment
        implements UpdateContentListener {

    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;
    private BottomBarComponent bottomBarComponent;
    @Nullable
    private Subscription refreshSubscription;
    private MenuVisitedEvent visitedEvent = new MenuVisitedEvent();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the fragment to be hosted by DeviceMenuActivity; any other host throws
        // ClassCastException here.
        DeviceMenuActivity parentActivity = (DeviceMenuActivity)getActivity();
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_menu_main_layout, container, false);

        headerComponent = new HeaderComponent(parentActivity, rootView);
        // Content gets the fragment, not the activity, so its callbacks can check isAdded and call
        // refreshData after a device is deleted.
        contentComponent = new ContentComponent(this, rootView);
        bottomBarComponent = new BottomBarComponent(parentActivity, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both types route to onUpdate on this fragment; the matching unregister calls are in
        // onDestroyView.
        UserChannelListener.registerListenerForType("devices", this);
        UserChannelListener.registerListenerForType("locations", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendVisitedEvent();

        refreshData();
    }

    /**
     * Refresh composite list with new data from db
     */
    public void refreshData() {
        // Cancelling first means a slower, older query cannot deliver a stale list after a newer
        // one.
        unsubscribeRefresh();
        // The subscription is kept so the next refresh or onPause can cancel it.
        refreshSubscription = subscribeForData(new Action1<List<Object>>() {
            @Override
            public void call(List<Object> itemsFromDb) {
                // Both components get the same list; the header only scans it for devices to
                // decide whether the close button shows.
                contentComponent.swipeData(itemsFromDb);
                headerComponent.refreshView(itemsFromDb);
            }
        });
    }

    /**
     * The returned Subscription is owned by the caller, which must unsubscribe it. Example:
     * location A with devices d1 and d2, then location B with none, yields [A, d1, d2, B], so each
     * device follows the location it belongs to.
     */
    public Subscription subscribeForData(Action1<List<Object>> subscribeAction){
        Observable<List<Object>> observable = Observable
                .create(new Observable.OnSubscribe<List<Object>>() {
                    @Override
                    public void call(Subscriber<? super List<Object>> subscriber) {
                        // This call chain requires a logged-in current user.
                        List<Location> locationList = new LocationDAO()
                                .getLocationsForUser(UserHelper.getInstance().getCurrentUser().getUniqueID());
                        // Flatten: each location followed by its devices
                        List<Object> dbDataList = new ArrayList<>();
                        // One DAO instance serves the device query for every location in the loop.
                        DeviceDAO deviceDAO = new DeviceDAO();
                        for (Location location : locationList) {
                            dbDataList.add(location);
                            List<Device> devicesListForLocation = deviceDAO.getDevicesForLocation(location.getUniqueId());
                            for (Device device : devicesListForLocation) {
                                dbDataList.add(device);
                            }
                        }

                        // Nothing is emitted if the refresh was cancelled while the queries ran.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(dbDataList);
                            subscriber.onCompleted();
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
        // Only an onNext action is supplied, and it runs on the main thread because of observeOn.
        return observable
                .subscribe(subscribeAction);
    }

    @Override
    public void onPause() {
        // The same visitedEvent instance is sent on both resume and pause.
        sendVisitedEvent();
        // The reload is cancelled before the components pause, so no list reaches them while the
        // fragment is paused.
        unsubscribeRefresh();
        pauseComponents();
        super.onPause();
    }

    private void sendVisitedEvent() {
        Mixpanel.getEventTracker().sendTimeEvent(visitedEvent);
    }

    private void pauseComponents() {
        contentComponent.onPause();
    }

    private void unsubscribeRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Removing both registrations stops push updates from starting reloads for a view that is
        // being torn down.
        UserChannelListener.unregisterListenerForType("devices", this);
        UserChannelListener.unregisterListenerForType("locations", this);
        // After unbinding, the components' bound view fields are null, so this must come after
        // onPause has cancelled the reload.
        headerComponent.unbindViews();
        contentComponent.unbindViews();
        super.onDestroyView();
    }

    @Override
    public void onUpdate(PubNubUpdate pubNubUpdate) {
        // The update's payload is not inspected; any update of a registered type triggers a full
        // reload from the database.
        refreshData();
    }
}
