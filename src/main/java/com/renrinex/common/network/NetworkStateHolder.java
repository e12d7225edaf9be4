/*
 * Keeps one process-wide cache of whether the device has a network and whether Wi-Fi or mobile
 * data is connected, and tells registered listeners when that changes. The first registerListener
 * call registers a connectivity broadcast receiver on the application context. From then on the
 * receiver refreshes the cached values and calls every listener, but only when one of the three
 * values differs. All state is static, so every caller shares the same listeners and cache.
 */
package com.renrinex.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.renrinex.LeeoApp;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class NetworkStateHolder {

    /**
     * Starts null, so the first hasNetworkConnection() call fetches the real state.
     */
    private static Boolean hasNetworkConnection = null;
    /**
     * Last Wi-Fi and mobile states seen by the receiver, compared on each broadcast to decide
     * whether to notify.
     */
    private static boolean isMobileConnected = false;
    private static boolean isWifiConnected = false;
    private static NetworkStateReceiver sReceiver;
    /**
     * Copy-on-write set: adding a listener twice keeps one entry, and a listener may remove itself
     * while onReceive iterates, because iteration runs over a snapshot.
     */
    private static Set<NetworkStateListener> listeners;

    public interface NetworkStateListener {
        public void onNetworkConnectionChanged(boolean networkAvailable, boolean isWifi, boolean isMobile);
    }

    /**
     * Enables its view only while a network is available and holds the view weakly, so the
     * listener does not keep it in memory; once the view is collected, the next callback drops
     * this listener from the shared set.
     */
    public static class ViewEnableListener implements NetworkStateListener{
        private WeakReference<View> viewRef;

        public ViewEnableListener(View view) {
            viewRef = new WeakReference<>(view);
            // Sets the starting state at once, since later updates come only through connectivity
            // broadcasts.
            view.setEnabled(hasNetworkConnection());
        }

        @Override
        public void onNetworkConnectionChanged(boolean networkAvailable, boolean isWifi, boolean isMobile) {
            View v = viewRef.get();
            if (v == null){
                listeners.remove(this);
            } else {
                v.setEnabled(networkAvailable);
            }
        }
    }

    private NetworkStateHolder() {
    }

    public static void registerListener(NetworkStateListener listener) {
        if (sReceiver == null) {
            register();
        }
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(listener);
    }

    public static void unregisterListener(NetworkStateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static void enableViewOnNetworkAvailable(View v){
        registerListener(new ViewEnableListener(v));
    }

    /**
     * Creates the listener set before registering the receiver, so onReceive never iterates a null
     * set.
     */
    private static void register() {
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        sReceiver = new NetworkStateReceiver();
        LeeoApp.getAppContext().registerReceiver(sReceiver, filter);
    }

    private static void unregister() {
        LeeoApp.getAppContext().unregisterReceiver(sReceiver);
        sReceiver = null;
    }

    private static class NetworkStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, android.content.Intent intent) {
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            final ConnectivityManager cm = getConnectivityManager();
            boolean newNetworkConnection = getUpdatedNetworkConnection(cm);
            boolean isMobileConnected = isMobileConnected(cm);
            boolean isWifiConnected = isWiFiConnected(cm);
            // hasNetworkConnection is null only before the first reading, so the first broadcast
            // always notifies; after that, a switch from Wi-Fi to mobile notifies even when the
            // overall connection stays true. The null test comes first, so the Boolean is never
            // unboxed while null.
            if (hasNetworkConnection == null || hasNetworkConnection != newNetworkConnection || isWifiConnected != NetworkStateHolder.isWifiConnected || isMobileConnected != NetworkStateHolder.isMobileConnected) {
                hasNetworkConnection = newNetworkConnection;
                NetworkStateHolder.isWifiConnected = isWifiConnected;
                NetworkStateHolder.isMobileConnected = isMobileConnected;
                for (NetworkStateListener i : listeners){
                    i.onNetworkConnectionChanged(hasNetworkConnection, isWifiConnected, isMobileConnected);
                }
            }
        }
    }

    public static boolean hasNetworkConnection() {
        final ConnectivityManager cm = getConnectivityManager();
        // Fetches the state when the cached value is null or no receiver keeps it current.
        if (hasNetworkConnection == null || sReceiver == null) {
            hasNetworkConnection = getUpdatedNetworkConnection(cm);
        }
        return hasNetworkConnection;
    }

    /**
     * Counts a connecting network as connected, unlike isNetworkConnectedByType, so this can be
     * true while both the Wi-Fi and mobile flags are false.
     */
    private static boolean getUpdatedNetworkConnection(final ConnectivityManager cm) {
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * Queries the system on each call rather than reading the flag cached by the receiver.
     */
    public static boolean isMobileConnected() {
        return isMobileConnected(getConnectivityManager());
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) LeeoApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static boolean isMobileConnected(final ConnectivityManager cm) {
        return isNetworkConnectedByType(cm, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isWiFiConnected(final ConnectivityManager cm) {
        return isNetworkConnectedByType(cm, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * getNetworkInfo returns null when the device has no network of that type, which reads as
     * false; otherwise the network must be both available and fully connected.
     */
    private static boolean isNetworkConnectedByType(final ConnectivityManager cm, final int type) {
        final NetworkInfo network = cm.getNetworkInfo(type);

        if (network == null) return false;
        return network.isAvailable() && network.isConnected();
    }
}
